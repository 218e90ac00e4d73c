package com.solvalio.android.pdf.annotations.stamp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.codec.PropertyMap;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Callout;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFName;
import com.solvalio.android.pdf.objects.PDFReal;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFPaint;
import com.solvalio.android.pdfProcess.PDFPath;
import com.solvalio.android.pdfProcess.content.ActionContext;
import com.solvalio.android.pdfProcess.content.FormAction;
import com.solvalio.android.pdfViewer.resources.PatternResources;
import com.solvalio.android.pdfViewer.resources.RenderContext;

/**
 * FreeTextCallout annotation class.
 */
public class CalloutAnnotation extends DrawnMarkupAnnotation implements Callout{
	 /**
     * int representing the annotation's head ending style
     */
    private int headEnding = 4;

    /**
     * int representing the annotation's tail ending style
     */
    private int tailEnding;

    /**
     * Reference to a text box for this annotation.
     */
    private RectF textBounds;

    /**
     * Float array relative to the end points of the line.
     */
    private float[] linePoints = new float[0];

    /**
     * Length of the line leader.
     */
    private float leaderLength = 10;

    /**
     * Controls the size of the line endings.
     */
    private double arrowScale = 10;

    /**
     * Constructor.
     * @param pageHeight
     */
    public CalloutAnnotation(float pageHeight){
        super(pageHeight);

        initDefaults();
    }

    public CalloutAnnotation(String annotationType){
        super(annotationType);

        initDefaults();
    }

    private Path buildPolyline(float startX, float startY, float midX, float midY, float endX, float endY){
        Path polyLine = new Path();

        polyLine.moveTo(startX, startY);
        polyLine.lineTo(midX, midY);
        polyLine.lineTo(endX, endY);

        return polyLine;
    }

    private void updateTextBounds(float[] insets){
        float left = insets[0];
        float top = insets[1];
        // Width is what remains of the bounds after the left and right gaps. For example, width
        // 200 with gaps 20 and 30 gives 150.
        float width = bounds.width() - insets[2] - left;
        if (width > bounds.width()) width = bounds.width();
        float height = bounds.height() - insets[3] - top;
        if (height > bounds.height()) height = bounds.height();

        textBounds = new RectF(left, top, left + width, top + height);
    }

    private Path buildLine(float x, float y, float x2, float y2){
        Path retPath = new Path();

        retPath.moveTo(x, y);
        retPath.lineTo(x2, y2);

        return retPath;
    }

    /**
     * Builds a path of the text box bounds, optionally together with the
     * callout line and its arrowheads.
     *  
     * @param withLine whether to add the callout line and arrowheads
     * @return the built path
     */
    private Path buildPath(boolean withLine){
        Path pathToBuild = new Path();
        
        // The text box rectangle is always in the path. With withLine false, the path holds only
        // the box.
        pathToBuild.addRect(getBoundsOrDefault(), Path.Direction.CW);

        if (withLine){
            float startX = 0;
            float endX = 0;
            float startY = 0;
            float endY = 0;

            //Create the line array.
            if (linePoints != null && linePoints.length == 4){
                startX = linePoints[0];
                startY = linePoints[1];
                endX = linePoints[2];
                endY = linePoints[3];

                Path line = buildLine(startX, startY, endX, endY);
                if (line != null)
                    pathToBuild.addPath(line);
            } else if (linePoints != null && linePoints.length == 6){
                startX = linePoints[0];
                startY = linePoints[1];
                endX = linePoints[2];
                endY = linePoints[3];
                
                Path polyline = buildPolyline(startX, startY, endX, endY, linePoints[4], linePoints[5]);
                if (polyline != null)
                    pathToBuild.addPath(polyline);
            }
            
            // Arrowheads follow the first segment of the line.
            if (headEnding != 0 || tailEnding != 0){
                // If linePoints has neither 4 nor 6 values, the arrowheads are built from the
                // origin (0,0).
                Path[] arrowHeads = buildArrowheads(headEnding, tailEnding, startX, endX, startY, endY);
                
                if (arrowHeads[0] != null){
                    pathToBuild.addPath(arrowHeads[0]);
                }

                if (arrowHeads[1] != null){
                    pathToBuild.addPath(arrowHeads[1]);
                }
            }
        }

        return pathToBuild;
    }

    private void renderPdf(FormAction content, ActionContext context){
    	PDFPaint paint = new PDFPaint();
        paint.setStrokeWidth(getBorderWidth());
        paint.setStrokeColor(getBorderColor());
        paint.setStyle(PDFPaint.Style.STROKE);
        
        PDFPath pdfPath = new PDFPath(getRectangle().height());
        float startX = 0;
        float endX = 0;
        float startY = 0;
        float endY = 0;

        //Create the line array.
        if (linePoints != null && linePoints.length == 4){
            startX = linePoints[0];
            startY = linePoints[1];
            endX = linePoints[2];
            endY = linePoints[3];

            pdfPath.addLine(startX, startY, endX, endY);
        } else if (linePoints != null && linePoints.length == 6){
            startX = linePoints[0];
            startY = linePoints[1];
            endX = linePoints[2];
            endY = linePoints[3];

            pdfPath.addLine(startX, startY, endX, endY);
            // A six-value line is written as two segments that meet at the middle point.
            pdfPath.addLine(endX, endY, linePoints[4], linePoints[5]);
        }

        if (headEnding != 0 || tailEnding != 0){
            drawArrowheads(headEnding, tailEnding, startX, 
            		endX, startY, endY, pdfPath);
        }
        
        content.drawPath(pdfPath.getBytes(), paint);
    }

    private void drawOnCanvas(Canvas canvas){
        Paint pageLinePaint = new Paint();

        pageLinePaint.setStrokeWidth(getBorderWidth());
        pageLinePaint.setColor(getBorderColor());
        pageLinePaint.setStyle(Paint.Style.STROKE);
        pageLinePaint.setAntiAlias(true);

        // callout line with its arrowheads
        Path pageLine = new Path();
        float startX = 0;
        float endX = 0;
        float startY = 0;
        float endY = 0;

        //Create the line array.
        if (linePoints != null && linePoints.length == 4){
            startX = linePoints[0];
            startY = linePoints[1];
            endX = linePoints[2];
            endY = linePoints[3];

            Path line = buildLine(startX, startY, endX, endY);
            if (line != null)
                pageLine.addPath(line);
        } else if (linePoints != null && linePoints.length == 6){
            startX = linePoints[0];
            startY = linePoints[1];
            endX = linePoints[2];
            endY = linePoints[3];
            
            Path polyline = buildPolyline(startX, startY, endX, endY, linePoints[4], linePoints[5]);
            if (polyline != null)
                pageLine.addPath(polyline);
        }

        if (headEnding != 0 || tailEnding != 0){
            Path[] polyArrows = buildArrowheads(headEnding, tailEnding, startX, endX, startY, endY);
            
            if (polyArrows[0] != null)
            	pageLine.addPath(polyArrows[0]);

            if (polyArrows[1] != null){
                pageLine.addPath(polyArrows[1]);
            }
        }
        
        canvas.drawPath(pageLine, pageLinePaint);
    }

    private void initDefaults(){
        // Runs from both constructors, so every instance starts with this intent and an LE entry.
        setIntent("FreeTextCallout");
        dictionary.put("LE", new PDFName("OpenArrow"));
    }

    private void offsetToBounds(){
        RectF clientBounds = new RectF();

        // Takes the extent of the text box, the callout line and the arrowheads together, so the
        // annotation bounds grow to cover whichever sticks out furthest.
        Path pathToBuild = buildPath(true);
        pathToBuild.computeBounds(clientBounds, true);

        //Reset the bounds and linePoints.
        setBounds(bounds.left + clientBounds.left, bounds.top + clientBounds.top, clientBounds.width(), clientBounds.height());

        //Offset the line points
        for (int index = 0; index < linePoints.length; index++){
            // The array is read as x,y pairs; both parts of a pair move by the same offset so each
            // point keeps its page position while the origin moves. For example, clientBounds.left
            // of -5 moves every x right by 5.
            linePoints[index] = linePoints[index] - clientBounds.left;
            linePoints[index + 1] = linePoints[index + 1] - clientBounds.top;
            index++;
        }

        //Now offset the textbounds.
        if (textBounds == null) return;
        float tbLeft = textBounds.left - clientBounds.left;
        float tbTop = textBounds.top - clientBounds.top;
        textBounds.set(tbLeft, tbTop, tbLeft + textBounds.width(), tbTop + textBounds.height());
    }

    private double[] computeInsets(){
        double[] insets = new double[]{0,0,0,0};
        if (textBounds != null){
            insets[0] = textBounds.left;
            insets[1] = textBounds.top;
            // RD holds the left, top, right and bottom gaps. For example, with bounds 200 by 100
            // and a text box at left 20, top 10, sized 150 by 60, the insets are 20, 10, 30, 30.
            insets[2] = bounds.width() - textBounds.width() - textBounds.left;
            insets[3] = bounds.height() - textBounds.height() - textBounds.top;
        }

        return insets;
    }

    /**
     * @param borderWidth the borderWidth to set
     */
    @Override
    public void setBorderWidth(float borderWidth){
        super.setBorderWidth(borderWidth);
        // Rewrites CL and RD, but the bounds are not recomputed.
        syncDictionary();
    }
    
	/**
	 * Writes the last point of the line, at indices 2-3 for four values or 4-5 for six. This is
	 * the same point that getEndPoint returns. With any other length nothing changes.
	 */
	public void setEndPoint(PointF point){
		if (linePoints != null){
			if (linePoints.length == 4){
				linePoints[2] = point.x;
	            linePoints[3] = point.y;
			} else if (linePoints.length == 6){
				linePoints[4] = point.x;
	            linePoints[5] = point.y;
			}
		}
	}
	
    /**
     * Sets the text box bounds.
     * @param textBounds Bounds.
     */
    public void setTextBounds(RectF textBounds){
        this.textBounds = textBounds;
        offsetToBounds(); //Offset the bounds for the annotation.
        syncDictionary();
    }
    
    
    /**
     * Draw
     */
    @Override
    public void draw(FormAction content, ActionContext context){
        super.draw(content, context);
        renderPdf(content, context);
    }
	
    /**
     * Sets the line points and bounds.
     * @param linePoints Screen relative points of a line.
     */
    public void setLinePoints(float[] linePoints){
        // The array is kept, not copied, and offsetToBounds then shifts its values in place, so
        // the caller's array changes too.
        this.linePoints = linePoints;

        offsetToBounds();
        syncDictionary();
    }

    /**
     * Sets the line points and bounds.
     * @param linePoints Screen relative points of a line.
     * @param textBounds Bounds for the FreeText annotation.
     */
    public void setLinePointsAndBounds(float[] linePoints, RectF textBounds){
        this.textBounds = textBounds;
        this.linePoints = linePoints;

        offsetToBounds(); //Offset the bounds for the annotation.
        syncDictionary();
    }

    @Override
    protected void parseFromDictionary(PDFDictionary annotationDictionary, RenderContext renderContext, PatternResources patternResources, Destinations namedDestinations, float pageHeight) throws PDFException {
        //Line ending style of the line.
        PDFObject lineEnds = annotationDictionary.get("LE");
        if (lineEnds instanceof PDFName){
            // A single name sets only the head ending. The tail ending keeps its current value.
            headEnding = parseEnding((PDFName)lineEnds);
        } else if (lineEnds instanceof PDFArray){
            int[] endings = parseEndingArray((PDFArray)lineEnds);
            // In the array form, element 0 is the tail ending and element 1 is the head ending.
            tailEnding = endings[0];
            headEnding = endings[1];
        }

        PDFObject pdrect = dictionary.get("RD");
        if (pdrect instanceof PDFArray){
            PDFArray frame = (PDFArray)pdrect;
            if (frame.size() >= 4){
                float[] rd = new float[frame.size()];
                rd[0] = (float)frame.get(0).doubleValue();
                rd[1] = (float)frame.get(1).doubleValue();
                rd[2] = (float)frame.get(2).doubleValue();
                rd[3] = (float)frame.get(3).doubleValue();
                updateTextBounds(rd);
            }
        }

        PDFObject calloutLine = dictionary.get("CL");//Callout Line
        if (calloutLine instanceof PDFArray){
            PDFArray lineArray = (PDFArray)calloutLine;
            linePoints = new float[lineArray.size()];
            for (int idx = 0; idx < lineArray.size(); idx++){
                if (idx % 2 == 1){//Y Point
                    double pdfY = lineArray.get(idx).doubleValue();
                    // Flips PDF y into annotation-relative y. For example, page height 792, PDF y
                    // 700 and bounds.top 50 give 42; createLinePointArray turns 42 back into 700.
                    linePoints[idx] = (float)(this.pageHeight - pdfY - bounds.top);
                } else {//X Point
                    double pdfX = lineArray.get(idx).doubleValue();
                    linePoints[idx] = (float)(pdfX - bounds.left);
                }
            }
        }

        // Runs after LE, RD and CL are read. Those conversions use bounds as they stand before the
        // superclass parse.
        super.parseFromDictionary(annotationDictionary, renderContext, patternResources, namedDestinations, pageHeight);
    }

    @Override
    protected PropertyMap buildProperties() throws PDFException {
        PropertyMap propMap = super.buildProperties();

        PDFArray callout = (PDFArray)dictionary.get("CL");
        StringBuffer calloutPts = new StringBuffer();
        for (int index = 0; callout != null && index < callout.size(); index++){
            calloutPts.append(AnnotationFormats.numberFormat.format(callout.get(index).doubleValue()) + ",");
        }

        // Drops the trailing comma, so "10,20,30,40," becomes "10,20,30,40". A missing or empty CL
        // gives no callout property.
        if (calloutPts.length() > 0){
            calloutPts.deleteCharAt(calloutPts.length() - 1);
            propMap.put("callout", calloutPts.toString());
        }

        PDFObject headArrow = dictionary.get("LE");
        if (headArrow != null)
            propMap.put("head", headArrow);

        return propMap;
    }


	@Override
	public Picture getDrawingPicture() {
		// The picture is recorded once and reused until picture is reset to null. The line is
		// drawn last so it sits on top of the fill and the text.
		if (picture == null){
            picture = new Picture();
            Canvas can = picture.beginRecording((int)getRectangle().width(), (int)getRectangle().height());
            drawFill(can);
            drawText(can);
            drawOnCanvas(can);
            picture.endRecording();
        }
		
		return picture;
	}

	@Override
	RectF getDefaultBounds() {
		return textBounds != null ? textBounds : super.getDefaultBounds();
	}
	
    /**
     * Pair of scaled line end points.
     * @return float[]
     */
    public float[] getLinePoints(){
        // Returns the internal array. Any change to it changes this annotation.
        return linePoints;
    }
	

	@Override
	public String getTypeName() {
		return "Callout";
	}

	public void syncDictionary() {
        // Does nothing until a dictionary exists. Otherwise it replaces CL and RD from the current
        // line points and insets.
        if (dictionary == null) return;

        dictionary.put("CL", createLinePointArray());

        //Text box insets
        PDFArray insetRect = new PDFArray();

        double[] insets = computeInsets();
        for (int index = 0; index < insets.length; index++){
            insetRect.add(new PDFReal(insets[index]));
        }
        dictionary.put("RD", insetRect); //Set the inset.
	}
	
    /**
     * Returns the Bounds or the default bouds.
     * @return RectF.
     */
    public RectF getBoundsOrDefault(){
        return textBounds != null ? textBounds : getDefaultBounds();
    }
    
    /**
     * Returns the text bounds offset by the annotation bounds, or null.
     * @return RectF.
     */
    public RectF getScreenBounds(){
        RectF screenBounds = null;

        if (textBounds != null){
            // Coordinates are truncated to int. For example, 12.7 becomes 12.
            int left = (int)(textBounds.left + bounds.left);
            int top = (int)(textBounds.top + bounds.top);
            int width = (int)textBounds.width();
            int height = (int)textBounds.height();
            screenBounds = new RectF(left, top, left + width, top + height);
        }

        return screenBounds;
    }

    /**
     * @return the arrowScale
     */
    public double getArrowScale(){
        // Never returns less than 10, whatever arrowScale holds.
        return arrowScale > 10 ? arrowScale : 10;
    }

    public PointF getEndPoint(){
        PointF end = null;

        // With four values the second point is returned. With six values the third point is
        // returned.
        if (linePoints != null && linePoints.length == 4){
            end = new PointF(linePoints[2], linePoints[3]);
        } else if (linePoints != null && linePoints.length == 6){
            end = new PointF(linePoints[4], linePoints[5]);
        }

        return end;
    }

    public PointF getKneePoint(){
        PointF knee = null;

        // Only a six-value line has this point. It is the middle vertex, at indices 2-3.
        if (linePoints != null && linePoints.length == 6){
            knee = new PointF(linePoints[2], linePoints[3]);
        }

        return knee;
    }

    /**
     * Returns the number of text lines of the FreeTextCallout
     * @return int
     */
    public int getTextLineCount(){
        return parseContents(getContents()).size();
    }

    /** {@inheritDoc}*/
    @Override
    public void setBorderStyle(char borderStyle){
        super.setBorderStyle(borderStyle);

        // offsetToBounds only runs here when a text box exists.
        if (textBounds != null){
            //Offset the Callout Widget to the bounds.
            offsetToBounds();
        }
    }

    /** {@inheritDoc}*/
    @Override
    public void shiftRectangle(float xDelta, float yDelta){
        super.shiftRectangle(xDelta, yDelta);
    }

    public PDFArray createLinePointArray(){
        PDFArray lineArray = new PDFArray();
        for (int index = 0; index < linePoints.length; index++){
            if (index % 2 == 1){ //yPoint
                // This is the inverse of the conversion in parseFromDictionary: 792 - 42 - 50
                // gives back 700. It uses the current bounds, so it has to run after any
                // offsetToBounds.
                lineArray.add(new PDFReal(pageHeight - linePoints[index] - bounds.top));
            } else {//xPoint
                lineArray.add(new PDFReal(linePoints[index] + bounds.left));
            }
        }

        return lineArray;
    }

    /**
     * @return the leaderLength
     */
    public float getLeaderLength(){
        // Never returns less than 10, whatever leaderLength holds.
        return leaderLength > 10 ? leaderLength : 10;
    }
}
