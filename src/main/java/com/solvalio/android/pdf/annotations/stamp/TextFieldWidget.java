package com.solvalio.android.pdf.annotations.stamp;

import android.os.AsyncTask;

import com.solvalio.android.codec.MatrixUtil;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.WidgetText;
import com.solvalio.android.pdf.form.fields.FormField;
import com.solvalio.android.pdf.form.fields.TextFormField;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFNull;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFReal;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.e.ContentBuffer;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdf.util.RectTransform;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.content.ActionContext;
import com.solvalio.android.pdfProcess.content.FormAction;
import com.solvalio.android.pdfViewer.fonts.PdfFont;
import com.solvalio.android.pdfViewer.fonts.encoding.StandardEncoding;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;
import com.solvalio.android.pdfViewer.resources.TextMeasurer;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This represents one or more widget annotations whose content is derived from the associated AcroForm field, of type Text.
 */
public class TextFieldWidget extends WidgetAnnotation implements WidgetText{

	private static String drawErrorMessage = "Error drawing barcode";

	public static final double DEFAULT_PADDING = 2.0;

	private int maxLength = 0;

	public TextFieldWidget(float docScale, FormField formField) {
		super(docScale, formField);
	}

	/**
	 * Gets the baseline position. A vertical alignment of 1 aligns to the top,
	 * 3 to the bottom, anything else centers the text.
	 */
	private double baselineY(PdfFont pfFont, double dHeight) {
		double dY;

		int nVertAlign = ((TextFormField) formField).getVerticalAlignment(0);
		if (nVertAlign == 1) {
			dY = dHeight - ((TextFormField) formField).getVerticalPadding(DEFAULT_PADDING);
			dY -= pfFont.getAscent();
		} else if (nVertAlign == 3) {
			dY = pfFont.getDescent();
		} else {
			// For example, height 20, ascent 8 and descent 2 give (20 - 8 + 2) / 2 = 7.
			dY = (dHeight - pfFont.getAscent() + pfFont.getDescent())/2;
		}

		return dY;
	}
	
	/**
	 * Breaks one word that is wider than width. Each full piece is added to lines with a 0 in
	 * breaks, and the remainder is returned to start the next line. The word must not be empty,
	 * since charAt(0) is read first.
	 */
	private StringBuffer wrapWord(String word, Vector lines, double width, Vector breaks){
		StringBuffer sbConcated = new StringBuffer();
		
		sbConcated.append(word.charAt(0));
		getFont().measureWidth(sbConcated.toString().toCharArray(), measurer);
		for (int i = 1; i < word.length(); i++) {
			sbConcated.append(word.charAt(i));
			// A space never triggers a break, so a trailing space may extend past the width
			// instead of starting a line.
			if (getFont().measureWidth(sbConcated.toString().toCharArray(), measurer) > width && word.charAt(i) != ' ') {
				breaks.add(Integer.valueOf(0));
				lines.add(sbConcated.substring(0, sbConcated.length() - 1).toString());
				sbConcated = new StringBuffer();
				sbConcated.append(word.charAt(i));
				getFont().measureWidth(sbConcated.toString().toCharArray(), measurer);
			}
		}
		if (sbConcated.length() > 0)
			return sbConcated;
		else
			return new StringBuffer();

	}

	private byte[] buildAppearance(String strVal, double rectWidth, double rectHeight) {
		double baseLinePos;
		String appearance;

		ContentBuffer cb = new ContentBuffer(256);
		// The text is wrapped in /Tx BMC ... EMC because updateAppearance looks for /Tx and the
		// last EMC to replace only this part when the value changes again.
		cb.append(StandardEncoding.encode("/Tx BMC q "));

		// first output the clipping rectangle
		appearance = "0 0 " + rectWidth + " " + rectHeight + " re W n";
		// Clipping to the box keeps overflowing text from drawing outside the widget.
		cb.append(StandardEncoding.encode(appearance));

		cb.append(StandardEncoding.encode("\nBT\n"));

		// use the widget's own default appearance if it has one,
		// otherwise the field's font
		appearance = getDefaultAppearance();
		if (appearance != null) {
			cb.append(StandardEncoding.encode(appearance));
		} else {
			appearance = "/" + formField.getFontSettings().getFontName() + " " + formField.getFontSettings().getFontSize() + " Tf";
			
			cb.append(StandardEncoding.encode(appearance));
		}		
		// This second Tf overrides the one above, so text is always drawn at getFont()'s size,
		// which autoFitFontSize may have changed.
		appearance = "\n/" + getField().getFontSettings().getFontName() + " " + getFont().getSize() + " Tf";
		cb.append(StandardEncoding.encode(appearance));
		if (!PdfNumbers.isEmpty(strVal)) {
			PdfFont pfFont = getFont();
			boolean bComb = isCombFormat();
			if (!isMultiLine()) {
				double textPos = alignedX(strVal, pfFont, rectWidth, getHorzTextAlign());
				baseLinePos = baselineY(pfFont, rectHeight );
				
				if (bComb) {
					appearance = "\n" + numberFormat.format(0) + " " + numberFormat.format(baseLinePos) + " Td";
					cb.append(StandardEncoding.encode(appearance));
					double dCellWidth = combCellWidth();
					byte[] encoded = pfFont.encodeText(strVal, false);
					// Each encoded byte is paired with the character at the same index of strVal,
					// so this relies on the font producing one byte per character.
					for (int i = 0; i < encoded.length; i += 1) {
						// find out where the text should start
						double dPos = alignedX(strVal.substring(i, i + 1), getFont(), dCellWidth, 0);

						// Each Td offset is measured from the start of the current line, not from
						// where the last glyph ended. So dPos plus the later dCellWidth - dPos
						// advances exactly one cell. For a 20-wide cell and an 8-wide glyph that
						// is 6, then 14.
						appearance = "\n" + numberFormat.format(dPos) + " " + numberFormat.format(0) + " Td";
						cb.append(StandardEncoding.encode(appearance));

						// render the text
						cb.append(StandardEncoding.encode("\n("));
						// A backslash goes before any byte that needs escaping inside a PDF string
						// literal.
						if (PDFString.needsEscape(encoded[i]))
							cb.appendByte((byte) 0x5c);
						cb.appendByte(encoded[i]);
						cb.append(StandardEncoding.encode(") Tj"));

						// then position it on the next character's starting
						// position
						appearance = "\n" + numberFormat.format(dCellWidth - dPos) + " " + numberFormat.format(0)
								+ " Td";
						cb.append(StandardEncoding.encode(appearance));
					}
				} else {
					appearance = "\n" + numberFormat.format(textPos) + " " + numberFormat.format(baseLinePos) + " Td";
					cb.append(StandardEncoding.encode(appearance));

					cb.append(StandardEncoding.encode("\n("));
					cb.append(PDFString.escape(pfFont.encodeText(strVal, false), false, false));
					cb.append(StandardEncoding.encode(") Tj"));
				}
			} else {
				byte[] arr = buildMultilineContent(strVal, pfFont, rectWidth, rectHeight);
				cb.append(arr);
			}
		}

		cb.append(StandardEncoding.encode("\nET \nQ EMC\n"));

		return cb.toByteArray();
	}

	/**
	 * Draw multi-line text with wrapping
	 * @param strVal
	 * @param pfFont
	 * @param rectWidth
	 * @param rectHeight
	 * @return
	 */
	private byte[] buildMultilineContent(String strVal, PdfFont pfFont, double rectWidth, double rectHeight) {
		ContentBuffer cb = new ContentBuffer(256);
		
		// now wrap text
		Vector lines = wrapText(strVal, rectWidth - 2 * getTextPadding());
		double lineHeight = ((TextFormField) formField).getLeading(pfFont.getLineSpacing());
		double tp = ((TextFormField) formField).getVerticalPadding(DEFAULT_PADDING);
		
		if (lines != null && lines.size() > 0) {
			// The first baseline sits one line height plus the vertical padding below the top
			// edge.
			double textPos = alignedX((String) lines.get(0), pfFont, rectWidth, getHorzTextAlign());

			// position the first line
			cb.append(StandardEncoding.encode("\n " + numberFormat.format(textPos) + " " + numberFormat.format(rectHeight - tp - lineHeight) + " Td"));
						
			// set text leading
			cb.append(StandardEncoding.encode("\n " + lineHeight + " TL"));

			// draw the first line of text
			cb.append(StandardEncoding.encode("\n("));
			cb.append(PDFString.escape(pfFont.encodeText((String) lines.get(0), false),false,false));
			cb.append(StandardEncoding.encode(") Tj"));

			for (int i = 1; i < lines.size(); ++i) {
				String strLine = (String) lines.get(i);
				// Each Td moves only by the x difference from the previous line. The drop to the
				// next line comes from the ' operator using the TL leading. With the first line at
				// x 2 and the next centered at 10, dXPos is 8.
				double dXPos = alignedX(strLine, pfFont, rectWidth, getHorzTextAlign()) - textPos;
				textPos = textPos + dXPos;

				// move relative to the previous line's x position
				cb.append(StandardEncoding.encode("\n " + numberFormat.format(dXPos) + " 0.0 Td"));

				// render the text on the next line
				cb.append(StandardEncoding.encode("\n("));
				cb.append(PDFString.escape(pfFont.encodeText((String) lines.get(i), false), false, false));
				cb.append(StandardEncoding.encode(") '"));
			}
		}
		
		return cb.toByteArray();
	}

	private char[] decodeText(String strVal, PdfFont pfFont) {
		// Null or empty text gives an empty array; null is returned only when encodeText returns
		// null.
		if (strVal != null && strVal.length() != 0) {
			byte[] textBuffer = pfFont.encodeText(strVal, true);

			return (textBuffer != null) ? PDFString.toChars(textBuffer) : null;
		}
		return new char[0];
	}

	/**
	 * Gets the X position for the alignment. 
	 * @param value
	 * @param pfFont
	 * @param dFieldWidth the available width
	 * @param alignment 4 aligns right, 0 centers, anything else aligns left
	 * @return
	 */
	private double alignedX(String value, PdfFont pfFont, double dFieldWidth, int alignment) 
	{
		double dXPos, dStrWidth;
		
		TextMeasurer tm = new TextMeasurer();

		dStrWidth = pfFont.measureWidth(PdfNumbers.normalize(value).toCharArray(), tm);
		// Right alignment keeps the padding from the right edge, while centering ignores padding.
		if (alignment == 4)
			dXPos = dFieldWidth - dStrWidth - getTextPadding();
		else if (alignment == 0)
			dXPos = (dFieldWidth - dStrWidth)/2;
	 	else {
			dXPos = getTextPadding();
			// Single-line text wider than the width less both paddings is moved left to twice the
			// border width. For example, width 100, padding 3 and text 96 wide gives 94 < 96.
			if (dFieldWidth-dXPos*2 < dStrWidth && !isMultiLine())
				dXPos = getBorderWidth() * 2.0f;
		}
	 	
	 	return dXPos;
	}

	/**
	 * Writes the given text into the widget's normal appearance stream.
	 * @param strVal
	 */
	private void updateAppearance(String strVal) throws PDFException {
		PDFDictionary drDict = getField().getAcroForm().getDefaultResources();

		if (dictionary != null) {
			// Write the new text into this widget's normal appearance. If we do not
			// have a PDFStream for the Normal entry, we make one ourselves.
			// We take the Rect's dimension as the BBox by default.
			
			// get the AP dictionary out of the widget annotation
			PDFDictionary contentDict = (PDFDictionary) dictionary.get("AP");
			
			// get the N subtype out of the AP dictionary
			PDFObject n = null;
			if (contentDict != null){
				n = contentDict.get("N");
			}
			
			// now make a new AP dictionary for ourselves
			PDFDictionary drawDict = new PDFDictionary();
			// The new AP dictionary replaces the old one and only N is set on it, so any other
			// entries the old AP had are dropped.
			dictionary.put("AP", drawDict);
			
			RectTransform mat = PdfNumbers.getTransform(getRotation(), getRectangle());

			// a new stream is needed only if there is no Normal appearance
			boolean bRequiresNewStream = (n == null) || (n instanceof PDFNull);
			
			// A PDFNull N is handled the same as a missing one.
			if (bRequiresNewStream){
				PDFArray bbox;

				PDFStream contentStream = new PDFStream();
				
				// Add the rectangle as the bounding box
				bbox = new PDFArray();
				bbox.add(new PDFReal(0.0));
				bbox.add(new PDFReal(0.0));
				// BBox uses the size from the rotation transform, as absolute values so it is
				// never negative.
				bbox.add(new PDFReal(Math.abs(mat.size.x)));
				bbox.add(new PDFReal(Math.abs(mat.size.y)));
				contentStream.put("BBox", bbox);
				
				// add a matrix when the widget is rotated
				if (getRotation() != 0) {
					PDFArray matrixArray = new PDFArray();
					MatrixUtil.fillArray(matrixArray, mat.matrix);
					contentStream.put("Matrix", matrixArray);
				}

				// use a copy of the AcroForm's DR as the resources of this appearance
				PDFObject resources;
				if (drDict != null)
					resources = drDict.copy();
				else {
					// fall back to a minimal Type1 font resource
					PDFDictionary fontDict = new PDFDictionary();
					// The fallback font is registered under the field's font name so the Tf
					// operators written by buildAppearance resolve against these resources.
					fontDict.put("Type", new PDFName("Font"));
					fontDict.put("Subtype", new PDFName("Type1"));
					fontDict.put("Name", new PDFName(getField().getFontSettings().getFontName()));
					fontDict.put("BaseFont", new PDFName(getFont().getBaseFont()));
					fontDict.put("Encoding", new PDFName("WinAnsiEncoding"));
					PDFDictionary fdict = new PDFDictionary();
					fdict.set(getField().getFontSettings().getFontName(), fontDict);
					PDFDictionary Rdict = new PDFDictionary();
					Rdict.put("Font", fdict);
					resources = Rdict;
				}
				contentStream.put("Resources", resources);
				contentStream.setContent(buildAppearance(strVal, Math.abs(mat.size.x), Math.abs(mat.size.y)));
				
				drawDict.set("N", contentStream);
			} else if (n instanceof PDFStream) {
				PDFObject bbox;
				
				PDFStream contentStream = (PDFStream) n;
				
				byte [] baStreamBytes = contentStream.getContent();
				
				// create the stream to store the operators
				PDFStream ps = new PDFStream();
				setResources(ps, drDict);
				// Now setup the viewport's bounding box
				PDFObject o = contentStream.get("BBox");
				
				if (o instanceof PDFArray) {
					// An existing BBox and Matrix are reused so the rebuilt content keeps the old
					// appearance's coordinate space.
					bbox = ((PDFArray) o).copy();
				} else {
					// Add the rectangle as the bounding box
					PDFArray rectBox = new PDFArray();
					bbox = rectBox;
					rectBox.add(new PDFReal(0.0));
					rectBox.add(new PDFReal(0.0));
					rectBox.add(new PDFReal(Math.abs(mat.size.x)));
					rectBox.add(new PDFReal(Math.abs(mat.size.y)));
				}

				ps.put("BBox", bbox);
				
				// Now setup the viewport's matrix
				PDFObject matrix = contentStream.get("Matrix");
				if (matrix instanceof PDFArray) {
					ps.put("Matrix", ((PDFArray) matrix).copy());
				} else {
					// add a matrix when the widget is rotated
					if (getRotation() != 0) {
						PDFArray matrixArray = new PDFArray();
						MatrixUtil.fillArray(matrixArray, mat.matrix);
						ps.put("Matrix", matrixArray);
					}
				}
				
				// Check if we find a Tx in this AP
				int iStartPos = 0;
				int iEndPos = 0;
				
				String txToken = "/Tx";
				
				// Everything before /Tx and after the last EMC is kept, so other drawing in the
				// existing appearance survives a rebuild. If no /Tx is found, the new text goes
				// after all the old content.
				String strContent = new String(baStreamBytes);
				iStartPos = strContent.indexOf(txToken);
				iEndPos = strContent.lastIndexOf("EMC");
				
				// now write into the content buffer
				ContentBuffer backBuffer = new ContentBuffer(512);
				
				if (iStartPos < 0){
					backBuffer.append(baStreamBytes);
					// The space keeps the last operator of the old content from running into the
					// first operator of the new one.
					backBuffer.appendByte((byte) 0x20);

					backBuffer.append(buildAppearance(strVal, Math.abs(mat.size.x), Math.abs(mat.size.y)));
				} else {
					// write out the stuff before the Tx token
					backBuffer.append(StandardEncoding.encode(strContent.substring(0, iStartPos)));
					backBuffer.append(buildAppearance(strVal, Math.abs(mat.size.x), Math.abs(mat.size.y)));
					if (iEndPos != -1) {
						backBuffer.append(StandardEncoding.encode(strContent.substring(iEndPos + 3, strContent.length())));
					}
				}
			
				// OK, now set the content buffer
				ps.setContent(backBuffer.toByteArray());
				
				// make sure that the form type is set
				PDFObject pdfObj = ps.get("FormType");
				// FormType 1 is added only when setResources has not already put one.
				if (pdfObj == null)
					ps.put("FormType", new PDFNumber(1));
				drawDict.set("N", ps);
			}
		}
		// Both caches are cleared before refreshing so the widget is redrawn from the new stream.
		appearanceCache = null;
		renderCache = null;
		
		refreshAppearance();
	}

	public double charWidth(char ch){

		// The character is encoded and turned back into chars before measuring, so the width
		// reflects what the font encodes.
		byte[] arr = getFont().encodeText(Character.toString(ch), false);
		return getFont().measureWidth(PDFString.toChars(arr), measurer);
	}
	public Vector wrapText(String strText, double width) {
		return wrapText(strText, width, new Vector());
	}

	/**
	 * Splits the text into lines that fit the width. For each line, breaks
	 * receives 1 after a manual line break and 0 after a wrap.
	 */
	public Vector wrapText(String strText, double width, Vector breaks) {
		Vector lines;

		if ((strText != null) && isMultiLine()) {

			// now loop through each word and figure out where to
			// render the text
			StringTokenizer st = new StringTokenizer(strText, " ,\r\n", true);
			// Only an empty string has no tokens here, and it comes back as a single empty line.
			if (!st.hasMoreTokens()) {
				lines = new Vector();
				lines.add(strText);
				return lines;
			}
			
			WordReader wr = new WordReader(strText);

			lines = new Vector();

			StringBuffer sb = new StringBuffer();

			String word = wr.nextToken();
			if (word == null) {
				lines = new Vector();
				lines.add(strText);
				return lines;
			}
			while (word != null) {
				// The candidate includes the space appended after the previous word, so that space
				// counts toward the width.
				char [] charArr = (sb.toString() + word).toCharArray();
				double lineWidth = getFont().measureWidth(charArr, measurer); 
				if (lineWidth > width) {

					// A word that overflows a non-empty line starts the next line. A word too wide for
					// a line of its own is broken character by character.
					if (sb.length() > 0) {
						breaks.add(Integer.valueOf(0));
						lines.add(sb.toString());
						sb = getFont().measureWidth(word.toCharArray(), measurer) > width ? wrapWord(word, lines, width, breaks) : new StringBuffer(word);
					} else {
						sb = wrapWord(word, lines, width, breaks);
					}

				} else
					sb.append(word);
				// A manual break ends the line even when it is short and is recorded as 1. Every
				// line added here or in wrapWord gets exactly one entry in breaks, so the two
				// vectors stay parallel.
				if (wr.lastDelimiter() == '\n') {
					breaks.add(Integer.valueOf(1));
					lines.add(sb.toString());
					sb = new StringBuffer();
				} else if (wr.lastDelimiter() == ' ')
					sb.append(' ');
				word = wr.nextToken();
			}

			// The leftover text becomes the last line with break 0. It is split further only if it
			// is still wider than the limit.
			if (sb.length() > 0) {
				char [] carr = sb.toString().toCharArray();
				double lineWidth = getFont().measureWidth(carr, measurer);
				if (lineWidth > width) {		
					sb = wrapWord(sb.toString(), lines, width, breaks);
					if (sb.length() > 0) {
						breaks.add(Integer.valueOf(0));
						lines.add(sb.toString());
					}
				} else{					
					breaks.add(Integer.valueOf(0));
					lines.add(sb.toString());
				}
			}
		} else {
			// Single-line fields are never wrapped and breaks is left untouched; a null text gives
			// one null line.
			lines = new Vector();
			lines.add(strText);
		}

		return lines;
	}

	/**
	 * Formats the field value in the background and then rebuilds the
	 * appearance with it.
	 */
	@Override
	protected void loadValueAsync(final FormAction fAction, final ActionContext ac) throws PDFException{
		
		new AsyncTask<Object, Void, String>(){

			@Override
			protected String doInBackground(Object... params){
				try {
					// Runs off the UI thread. A formatting failure is reported and the appearance
					// is rebuilt with the value as it is.
					return formatValue(getTextField().getValue());
				} catch (Exception ex) {
					ex.printStackTrace();
					return getTextField().getValue();
				}
			}

			@Override
			protected void onPostExecute(String sVal){
				try {
					// onPostExecute runs on the UI thread, so the appearance is rebuilt there.
					updateAppearance(sVal);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}.execute();
	}

	@Override
	protected void readMaxLength(PDFDictionary dict, RenderContext rcContext, PatternResources pResources, Destinations dests, float pageHeight) throws PDFException{
		maxLength = PdfNumbers.toInt(dict.get("MaxLen")); 
	}

	@Override
	public boolean doNotScroll(){
		return ((TextFormField) formField).hasDoNotScrollFlag();
	}

	@Override
	public void updateLayout() throws PDFException {
		
		// A font size of 0 means auto size, so the size is fitted before the base layout uses it.
		if (getField().getFontSettings().getFontSize() == 0.0f)
			autoFitFontSize();

		super.updateLayout();
	}

	
	@Override
	public int getMaxLength(){
		return maxLength;
	}

	@Override
	public boolean isCombFormat(){
		// Comb needs MaxLen > 0, which also keeps combCellWidth from dividing by zero, and never
		// applies to multi-line fields.
		return getTextField().hasCombFlag() && getTextField().getMaxLength() > 0 && !getTextField().isMultiLine();
	}

	@Override
	public boolean isMultiLine(){
		return ((TextFormField) formField).isMultiLine();
	}

	@Override
	public boolean isPassword(){
		return getTextField().hasPasswordFlag();
	}

	@Override
	public void setMaxLength(int nMaxLen) {
		maxLength = nMaxLen;
	}

	/**
	 * Reads words separated by spaces, commas and line breaks. A comma stays
	 * at the end of its word.
	 */
	private static class WordReader {
		private String text;
		private int position;
		private char delimiter;

		public WordReader(String text) {
			this.text = text;
		}

		public char lastDelimiter() {
			return delimiter;
		}

		/**
		 * Returns null only once the text is used up. "\r\n" and a lone "\r" both count as a
		 * single '\n' delimiter, and two delimiters in a row yield an empty token. The delimiter
		 * is left out of the token, except a comma, which ends its word. A token ended by the end
		 * of the text leaves lastDelimiter() as it was.
		 */
		public String nextToken() {
			if (position >= text.length())
				return null;

			StringBuffer sb = new StringBuffer();
			char c;
			while (true) {
				if (position >= text.length())
					return sb.toString();

				c = text.charAt(position++);
				if (c == '\n') {
					delimiter = c;
					break;
				} else if (c == '\r') {
					if (position < text.length() && text.charAt(position) == '\n')
						++position;

					delimiter = '\n';
					break;
				} else if (c == ' ') {
					delimiter = c;
					break;
				}
				sb.append(c);
				if (c == ',') {
					delimiter = c;
					break;
				}
			}

			return sb.toString();
		}
	}

	@Override
	public double stringWidth(String text){
		byte[] arr = getFont().encodeText(text, false);
		return getFont().measureWidth(PDFString.toChars(arr), measurer);
	}

	private TextMeasurer measurer = new TextMeasurer();

	/**
	 * Just for convenience.
	 * @return
	 */
	public TextFormField getTextField(){
		return (TextFormField)formField;
	}

	/**
	 * Get the cell width for a text widget with comb format.
	 * @return
	 */
	public double combCellWidth(){
		if (!isCombFormat()) 
			return 0;
		// For example, a rectangle 100 wide with MaxLen 5 gives cells 20 wide.
		return getRectangle().width() / getTextField().getMaxLength();
	}
	
	/**
	 * Return the height of a line of text in this text field.
	 * @return
	 */
	public double getLineHeight(){
		return getFont().getLineSpacing();
	}

	/**
	 * Set the font size to fit the bounds of the widget.
	 */
	public void autoFitFontSize(){
		double fWidth = getRectangle().width();
		double dHeight= getRectangle().height();

		// At 90 or 270 degrees the text runs along the rectangle's height, so width and height
		// swap.
		int nRot90 = getRotation() %180;
		if (nRot90 != 0){			
			fWidth = getRectangle().height();
			dHeight= getRectangle().width();
		}

		// The cap is 42 or 62% of the height, whichever is smaller, e.g. 18.6 for a height of 30.
		// Multi-line fields are capped at 12.
		float maxFontSize = Math.min(42, (float)(.62 * dHeight)); 
		if (isMultiLine())
			maxFontSize = Math.min(12, maxFontSize);

		String sVal = getTextField().getValue();
		if (sVal == null) 
			return; // nothing to do

		PdfFont pdfWorking = getFont();
		if (!getTextField().isMultiLine()){

			// use the width
			float newSize = (float)((fWidth - 2 * getTextPadding()) / pdfWorking.measureWidth(sVal.toCharArray(), measurer)) * pdfWorking.getSize();

			// The current size is scaled by available width over measured width, then clamped
			// between 4 and maxFontSize. Width 110, padding 5 and text 50 wide at size 10 give 100
			// / 50 * 10 = 20. An empty value measures 0, so the ratio is infinite and the clamp
			// yields maxFontSize.
			pdfWorking = pdfWorking.deriveFont(Math.min(maxFontSize, Math.max(4, newSize)));
		} else {

			// use text height

			// first count how many lines
			Vector lines = wrapText(sVal, fWidth - 2 * getTextPadding());

			int nLines = lines.size();
			// A trailing newline adds an empty line that wrapText does not return, so it is
			// counted here.
			if (sVal.endsWith("\n"))
				nLines++;

			// at minimum, two points padding
			double textHeight = 	2 * getTextField().getVerticalPadding(DEFAULT_PADDING) + nLines * pdfWorking.getLineSpacing() + pdfWorking.getDescent();
			if (textHeight < dHeight) {
				// scale up to viewable height
				if  (pdfWorking.getSize() < maxFontSize ) {					
					while (textHeight < dHeight && pdfWorking.getSize() <= maxFontSize ) {
						pdfWorking = pdfWorking.deriveFont(Math.min(maxFontSize+.1f, pdfWorking.getSize()+.1f));
						// The font is set on every step because wrapText measures with getFont(),
						// so wrapping must see the trial size.
						setFont(pdfWorking);
						// now recalculate the text height
						lines = wrapText(sVal, fWidth - 2 * getTextPadding());

						nLines = lines.size();
						if (sVal.endsWith("\n"))
							nLines++;

						textHeight = 	2 * getTextField().getVerticalPadding(DEFAULT_PADDING) + nLines * pdfWorking.getLineSpacing() + pdfWorking.getDescent();
					}
					
					
					//Roll back by .1f to the previous font size
					pdfWorking = pdfWorking.deriveFont(pdfWorking.getSize() - .1f);
				} else
					return;

			} else {
				// scale down to viewable height; each step is applied right away
				while (textHeight > dHeight && pdfWorking.getSize() > 4){ 
					pdfWorking = pdfWorking.deriveFont(Math.max(4, pdfWorking.getSize() - 0.1f));
					setFont(pdfWorking);
					// now recalculate the text height
					lines = wrapText(sVal, fWidth - 2 * getTextPadding());


					nLines = lines.size();
					if (sVal.endsWith("\n"))
						nLines++;

					textHeight = 	2 *getTextField().getVerticalPadding(DEFAULT_PADDING) + nLines * pdfWorking.getLineSpacing() + pdfWorking.getDescent();

				}
				// Shrinking stops at size 4 even if the text is still taller than the widget.
				return;
			}
		}
		// The grow loop stops one 0.1 step past the fitting size and is rolled back by one step,
		// and the result is applied here.
		setFont(pdfWorking);
		
	}


	/**
	 * Returns the space around the text inside its cell for this text widget.
	 * The space includes the border width of the widget.
	 * @return
	 */
	public double getTextPadding(){
		return ((TextFormField)formField).getHorizontalPadding(DEFAULT_PADDING + getBorderWidth());
	}
}
