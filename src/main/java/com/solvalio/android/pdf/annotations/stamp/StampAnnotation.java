/*
 * Represents a rubber-stamp annotation shown as a bitmap, an appearance stream, or a coloured text
 * label inside a rounded frame. Stamps can come from a bitmap, an image path, text with a colour,
 * or a parsed PDF dictionary; a dictionary with no AP entry falls back to a preset text and colour
 * chosen by its Name. On screen, drawAnnotation uses the bitmap if one is set; otherwise it plays
 * the appearance renderer and draws the text over it. buildDictionary writes the text into the
 * normal appearance stream and rebuilds the renderer from the result. The appearance dictionary
 * travels through XFDF as base64 text, written by toXfdfElement and read back by fillAnnotDict.
 */
package com.solvalio.android.pdf.annotations.stamp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Base64;

import com.solvalio.android.logging.DebugLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.RubberStamp;
import com.solvalio.android.pdf.annotations.appearance.Appearance;
import com.solvalio.android.pdf.e.ContentBuffer;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFBoolean;
import com.solvalio.android.pdf.objects.PDFContainer;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFNumber;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReal;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdf.util.RectTransform;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.output.ImageWriter;
import com.solvalio.android.pdfProcess.output.OutputTarget;
import com.solvalio.android.pdfViewer.fonts.encoding.StandardEncoding;
import com.solvalio.android.pdfViewer.resources.AppearanceRenderer;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;
import com.solvalio.android.util.PaintFactory;
import com.solvalio.android.util.XmlElement;
import com.solvalio.viewer.util.ViewerUtils;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Vector;

public class StampAnnotation extends DrawnAnnotation implements RubberStamp {

	/**
	 * Written into the dictionary's Name entry by setStampName and buildDictionary, and read by
	 * applyStampPreset to pick the preset text and colour.
	 */
	private String stampName;
	private String contents;
	/**
	 * Read from the Rotate entry; drawStampText turns the text layout by its negative.
	 */
	private int rotation;
	/**
	 * Draws the stored appearance; set by applyAppearance and replaced each time buildDictionary
	 * succeeds.
	 */
	private AppearanceRenderer stampRenderer;
	private Bitmap bitmap;
	/**
	 * Label text; when null, drawAnnotation and buildDictionary skip all text drawing.
	 */
	private String text;
	/**
	 * Height of the unscaled text layout; every text drawing is scaled so this many units fill the
	 * rectangle height.
	 */
	private int textHeight = 60;
	/**
	 * Blank space left of and right of the text in unscaled units, so the layout width is the text
	 * width plus twice this.
	 */
	private int textPadding = 15;
	/**
	 * Only stored and passed on by copyProperties; nothing here draws with it.
	 */
	private float scale = 1;
	private Typeface typeface = ARIAL_TYPEFACE;
	private float textSize = 32;
	private String imagePath;
	/**
	 * Stays null when resolveImagePath finds no resolved path; it is handed to the image writer
	 * with imagePath.
	 */
	private String imageBasePath;

	private static final Typeface ARIAL_TYPEFACE = Typeface.create("Arial", Typeface.BOLD_ITALIC);


	public static final String SB_NOT_APPROVED = "SBNotApproved"; //$NON-NLS-1$
	public static final String SB_APPROVED = "SBApproved"; //$NON-NLS-1$
	public static final String SB_EXPERIMENTAL = "SBExperimental"; //$NON-NLS-1$
	public static final String SB_NOT_FOR_PUBLIC_RELEASE = "SBNotForPublicRelease"; //$NON-NLS-1$
	public static final String SB_AS_IS = "SBAsIs";//$NON-NLS-1$
	public static final String SB_EXPIRED = "SBExpired";//$NON-NLS-1$
	public static final String SB_CONFIDENTIAL = "SBConfidential";//$NON-NLS-1$
	public static final String SB_FINAL = "SBFinal";//$NON-NLS-1$
	public static final String SB_SOLD = "SBSold";//$NON-NLS-1$
	public static final String SB_FOR_PUBLIC_RELEASE = "SBForPublicRelease"; //$NON-NLS-1$
	public static final String SB_DEPARTMENTAL = "SBDepartmental"; //$NON-NLS-1$
	public static final String SB_FOR_COMMENT = "SBForComment"; //$NON-NLS-1$
	public static final String SB_DRAFT = "SBDraft"; //$NON-NLS-1$
	public static final String SB_TOP_SECRET = "SBTopSecret"; //$NON-NLS-1$

	public static final String APPROVED_TEXT = "Approved"; //$NON-NLS-1$
	public static final String AS_IS_TEXT = "As is"; //$NON-NLS-1$
	public static final String CONFIDENTIAL_TEXT = "CONFIDENTIAL"; //$NON-NLS-1$
	public static final String DRAFT_TEXT = "DRAFT"; //$NON-NLS-1$
	public static final String EXPERIMENTAL_TEXT = "EXPERIMENTAL"; //$NON-NLS-1$
	public static final String NOT_APPROVED_TEXT = "NOTAPPROVED"; //$NON-NLS-1$
	public static final String NOT_FOR_PUBLIC_RELEASE_TEXT = "NOT FOR PUBLIC RELEASE"; //$NON-NLS-1$
	public static final String SOLD_TEXT = "SOLD"; //$NON-NLS-1$
	public static final String TOP_SECRET_TEXT = "TOP SECRET"; //$NON-NLS-1$
	public static final String FINAL_TEXT = "FINAL"; //$NON-NLS-1$
	public static final String FOR_COMMENT_TEXT = "FOR COMMENT"; //$NON-NLS-1$
	public static final String FOR_PUBLIC_RELEASE_TEXT = "FOR PUBLIC RELEASE"; //$NON-NLS-1$
	public static final String EXPIRED_TEXT = "EXPIRED"; //$NON-NLS-1$
	public static final String DEPARTMENTAL_TEXT = "DEPARTMENTAL"; //$NON-NLS-1$
	
	/**
	 * Alpha 128 makes the green stamps half transparent. On screen the shadow keeps that alpha,
	 * but the PDF rg operator writes only the RGB parts.
	 */
	private static final int GREEN_TRANSLUCENT = Color.argb(128, 64, 174, 73);
	private static final int RED_COLOR = Color.argb(255, 239, 63, 35);
	private static final int BLUE_COLOR = Color.argb(255, 0, 114, 188);
	private static final int GRAY_COLOR = Color.argb(255, 217, 217, 217);

	private static final int AS_IS_COLOR = RED_COLOR;
	private static final int CONFIDENTIAL_COLOR = RED_COLOR;
	private static final int APPROVED_COLOR = GREEN_TRANSLUCENT;
	private static final int DEPARTMENTAL_COLOR = BLUE_COLOR;
	private static final int DRAFT_COLOR = RED_COLOR;
	private static final int EXPERIMENTAL_COLOR = BLUE_COLOR;
	private static final int EXPIRED_COLOR = RED_COLOR;
	private static final int FINAL_COLOR = RED_COLOR;
	private static final int FOR_COMMENT_COLOR = GREEN_TRANSLUCENT;
	private static final int FOR_PUBLIC_RELEASE_COLOR = GREEN_TRANSLUCENT;
	private static final int NOT_APPROVED_COLOR = RED_COLOR;
	private static final int NOT_FOR_PUBLIC_RELEASE_COLOR = RED_COLOR;
	private static final int SOLD_COLOR = EXPERIMENTAL_COLOR;
	private static final int TOP_SECRET_COLOR = NOT_FOR_PUBLIC_RELEASE_COLOR;

	/**
	 * Element names, attributes and values of the XFDF appearance format read by importXfdfElement
	 * and importDataElement.
	 */
	private static final String BOOL_TYPE = "BOOL"; //$NON-NLS-1$
	private static final String ARRAY_TYPE = "ARRAY"; //$NON-NLS-1$
	private static final String STRING_TYPE = "STRING"; //$NON-NLS-1$
	private static final String STREAM_TYPE = "STREAM"; //$NON-NLS-1$
	private static final String DICT_TYPE = "DICT"; //$NON-NLS-1$
	private static final String NAME_TYPE = "NAME"; //$NON-NLS-1$
	private static final String INT_TYPE = "INT"; //$NON-NLS-1$
	private static final String FIXED_TYPE = "FIXED"; //$NON-NLS-1$
	private static final String DATA_ELEMENT = "DATA"; //$NON-NLS-1$
	private static final String MODE_KEY = "MODE"; //$NON-NLS-1$
	private static final String ENCODING_KEY = "ENCODING"; //$NON-NLS-1$
	private static final String VALUE_KEY = "VAL"; //$NON-NLS-1$
	private static final String HEX_ENCODING = "HEX"; //$NON-NLS-1$
	private static final String ASCII_ENCODING = "ASCII"; //$NON-NLS-1$
	private static final String RAW_MODE = "RAW"; //$NON-NLS-1$
	private static final String FILTERED_MODE = "FILTERED"; //$NON-NLS-1$

	public StampAnnotation(float penWidth) {
		super(penWidth);
		// Red is only the starting colour; setStampText replaces it for text stamps.
		setColor(Color.RED);
		setPrintable(true);
	}

	/**
	 * Generate an image stamp
	 * 
	 * @param bm
	 */
	public StampAnnotation(Bitmap bm) {
		// Pen width 0; the bitmap later takes priority over any renderer or text in
		// drawAnnotation.
		this(0);

		bitmap = bm;
	}

	public StampAnnotation(String text, int color) {
		this(0);

		// Passing true sizes the bounds to the text: a label measuring 100 units becomes a 120 by
		// 60 box.
		setStampText(text, color, true);
	}
	
	public StampAnnotation (String imagePath, File embeddedParentFile, Bitmap bm) throws IOException{
		this (0);
		
		// The first element is the resolved path and the second its parent. When the first is
		// null, the given path is kept as it is and no base path is set.
		String paths[] = ViewerUtils.resolveImagePath (imagePath, embeddedParentFile);
		String parentPath = null;
		
		if (paths[0] != null) {
			this.imagePath = paths[0];
			parentPath = paths[1];
		} else {
			this.imagePath = imagePath;
		}
		
		this.imageBasePath = parentPath;
		
		bitmap = bm;
	}

	/**
	 * Draws the label so that a padded layout of textHeight units fills the rectangle. Example: a
	 * text measuring 100 gives a 130 by 60 layout, and a 260 by 120 rectangle scales it by 2 on
	 * both axes.
	 */
	private void drawStampText(Canvas canvas, String text, int color) {
		float width = rectangle.width();
		float height = rectangle.height();

		// A zero or negative size would give a zero or infinite scale, so nothing is drawn.
		if (width <= 0 || height <= 0)
			return;

		// The shadow is light gray at the stamp colour's alpha, so translucent stamps also get a
		// translucent shadow.
		int shadow = Color.argb(Color.alpha(color), Color.red(GRAY_COLOR), Color.green(GRAY_COLOR),
				Color.blue(GRAY_COLOR));

		// The matrix is saved here and put back at the end, so the rotation and scale never reach
		// later drawing on the same canvas.
		Matrix matrix = canvas.getMatrix();

		if (rotation != 0) {
			// The transform's size, taken as absolute values, replaces width and height, so the
			// scale below fits the layout to the box as it stands after rotation.
			RectTransform trans = PdfNumbers.getRotationTransform(-rotation, width, height);

			width = Math.abs(trans.size.x);
			height = Math.abs(trans.size.y);

			canvas.concat(trans.matrix);
		}

		Paint paint = PaintFactory.createPaint(4.0f);
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		int textWidth = (int) paint.measureText(text);
		int scaledWidth = textPadding * 2 + textWidth;

		int scaledHeight = textHeight;

		canvas.scale(width / scaledWidth, height / scaledHeight);

		// The baseline sits 11/15 of the way down: 60 * 11 / 15 = 44 with the default height.
		int baseline = (int) (scaledHeight * 11 / 15.0f);

		// shadow offset slightly right of and below the text
		paint.setColor(shadow);
		canvas.drawText(text, textPadding + 3, baseline + 1, paint);

		paint.setColor(color);
		canvas.drawText(text, textPadding, baseline, paint);

		// The frame is inset by 2 units on every side of the layout; with a 130 by 60 layout it
		// spans 2,2 to 128,58.
		RectF rect = new RectF(2, 2, scaledWidth - 2, scaledHeight - 2);
		canvas.drawRoundRect(rect, 25.0f, 25.0f, paint);
		canvas.setMatrix(matrix);
	}

	/**
	 * Writes the text into the normal appearance after its frame, in the stamp color and laid out
	 * as drawStampText lays it out, with y up from the bottom of the box.
	 */
	private void writeStampText(PDFStream normal) throws PDFException {
		// Measured with the same typeface and size as drawStampText, so the PDF layout width
		// matches the on-screen one.
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		int scaledWidth = textPadding * 2 + (int) paint.measureText(text);
		int color = getColor();
		NumberFormat nf = AnnotationFormats.numberFormat;

		ContentBuffer cb = new ContentBuffer(256);
		// The text is added after the stream's current content, so whatever it already draws stays
		// beneath the text.
		cb.append(normal.getContent());
		// The cm operator scales by the same ratios drawStampText uses. Td then places the
		// baseline at textHeight minus the screen baseline, because PDF y runs up: with the
		// default height that is 60 - 44 = 16. Each colour channel is divided by 255, so 239
		// becomes about 0.937.
		cb.append(StandardEncoding.encode("q " + nf.format(rectangle.width() / scaledWidth) + " 0 0 "
				+ nf.format(rectangle.height() / textHeight) + " 0 0 cm BT /StampFont " + nf.format(textSize) + " Tf "
				+ nf.format(Color.red(color) / 255f) + " " + nf.format(Color.green(color) / 255f) + " "
				+ nf.format(Color.blue(color) / 255f) + " rg " + textPadding + " "
				+ (textHeight - (int) (textHeight * 11 / 15.0f)) + " Td\n("));
		// The text is encoded and escaped, so parentheses and backslashes in it cannot end the
		// literal string passed to Tj.
		cb.append(PDFString.escape(StandardEncoding.encode(text), false, false));
		cb.append(StandardEncoding.encode(") Tj ET Q\n"));
		normal.setContent(cb.toByteArray());

		// Arial bold italic, which the text is measured with, has Helvetica's widths.
		PDFDictionary font = new PDFDictionary();
		// StampFont is the resource name the Tf operator above refers to.
		font.put("Type", new PDFName("Font"));
		font.put("Subtype", new PDFName("Type1"));
		font.put("BaseFont", new PDFName("Helvetica-BoldOblique"));
		PDFDictionary fonts = new PDFDictionary();
		fonts.put("StampFont", font);
		PDFDictionary resources = new PDFDictionary();
		resources.put("Font", fonts);
		normal.put("Resources", resources);
	}

	@Override
	public String getDisplayName() {
		return "Rubber Stamp";
	}

	@Override
	public void drawAnnotation(Canvas canvas, boolean preview) {

		if (isInvisible())
			return;

		// A bitmap overrides both the appearance renderer and the text; without one, the renderer
		// draws first and the text is drawn over it.
		if (bitmap == null) {
			if (stampRenderer != null) {
				try {
					stampRenderer.draw(canvas, getRectangle());
				} catch (PDFException e) {
					ViewerUtils.logException(e);
				}
			}

			if (text != null)
				drawStampText(canvas, text, getColor());
		} else {
			// The matrix only scales, so the bitmap is drawn from the canvas origin. For example,
			// a 200 by 100 bitmap in a 100 by 100 rectangle gets scale 0.5 by 1.
			Matrix matrix = new Matrix();
			float scaleX = getRectangle().width() / bitmap.getWidth();
			float scaleY = getRectangle().height() / bitmap.getHeight();
			matrix.preScale(scaleX, scaleY);
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	@Override
	public String getContents() {
		return contents;
	}

	@Override
	public Picture getDrawingPicture() {
		return null;
	}

	@Override
	public int getRotation() {
		return rotation;
	}

	@Override
	public String getStampName() {
		return stampName;
	}

	@Override
	public String getSubtype() {
		return "Stamp"; //$NON-NLS-1$;
	}

	@Override
	protected void releaseResources() {
	}

	public String getText() {
		return text;
	}

	@Override
	public void setContents(String contents) {
		this.contents = contents;
		// Keeps the field and any dictionary that already exists in step; a null value removes the
		// Contents key instead of storing an empty string.
		if (dictionary != null) {
			if (contents != null)
				dictionary.setValue("Contents", new PDFString(contents));
			else
				dictionary.removeValue("Contents");
		}
	}

	/**
	 * @param doc
	 * @param encrypting
	 * @return the annotation dict
	 */
	@Override
	public PDFDictionary buildDictionary(PDFDocument doc, boolean encrypting) {
		PDFDictionary annotDict = super.buildDictionary(doc, encrypting);
		// Stores Name in the dictionary just built, because setStampName writes only to a
		// dictionary that already exists.
		setStampName(stampName);

		if (annotDict != null) {
			try {
				// Requires the built dictionary to have an AP entry whose N value is a stream; the
				// text is added to that normal appearance.
				if (text != null)
					writeStampText((PDFStream) ((PDFDictionary) annotDict.get("AP")).get("N"));
				// Rebuilds the renderer from the finished dictionary, so the screen shows the same
				// appearance, text included. If a PDFException is thrown, the previous renderer is
				// kept.
				stampRenderer = (AppearanceRenderer) AppearanceBuilder.build(annotDict,
						new RenderContext(doc.getLayerManager()), null, getRectangle()).getContent();
			} catch (PDFException e) {
				// AP couldn't be created
			}
		}

		return annotDict;
	}

	@Override
	public void setRotation(int angle) {
		rotation = angle;
	}

	@Override
	public void setStampName(String name) {
		stampName = name;
		// A null name removes the Name key, so the dictionary never keeps an outdated icon name.
		if (dictionary != null) {
			if (name != null)
				dictionary.setValue("Name", new PDFName(name));
			else
				dictionary.removeValue("Name");
		}
	}

	public void clearRenderCache() {
	}

	/**
	 * Copies this annotation's properties to the given annotation.
	 * 
	 * @param a
	 */
	@Override
	public void copyProperties(LinkAnnotation a) {
		super.copyProperties(a);

		((StampAnnotation) a).setScale(getScale());
	}

	@Override
	protected void applyAppearance(Appearance appearance) {
		// Any other kind of content leaves the current renderer unchanged.
		if ((appearance != null) && (appearance.getContent() instanceof AppearanceRenderer))
			stampRenderer = (AppearanceRenderer) appearance.getContent();

	}

	@Override
	public void renderTo(OutputTarget target, ImageWriter writer) {
		// A resolved image path takes priority over the bitmap. With neither, nothing is written.
		// Rectangle sizes are cut down to whole pixels.
		if (imagePath == null && bitmap != null) {
			writer.writeImage(bitmap, target, (int) getRectangle().width(), (int) getRectangle().height());
		} else if (imagePath != null) {
			writer.writeImage(imagePath, imageBasePath, target, (int) getRectangle().width(), (int) getRectangle().height());
		}
	}

	/**
	 * Sets the stamp text and color.
	 * 
	 * @param stampText the stamp text
	 * @param color the stamp color
	 * @param showBounds true to size the annotation bounds to the text
	 */
	private void setStampText(String stampText, int color, boolean showBounds) {
		text = stampText;
		setColor(color);

		// When false, the bounds already set are kept, as they are for stamps read from a
		// dictionary.
		if (showBounds) {
			Paint paint = new Paint();
			paint.setTypeface(typeface);
			paint.setTextSize(textSize);
			// The width is the measured text plus 20 percent, and the height is the fixed layout
			// height.
			setBounds(0, 0, (int) (paint.measureText(text) * 1.2), textHeight);
		}
	}

	/**
	 * Maps both the short name and the SB-prefixed name to one display text and colour. Example:
	 * "Draft" and "SBDraft" both give "DRAFT" in red. A name that matches nothing becomes the text
	 * itself, in red.
	 */
	private void applyStampPreset(boolean showBounds) {
		String name = getStampName();
		int color = RED_COLOR;

		if (PdfNumbers.isEqual(name, APPROVED_TEXT) || PdfNumbers.isEqual(name, SB_APPROVED)) {
			name = APPROVED_TEXT;
			color = APPROVED_COLOR;
		} else if (PdfNumbers.isEqual(name, "AsIs") || PdfNumbers.isEqual(name, SB_AS_IS)) { //$NON-NLS-1$
			name = AS_IS_TEXT;
			color = AS_IS_COLOR;
		} else if (PdfNumbers.isEqual(name, "Confidential") || PdfNumbers.isEqual(name, SB_CONFIDENTIAL)) { //$NON-NLS-1$
			name = CONFIDENTIAL_TEXT;
			color = CONFIDENTIAL_COLOR;
		} else if (PdfNumbers.isEqual(name, "Departmental") || PdfNumbers.isEqual(name, SB_DEPARTMENTAL)) { //$NON-NLS-1$
			name = DEPARTMENTAL_TEXT;
			color = DEPARTMENTAL_COLOR;
		} else if (PdfNumbers.isEqual(name, "Draft") || PdfNumbers.isEqual(name, SB_DRAFT)) { //$NON-NLS-1$
			name = DRAFT_TEXT;
			color = DRAFT_COLOR;
		} else if (PdfNumbers.isEqual(name, "Experimental") || PdfNumbers.isEqual(name, SB_EXPERIMENTAL)) { //$NON-NLS-1$
			name = EXPERIMENTAL_TEXT;
			color = EXPERIMENTAL_COLOR;
		} else if (PdfNumbers.isEqual(name, "Expired") || PdfNumbers.isEqual(name, SB_EXPIRED)) { //$NON-NLS-1$
			name = EXPIRED_TEXT;
			color = EXPIRED_COLOR;
		} else if (PdfNumbers.isEqual(name, "Final") || PdfNumbers.isEqual(name, SB_FINAL)) { //$NON-NLS-1$
			name = FINAL_TEXT;
			color = FINAL_COLOR;
		} else if (PdfNumbers.isEqual(name, "ForComment") || PdfNumbers.isEqual(name, SB_FOR_COMMENT)) { //$NON-NLS-1$
			name = FOR_COMMENT_TEXT;
			color = FOR_COMMENT_COLOR;
		} else if (PdfNumbers.isEqual(name, "ForPublicRelease") || PdfNumbers.isEqual(name, SB_FOR_PUBLIC_RELEASE)) { //$NON-NLS-1$
			name = FOR_PUBLIC_RELEASE_TEXT;
			color = FOR_PUBLIC_RELEASE_COLOR;
		} else if (PdfNumbers.isEqual(name, "NotApproved") || PdfNumbers.isEqual(name, SB_NOT_APPROVED)) { //$NON-NLS-1$
			name = NOT_APPROVED_TEXT;
			color = NOT_APPROVED_COLOR;
		} else if (PdfNumbers.isEqual(name, "NotForPublicRelease") //$NON-NLS-1$
				|| PdfNumbers.isEqual(name, SB_NOT_FOR_PUBLIC_RELEASE)) {
			name = NOT_FOR_PUBLIC_RELEASE_TEXT;
			color = NOT_FOR_PUBLIC_RELEASE_COLOR;
		} else if (PdfNumbers.isEqual(name, "Sold") || PdfNumbers.isEqual(name, SB_SOLD)) { //$NON-NLS-1$
			name = SOLD_TEXT;
			color = SOLD_COLOR;
		} else if (PdfNumbers.isEqual(name, "TopSecret") || PdfNumbers.isEqual(name, SB_TOP_SECRET)) { //$NON-NLS-1$
			name = TOP_SECRET_TEXT;
			color = TOP_SECRET_COLOR;
		}

		setStampText(name, color, showBounds);
	}

	@Override
	protected void parseFromDictionary(PDFDictionary annotDict, RenderContext rcontext, PatternResources resources,
			Destinations dests,  float pageHeight) throws PDFException {

		// The name and rotation are read first because applyStampPreset reads the name through
		// getStampName.
		if (annotDict.getValue("Name") != null)
			stampName = ((PDFName) annotDict.getValue("Name")).getName();

		rotation = PdfNumbers.getInt(annotDict.getValue("Rotate"));

		// Without an appearance stream, a stamp is drawn from its name's text and colour.
		if (annotDict.getValue("AP") == null)
			applyStampPreset(false);

		// The parent's parsing runs after the preset, so it receives the text and colour the
		// preset has just set.
		super.parseFromDictionary(annotDict, rcontext, resources, dests, pageHeight);
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/**
	 * Rehydrate the stamp using xfdf that includes the appearance
	 * 
	 * @param stampEl
	 * @param stampDict
	 */
	protected static void fillAnnotDict(XmlElement stampEl, PDFDictionary stampDict) throws PDFException {
		// Always marks the dictionary as a stamp, whether or not an appearance follows.
		stampDict.setValue("Subtype", new PDFName("Stamp"));

		String iconName = stampEl.getAttribute("icon");
		if (iconName != null)
			stampDict.setValue("Name", new PDFName(iconName));

		XmlElement appearanceEl = stampEl.getChild("appearance");

		if (appearanceEl != null && appearanceEl.getText() != null) {
			try {
				// The appearance is the base64 form of XFDF text produced by toXfdfElement.
				byte[] xfdf = Base64.decode(appearanceEl.getText(), Base64.DEFAULT);

				// Decoded with the platform's default charset, which matches the getBytes call in
				// toXfdfElement on the same platform.
				String appStr = new String(xfdf);
				XmlElement xfdfElement = new XmlElement();
				xfdfElement.parse(appStr);

				importXfdfElement(xfdfElement, stampDict);
			} catch (Exception e) {
				// Decoding, parsing and import errors of any kind are wrapped into one
				// PDFException, so the caller handles a single exception type.
				throw new PDFException("Exception in AnnotUtil.createAnnot parsing stamp appearance dictionary", e);
			}
		}
	}

	/**
	 * Builds one PDF object per element and attaches it to the container, then fills it from the
	 * element's children recursively. For example, a DICT element with KEY "AP" under the stamp
	 * dictionary becomes that dictionary's AP entry. Inside a dictionary, an element with an empty
	 * KEY is built but never attached.
	 */
	private static void importXfdfElement(XmlElement element, PDFContainer container) throws PDFException {
		PDFObject pdfObj;
		String key;

		if (PdfNumbers.isEmpty(element.getName())) {
			// Elements without a name are skipped.
			return;
		} else {
			pdfObj = createObjectFromElement(element);
			key = element.getAttribute("KEY");
		}

		if (pdfObj instanceof PDFContainer) {

			// Streams are attached through their own calls, setStreamValue and addStream, rather
			// than setValue and add.
			if (pdfObj instanceof PDFStream) {
				if (container instanceof PDFDictionary && !PdfNumbers.isEmpty(key))
					((PDFDictionary) container).setStreamValue(key, pdfObj);
				else if (container instanceof PDFArray)
					((PDFArray) container).addStream(pdfObj);
			} else {
				if (container instanceof PDFDictionary && !PdfNumbers.isEmpty(key))
					((PDFDictionary) container).setValue(key, pdfObj);
				else if (container instanceof PDFArray)
					((PDFArray) container).add(pdfObj);
			}

			// The object is attached before its children are imported, so nested objects fill the
			// instance already held by the parent. DATA children supply stream bytes rather than
			// nested objects.
			Vector children = element.getChildren();
			for (int i = 0; i < children.size(); i++) {
				XmlElement childEl = (XmlElement) children.get(i);
				if (!DATA_ELEMENT.equalsIgnoreCase(childEl.getName()))
					importXfdfElement(childEl, (PDFContainer) pdfObj);
				else
					importDataElement((PDFStream) pdfObj, childEl);
			}

		} else {

			if (container instanceof PDFArray)
				((PDFArray) container).add(pdfObj);
			else if (container instanceof PDFDictionary && !PdfNumbers.isEmpty(key))
				((PDFDictionary) container).setValue(key, pdfObj);
		}
	}

	private static void importDataElement(PDFStream stream, XmlElement element) throws PDFException {
		if (element.getText() == null)
			return;

		String mode = element.getAttribute(MODE_KEY);
		String encoding = element.getAttribute(ENCODING_KEY);

		// Only two pairs are read: raw bytes as hex, or filtered bytes as plain text. Any other
		// pair is logged and leaves the stream without data.
		if (RAW_MODE.equals(mode) && HEX_ENCODING.equals(encoding))
			stream.setRawData(hexToBytes(element.getText()));
		else if (FILTERED_MODE.equals(mode) && ASCII_ENCODING.equals(encoding))
			stream.setFilteredData(element.getText().getBytes());
		else
			DebugLog.log("XFDF import DATA element mode=" + mode + ", encoding=" + encoding + " not supported");
	}

	/**
	 * Element names are matched ignoring case, except STRING, which must match exactly. An unknown
	 * name is logged and gives null.
	 */
	private static PDFObject createObjectFromElement(XmlElement el) {
		if (DICT_TYPE.equalsIgnoreCase(el.getName()))
			return new PDFDictionary();
		else if (STREAM_TYPE.equalsIgnoreCase(el.getName()))
			return new PDFStream();
		else if (ARRAY_TYPE.equalsIgnoreCase(el.getName()))
			return new PDFArray();
		else if (NAME_TYPE.equalsIgnoreCase(el.getName()))
			return new PDFName(el.getAttribute(VALUE_KEY));
		else if (INT_TYPE.equalsIgnoreCase(el.getName()))
			return new PDFNumber(el.getIntAttribute(VALUE_KEY));
		else if (FIXED_TYPE.equalsIgnoreCase(el.getName()))
			return new PDFReal(el.getNumberAttribute(VALUE_KEY));
		else if (BOOL_TYPE.equalsIgnoreCase(el.getName()))
			return new PDFBoolean(el.getBooleanAttribute(VALUE_KEY, "true", "false", true)); // $NON-NLS-3$
		else if (STRING_TYPE.equals(el.getName()))
			return new PDFString(el.getAttribute(NAME_TYPE));

		DebugLog.log("No PDFObject for XFDF element " + el.getName());

		return null;
	}

	/**
	 * Strips CR and LF and then reads pairs of digits, high nibble first: "4A" gives 4 * 16 + 10 =
	 * 74. After stripping, the digit count must be even; an odd count makes charAt(i + 1) throw.
	 */
	private static byte[] hexToBytes(String s) {
		s = s.replaceAll("\r", "");
		s = s.replaceAll("\n", "");
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	@Override
	protected XmlElement toXfdfElement() throws PDFException {

		XmlElement element = new XmlElement("stamp");

		if (dictionary != null) {
			PDFObject appearance = dictionary.getValue("AP");
			if (appearance != null) {
				// Only the AP entry is exported, as its XFDF text in base64. Base64.DEFAULT breaks
				// the output into lines, and Base64.decode in fillAnnotDict accepts those breaks.
				byte[] xfdf = appearance.toXfdf("AP").toString().getBytes();
				String appearanceEncoded = Base64.encodeToString(xfdf, Base64.DEFAULT);
				XmlElement appearanceElement = new XmlElement("appearance");
				appearanceElement.setText(appearanceEncoded);
				element.addChild(appearanceElement);
			}
		}

		return element;
	}

	/**
	 * True only for stamps built from an image path; a stamp that holds just a bitmap returns
	 * false.
	 */
	public boolean hasImage() {
		return imagePath != null;
	}
}
