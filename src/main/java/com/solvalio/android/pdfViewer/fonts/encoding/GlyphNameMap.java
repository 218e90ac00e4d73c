/*
 * Resolves a glyph name to its Unicode value from one long text table, which is parsed into a hash
 * map on the first lookup. The table holds name and hex value pairs separated by single spaces.
 * The first call splits it, pairs each even token with the token after it, and keeps the result in
 * a static map that every later call reads. The whole class is static and the map is its only
 * mutable state, so the first call pays the parsing cost and later calls are plain map reads. A
 * name that is not in the table comes back as null, so callers need their own fallback.
 */
package com.solvalio.android.pdfViewer.fonts.encoding;

import java.util.HashMap;

/**
 * Glyph names of the built-in encodings with their Unicode values (from the Adobe Glyph List, only
 * the names these encodings use).
 */
public class GlyphNameMap {

	/**
	 * Tokens alternate between name and value with exactly one space between them, including where
	 * the concatenated pieces join: each piece ends in a space and the next starts with a name.
	 * Values are hexadecimal without a prefix, so "A 41" gives 0x41 = 65 and "Euro 20ac" gives
	 * 0x20ac = 8364. A doubled space would produce an empty token and shift every later pair, so a
	 * name would be parsed as a value and throw a NumberFormatException. A lone trailing name
	 * would make parts[i + 1] run past the array. Several names share a value: "arrowright 2192"
	 * and "a161 2192" both give 8594.
	 */
	private static final String NAMES = "A 41 AE c6 AEsmall f7e6 Aacute c1 Aacutesmall f7e1 Acircumflex c2 Acircumflexsmall f7e2 "
			+ "Acutesmall f7b4 Adieresis c4 Adieresissmall f7e4 Agrave c0 Agravesmall f7e0 Alpha 391 Aring c5 "
			+ "Aringsmall f7e5 Asmall f761 Atilde c3 Atildesmall f7e3 B 42 Beta 392 Brevesmall f6f4 Bsmall f762 "
			+ "C 43 Caronsmall f6f5 Ccedilla c7 Ccedillasmall f7e7 Cedillasmall f7b8 Chi 3a7 Circumflexsmall f6f6 "
			+ "Csmall f763 D 44 Delta 2206 Dieresissmall f7a8 Dotaccentsmall f6f7 Dsmall f764 E 45 Eacute c9 "
			+ "Eacutesmall f7e9 Ecircumflex ca Ecircumflexsmall f7ea Edieresis cb Edieresissmall f7eb Egrave c8 "
			+ "Egravesmall f7e8 Epsilon 395 Esmall f765 Eta 397 Eth d0 Ethsmall f7f0 Euro 20ac F 46 Fsmall f766 "
			+ "G 47 Gamma 393 Gravesmall f760 Gsmall f767 H 48 Hsmall f768 Hungarumlautsmall f6f8 I 49 Iacute cd "
			+ "Iacutesmall f7ed Icircumflex ce Icircumflexsmall f7ee Idieresis cf Idieresissmall f7ef "
			+ "Ifraktur 2111 Igrave cc Igravesmall f7ec Iota 399 Ismall f769 J 4a Jsmall f76a K 4b Kappa 39a "
			+ "Ksmall f76b L 4c Lambda 39b Lslash 141 Lslashsmall f6f9 Lsmall f76c M 4d Macronsmall f7af "
			+ "Msmall f76d Mu 39c N 4e Nsmall f76e Ntilde d1 Ntildesmall f7f1 Nu 39d O 4f OE 152 OEsmall f6fa "
			+ "Oacute d3 Oacutesmall f7f3 Ocircumflex d4 Ocircumflexsmall f7f4 Odieresis d6 Odieresissmall f7f6 "
			+ "Ogoneksmall f6fb Ograve d2 Ogravesmall f7f2 Omega 2126 Omicron 39f Oslash d8 Oslashsmall f7f8 "
			+ "Osmall f76f Otilde d5 Otildesmall f7f5 P 50 Phi 3a6 Pi 3a0 Psi 3a8 Psmall f770 Q 51 Qsmall f771 "
			+ "R 52 Rfraktur 211c Rho 3a1 Ringsmall f6fc Rsmall f772 S 53 Scaron 160 Scaronsmall f6fd Sigma 3a3 "
			+ "Ssmall f773 T 54 Tau 3a4 Theta 398 Thorn de Thornsmall f7fe Tildesmall f6fe Tsmall f774 U 55 "
			+ "Uacute da Uacutesmall f7fa Ucircumflex db Ucircumflexsmall f7fb Udieresis dc Udieresissmall f7fc "
			+ "Ugrave d9 Ugravesmall f7f9 Upsilon 3a5 Upsilon1 3d2 Usmall f775 V 56 Vsmall f776 W 57 Wsmall f777 "
			+ "X 58 Xi 39e Xsmall f778 Y 59 Yacute dd Yacutesmall f7fd Ydieresis 178 Ydieresissmall f7ff "
			+ "Ysmall f779 Z 5a Zcaron 17d Zcaronsmall f6ff Zeta 396 Zsmall f77a a 61 a1 2701 a10 2721 a100 275e "
			+ "a101 2761 a102 2762 a103 2763 a104 2764 a105 2710 a106 2765 a107 2766 a108 2767 a109 2660 a11 261b "
			+ "a110 2665 a111 2666 a112 2663 a117 2709 a118 2708 a119 2707 a12 261e a120 2460 a121 2461 a122 2462 "
			+ "a123 2463 a124 2464 a125 2465 a126 2466 a127 2467 a128 2468 a129 2469 a13 270c a130 2776 a131 2777 "
			+ "a132 2778 a133 2779 a134 277a a135 277b a136 277c a137 277d a138 277e a139 277f a14 270d a140 2780 "
			+ "a141 2781 a142 2782 a143 2783 a144 2784 a145 2785 a146 2786 a147 2787 a148 2788 a149 2789 a15 270e "
			+ "a150 278a a151 278b a152 278c a153 278d a154 278e a155 278f a156 2790 a157 2791 a158 2792 a159 2793 "
			+ "a16 270f a160 2794 a161 2192 a162 27a3 a163 2194 a164 2195 a165 2799 a166 279b a167 279c a168 279d "
			+ "a169 279e a17 2711 a170 279f a171 27a0 a172 27a1 a173 27a2 a174 27a4 a175 27a5 a176 27a6 a177 27a7 "
			+ "a178 27a8 a179 27a9 a18 2712 a180 27ab a181 27ad a182 27af a183 27b2 a184 27b3 a185 27b5 a186 27b8 "
			+ "a187 27ba a188 27bb a189 27bc a19 2713 a190 27bd a191 27be a192 279a a193 27aa a194 27b6 a195 27b9 "
			+ "a196 2798 a197 27b4 a198 27b7 a199 27ac a2 2702 a20 2714 a200 27ae a201 27b1 a202 2703 a203 2750 "
			+ "a204 2752 a21 2715 a22 2716 a23 2717 a24 2718 a25 2719 a26 271a a27 271b a28 271c a29 2722 a3 2704 "
			+ "a30 2723 a31 2724 a32 2725 a33 2726 a34 2727 a35 2605 a36 2729 a37 272a a38 272b a39 272c a4 260e "
			+ "a40 272d a41 272e a42 272f a43 2730 a44 2731 a45 2732 a46 2733 a47 2734 a48 2735 a49 2736 a5 2706 "
			+ "a50 2737 a51 2738 a52 2739 a53 273a a54 273b a55 273c a56 273d a57 273e a58 273f a59 2740 a6 271d "
			+ "a60 2741 a61 2742 a62 2743 a63 2744 a64 2745 a65 2746 a66 2747 a67 2748 a68 2749 a69 274a a7 271e "
			+ "a70 274b a71 25cf a72 274d a73 25a0 a74 274f a75 2751 a76 25b2 a77 25bc a78 25c6 a79 2756 a8 271f "
			+ "a81 25d7 a82 2758 a83 2759 a84 275a a9 2720 a97 275b a98 275c a99 275d aacute e1 acircumflex e2 "
			+ "acute b4 adieresis e4 ae e6 agrave e0 aleph 2135 alpha 3b1 ampersand 26 ampersandsmall f726 "
			+ "angle 2220 angleleft 2329 angleright 232a approxequal 2248 aring e5 arrowboth 2194 "
			+ "arrowdblboth 21d4 arrowdbldown 21d3 arrowdblleft 21d0 arrowdblright 21d2 arrowdblup 21d1 "
			+ "arrowdown 2193 arrowhorizex f8e7 arrowleft 2190 arrowright 2192 arrowup 2191 arrowvertex f8e6 "
			+ "asciicircum 5e asciitilde 7e asterisk 2a asteriskmath 2217 asuperior f6e9 at 40 atilde e3 b 62 "
			+ "backslash 5c bar 7c beta 3b2 braceex f8f4 braceleft 7b braceleftbt f8f3 braceleftmid f8f2 "
			+ "bracelefttp f8f1 braceright 7d bracerightbt f8fe bracerightmid f8fd bracerighttp f8fc "
			+ "bracketleft 5b bracketleftbt f8f0 bracketleftex f8ef bracketlefttp f8ee bracketright 5d "
			+ "bracketrightbt f8fb bracketrightex f8fa bracketrighttp f8f9 breve 2d8 brokenbar a6 bsuperior f6ea "
			+ "bullet 2022 c 63 caron 2c7 carriagereturn 21b5 ccedilla e7 cedilla b8 cent a2 centinferior f6df "
			+ "centoldstyle f7a2 centsuperior f6e0 chi 3c7 circlemultiply 2297 circleplus 2295 circumflex 2c6 "
			+ "club 2663 colon 3a colonmonetary 20a1 comma 2c commainferior f6e1 commasuperior f6e2 congruent 2245 "
			+ "copyright a9 copyrightsans f8e9 copyrightserif f6d9 currency a4 d 64 dagger 2020 daggerdbl 2021 "
			+ "degree b0 delta 3b4 diamond 2666 dieresis a8 divide f7 dollar 24 dollarinferior f6e3 "
			+ "dollaroldstyle f724 dollarsuperior f6e4 dotaccent 2d9 dotlessi 131 dotmath 22c5 dsuperior f6eb e 65 "
			+ "eacute e9 ecircumflex ea edieresis eb egrave e8 eight 38 eightinferior 2088 eightoldstyle f738 "
			+ "eightsuperior 2078 element 2208 ellipsis 2026 emdash 2014 emptyset 2205 endash 2013 epsilon 3b5 "
			+ "equal 3d equivalence 2261 esuperior f6ec eta 3b7 eth f0 exclam 21 exclamdown a1 "
			+ "exclamdownsmall f7a1 exclamsmall f721 existential 2203 f 66 ff fb00 ffi fb03 ffl fb04 fi fb01 "
			+ "figuredash 2012 five 35 fiveeighths 215d fiveinferior 2085 fiveoldstyle f735 fivesuperior 2075 "
			+ "fl fb02 florin 192 four 34 fourinferior 2084 fouroldstyle f734 foursuperior 2074 fraction 2044 g 67 "
			+ "gamma 3b3 germandbls df gradient 2207 grave 60 greater 3e greaterequal 2265 guillemotleft ab "
			+ "guillemotright bb guilsinglleft 2039 guilsinglright 203a h 68 heart 2665 hungarumlaut 2dd hyphen 2d "
			+ "hypheninferior f6e5 hyphensuperior f6e6 i 69 iacute ed icircumflex ee idieresis ef igrave ec "
			+ "infinity 221e integral 222b integralbt 2321 integralex f8f5 integraltp 2320 intersection 2229 "
			+ "iota 3b9 isuperior f6ed j 6a k 6b kappa 3ba l 6c lambda 3bb less 3c lessequal 2264 logicaland 2227 "
			+ "logicalnot ac logicalor 2228 lozenge 25ca lslash 142 lsuperior f6ee m 6d macron af minus 2212 "
			+ "minute 2032 msuperior f6ef mu b5 multiply d7 n 6e nine 39 nineinferior 2089 nineoldstyle f739 "
			+ "ninesuperior 2079 notelement 2209 notequal 2260 notsubset 2284 nsuperior 207f ntilde f1 nu 3bd "
			+ "numbersign 23 o 6f oacute f3 ocircumflex f4 odieresis f6 oe 153 ogonek 2db ograve f2 omega 3c9 "
			+ "omega1 3d6 omicron 3bf one 31 onedotenleader 2024 oneeighth 215b onefitted f6dc onehalf bd "
			+ "oneinferior 2081 oneoldstyle f731 onequarter bc onesuperior b9 onethird 2153 ordfeminine aa "
			+ "ordmasculine ba oslash f8 osuperior f6f0 otilde f5 p 70 paragraph b6 parenleft 28 parenleftbt f8ed "
			+ "parenleftex f8ec parenleftinferior 208d parenleftsuperior 207d parenlefttp f8eb parenright 29 "
			+ "parenrightbt f8f8 parenrightex f8f7 parenrightinferior 208e parenrightsuperior 207e "
			+ "parenrighttp f8f6 partialdiff 2202 percent 25 period 2e periodcentered b7 periodinferior f6e7 "
			+ "periodsuperior f6e8 perpendicular 22a5 perthousand 2030 phi 3c6 phi1 3d5 pi 3c0 plus 2b "
			+ "plusminus b1 product 220f propersubset 2282 propersuperset 2283 proportional 221d psi 3c8 q 71 "
			+ "question 3f questiondown bf questiondownsmall f7bf questionsmall f73f quotedbl 22 quotedblbase 201e "
			+ "quotedblleft 201c quotedblright 201d quoteleft 2018 quoteright 2019 quotesinglbase 201a "
			+ "quotesingle 27 r 72 radical 221a radicalex f8e5 reflexsubset 2286 reflexsuperset 2287 registered ae "
			+ "registersans f8e8 registerserif f6da rho 3c1 ring 2da rsuperior f6f1 rupiah f6dd s 73 scaron 161 "
			+ "second 2033 section a7 semicolon 3b seven 37 seveneighths 215e seveninferior 2087 "
			+ "sevenoldstyle f737 sevensuperior 2077 sigma 3c3 sigma1 3c2 similar 223c six 36 sixinferior 2086 "
			+ "sixoldstyle f736 sixsuperior 2076 slash 2f space 20 spade 2660 ssuperior f6f2 sterling a3 "
			+ "suchthat 220b summation 2211 t 74 tau 3c4 therefore 2234 theta 3b8 theta1 3d1 thorn fe three 33 "
			+ "threeeighths 215c threeinferior 2083 threeoldstyle f733 threequarters be threequartersemdash f6de "
			+ "threesuperior b3 tilde 2dc trademark 2122 trademarksans f8ea trademarkserif f6db tsuperior f6f3 "
			+ "two 32 twodotenleader 2025 twoinferior 2082 twooldstyle f732 twosuperior b2 twothirds 2154 u 75 "
			+ "uacute fa ucircumflex fb udieresis fc ugrave f9 underscore 5f union 222a universal 2200 upsilon 3c5 "
			+ "v 76 w 77 weierstrass 2118 x 78 xi 3be y 79 yacute fd ydieresis ff yen a5 z 7a zcaron 17e zero 30 "
			+ "zeroinferior 2080 zerooldstyle f730 zerosuperior 2070 zeta 3b6";

	/**
	 * Stays null until the first call to lookup builds it from NAMES. It is only written inside
	 * the synchronized lookup, so no caller going through that method sees a half-filled map.
	 */
	private static HashMap<String, Integer> map;

	/**
	 * The method is synchronized on the class, so two threads making the first call cannot both
	 * build the map, and later calls read it under the same lock. Names match exactly, case
	 * included: "A" gives 65, "a" gives 97, and "Asmall" gives 0xf761 = 63329, a private-use
	 * value.
	 */
	public static synchronized Integer lookup(String glyphName) {
		// This null check makes the parse happen only once; after that the map is never replaced
		// or changed.
		if (map == null) {
			// The map is assigned before it is filled, but the method holds the class lock the
			// whole time, so another caller can reach it only after the loop finishes.
			map = new HashMap<>();
			// Splitting on a single space turns the table into a flat array: names at the even
			// indexes and their hex values at the odd indexes.
			String[] parts = NAMES.split(" ");
			// The step of two walks the array pair by pair. Integer.valueOf with radix 16 parses
			// each value, so "2701" becomes 9985. If a name appeared twice, the later value would
			// win, because HashMap.put replaces the earlier entry.
			for (int i = 0; i < parts.length; i += 2)
				map.put(parts[i], Integer.valueOf(parts[i + 1], 16));
		}
		// A name not in the table, or a null name, gives null rather than an exception, because
		// HashMap.get returns null for a missing key.
		return map.get(glyphName);
	}
}
