/*
 * Builds a dialog that shows one certificate as a single block of text, or a no-certificate
 * message when the certificate is null. Touching outside the dialog closes it.
 */
package com.solvalio.notes.dialogs.signature;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.solvalio.android.resources.Messages;
import com.solvalio.viewer.util.ViewerUtils;

import java.security.cert.X509Certificate;
import java.text.DateFormat;

/**
 * Shows a certificate's subject, issuer and validity period, or that there is no certificate.
 */
public class CertificateDialog extends Dialog {

	public CertificateDialog(Context ctx, X509Certificate cert) {
		super(ctx);
		setCanceledOnTouchOutside(true);
		setTitle(Messages.getString("CertificateDetails"));

		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG);
		// Converts 5 density-independent pixels to pixels for this screen, so the padding looks
		// the same on any density.
		int pad = ViewerUtils.dipToPixels(5, ctx);
		TextView view = new TextView(ctx);
		view.setPadding(pad, pad, pad, pad);
		view.setTextColor(Color.LTGRAY);
		// Each line is a localized label, a tab and the value. Subject and issuer are shown in
		// their distinguished-name string form, and the validity dates use the medium-date,
		// long-time format.
		view.setText(cert == null ? Messages.getString("NoCertificate") : Messages.getString("Subject") + ":\t" + cert.getSubjectX500Principal().getName() + "\n"
				+ Messages.getString("Issuer") + ":\t" + cert.getIssuerX500Principal().getName() + "\n"
				+ Messages.getString("ValidFrom") + ":\t" + format.format(cert.getNotBefore()) + "\n"
				+ Messages.getString("ValidTo") + ":\t" + format.format(cert.getNotAfter()));
		setContentView(view);
	}
}
