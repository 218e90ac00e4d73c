/*
 * Shows a dialog that reports a signature field's validation state. The title bar gets a drawn
 * icon chosen from the field's SignatureValidity. The body lists the validity text, signer, date,
 * reason and location, and a button below it opens a CertificateDialog for the signing
 * certificate. The constructor requests the left-icon window feature before it sets the content
 * view, and only then installs the icon drawable.
 */
package com.solvalio.notes.dialogs.signature;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvalio.android.resources.Messages;
import com.solvalio.android.pdf.SignatureValidity;
import com.solvalio.android.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.viewer.util.ViewerUtils;

import java.text.DateFormat;

public class SignatureValidationDialog extends Dialog {

	/**
	 * Picks one of three looks: a green check when all is valid, a red cross when not valid, and a
	 * blue question mark otherwise. The constructor sets up the paint and draw() tests the same
	 * state in the same order, so each look gets its matching paint.
	 */
	private class ValidityIcon extends Drawable {
		private Paint paint;
		private float density = 1.0f;
		private SignatureValidity validity;

		public ValidityIcon(SignatureValidity v) {
			// Stroke width and text size are scaled by the screen density, so density 2 gives a 6
			// px stroke. The line coordinates in draw() stay fixed pixel values.
			density = getContext().getResources().getDisplayMetrics().density;
			validity = v;

			paint = new Paint();

			if (v.isAllValid()) {
				paint.setColor(Color.rgb(0, 255, 0));
				paint.setStrokeWidth(3 * density);
			} else if (v.isNotValid()) {
				paint.setColor(Color.rgb(255, 0, 0));
				paint.setStrokeWidth(3 * density);
			} else {
				paint.setColor(Color.rgb(0, 0, 255));
				paint.setTextSize(25 * density);
				paint.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.SANS_SERIF, android.graphics.Typeface.BOLD));
				paint.setAntiAlias(true);
				paint.setSubpixelText(true);
			} 
		}

		@Override
		public void draw(Canvas canvas) {
			if (validity.isAllValid()) {
				// The two check-mark segments meet at (18,41) inside a 50 by 50 area.
				canvas.drawLine(0, 30, 18, 41, paint);
				canvas.drawLine(18, 41, 50, 6, paint);
			} else if (validity.isNotValid()) {
				paint.setColor(Color.rgb(255, 0, 0));
				canvas.drawLine(0, 0, 50, 50, paint);
				canvas.drawLine(0, 50, 50, 0, paint);
			} else {
				Rect bounds = new Rect();
				String qString = "?";
				// The glyph is measured so that its baseline at bounds.height() + 2 keeps its top
				// inside the icon. A glyph 18 px high is drawn with its baseline at y = 20.
				paint.getTextBounds(qString, 0, qString.length(), bounds);

				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(qString, 1, bounds.height() + 2, paint);

				// Draws the same glyph a second time as an outline in the same blue.
				paint.setColor(Color.BLUE);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawText(qString, 1, bounds.height() + 2, paint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			// Opacity is reported as unknown, and calls to setAlpha and setColorFilter have no
			// effect.
			return PixelFormat.UNKNOWN;
		}
	}

	public SignatureValidationDialog(Context ctx, final SignatureFieldImpl sigField) {
		super(ctx);

		setCanceledOnTouchOutside(true);
		
		// Android only accepts window features requested before setContentView, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		
		setTitle(Messages.getString("SignatureValidationStatus"));

		setContentView(
				buildActionLayout(sigField)
		);
		
		setFeatureDrawable(Window.FEATURE_LEFT_ICON, new ValidityIcon(sigField.getSignatureValidity()));
	}

	private TextView buildDetailsView(SignatureFieldImpl sigField) {
		int pad = ViewerUtils.dipToPixels(5, getContext());

		StringBuffer dateString;
		StringBuffer details = new StringBuffer(sigField.getSignatureValidity().getValidityText())
		.append ("\n\n")
		.append(Messages.getString("Signer"))
		.append(":\t")
		.append(sigField.getSignName())
		.append("\n");
		
		
		// The date uses the default locale with a medium date style and a long time style. A
		// missing date shows the same not-available marker as the other fields.
		if (sigField.getSignDateTime() != null) {
			dateString = new StringBuffer(Messages.getString("Date"))
			.append(":\t")
			.append(
					DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG)
					.format(sigField.getSignDateTime()));
			dateString.append("\n");
		} else {
			dateString = new StringBuffer(Messages.getString("Date")).append(":\t").append(valueOrNotAvailable(null)).append("\n");
		}
				
		details = details.append(dateString)
		.append(Messages.getString("Reason"))
		.append(":\t")
		.append(valueOrNotAvailable(sigField.getSignReason()))
		.append("\n")
		.append(Messages.getString("Location"))
		.append(":\t")
		.append(valueOrNotAvailable(sigField.getSignLocation()));
		
		
		TextView view = new TextView(getContext());
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setPadding(pad, pad, pad, pad);
		view.setText(details.toString());
		view.setTextColor(Color.LTGRAY);

		return view;
	}

	private String valueOrNotAvailable(String value) {
		// A null value becomes the localized not-available text in angle brackets. An empty string
		// is passed through unchanged.
		return value == null ? "<" + Messages.getString("NotAvailable") + ">" : value;
	}

	private View buildActionLayout(final SignatureFieldImpl sigField) {
		Button certDetailsButton = new Button(getContext());
		certDetailsButton.setText(Messages.getString("CertificateDetails"));
		certDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The certificate is fetched only when the button is pressed, not when the dialog
				// is built.
				new CertificateDialog(getContext(), sigField.getSignatureInfo().getCertificate()).show();
			}
		});
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.setMargins(0, ViewerUtils.dipToPixels(5, getContext()), 0, 0);
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
		certDetailsButton.setLayoutParams(buttonParams);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		layout.setOrientation(LinearLayout.VERTICAL);

		// The details come first, with the button centred below them with a 5 dip top margin.
		layout.addView(buildDetailsView(sigField));

		layout.addView(certDetailsButton);

		return layout;
	}
}
