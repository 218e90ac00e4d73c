package com.solvalio.notes.javascript.format;

/**
 * Formats text through a util.printx mask: '?' takes the next character, 'X' the next letter or
 * digit, 'O' the next letter, '9' the next digit (skipping the others), '*' the rest; '\' writes
 * the mask character after it; '>' upper-cases, '<' lower-cases and '=' keeps the case of what
 * follows. Any other mask character is written as it is.
 */
public class SpecFormatter {
    private final String mask;

    public SpecFormatter(String mask) {
        this.mask = mask;
    }

    public String format(String value) {
        StringBuilder out = new StringBuilder();
        // next is the index of the first value character not yet taken. Case is kept until a '>'
        // or '<' appears.
        int next = 0;
        char caseMode = '=';

        for (int i = 0; i < mask.length(); i++) {
            char m = mask.charAt(i);
            switch (m) {
            case 'X':
            case 'O':
            case '9':
                // Characters that do not fit are skipped. If none fit, nothing is written for this
                // mask character, so mask "999-9999" with value "12" gives "12-".
                while (next < value.length() && !fits(m, value.charAt(next)))
                    next++;
                // fall through: take the character found
            case '?':
                if (next < value.length())
                    out.append(convert(caseMode, value.charAt(next++)));
                break;
            // Takes everything left, including characters no mask letter would accept.
            case '*':
                while (next < value.length())
                    out.append(convert(caseMode, value.charAt(next++)));
                break;
            case '\\':
                // A '\' at the end of the mask writes nothing.
                if (++i < mask.length())
                    out.append(mask.charAt(i));
                break;
            case '>':
            case '<':
            case '=':
                // The case mode applies to every character taken from the value after this point,
                // not to literal mask characters. Mask "999-9999" with value "555 1234" gives
                // "555-1234".
                caseMode = m;
                break;
            default:
                out.append(m);
            }
        }
        return out.toString();
    }

    private static boolean fits(char maskChar, char c) {
        return maskChar == '9' ? Character.isDigit(c) : maskChar == 'O' ? Character.isLetter(c) : Character.isLetterOrDigit(c);
    }

    private static char convert(char caseMode, char c) {
        return caseMode == '>' ? Character.toUpperCase(c) : caseMode == '<' ? Character.toLowerCase(c) : c;
    }
}
