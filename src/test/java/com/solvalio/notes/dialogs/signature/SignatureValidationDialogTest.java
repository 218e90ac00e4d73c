/*
 * Tests signature checking and the dialog that reports it, using PDFs that SignedPdf builds. Each
 * file is parsed with PDFDocument, and its first form field is handed to
 * SignatureValidationDialog, which is shown under Robolectric. The icon is rasterised and searched
 * for one of three colours, and the dialog text is read from the first TextView under the content
 * view. The cases vary the certificate period, the signing key, the CRL, the root certificate and
 * the file bytes, and some check SignatureValidity directly without a dialog.
 */
package com.solvalio.notes.dialogs.signature;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvalio.android.pdf.SignatureValidity;
import com.solvalio.android.pdf.f.ByteRange;
import com.solvalio.android.pdf.f.PkcsSignatureVerifier;
import com.solvalio.android.pdf.form.impl.SignatureFieldImpl;
import com.solvalio.android.pdfProcess.PDFDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import static com.solvalio.notes.dialogs.signature.SignedPdf.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureValidationDialogTest {
    /**
     * iconColor compares pixels to these exact values, so each icon must draw with one of these
     * colours.
     */
    private static final int TICK = Color.rgb(0, 255, 0), CROSS = Color.rgb(255, 0, 0), QUESTION = Color.BLUE;

    /** The document's signature field. */
    private static SignatureFieldImpl field(byte[] pdf) throws Exception {
        // Files from SignedPdf hold a single field, the signature field, so index 0 is that field.
        return (SignatureFieldImpl) new PDFDocument(new ByteArrayInputStream(pdf), null).getAcroForm().getFields().get(0);
    }

    private static SignatureValidationDialog show(byte[] pdf) throws Exception {
        // The dialog is shown so that its views exist before the lookups.
        SignatureValidationDialog dialog = new SignatureValidationDialog(RuntimeEnvironment.getApplication(), field(pdf));
        dialog.show();
        return dialog;
    }

    /** The colour the validity icon draws with: the tick's, the cross's or the question mark's. */
    private static int iconColor(Dialog dialog) {
        // The icon view is found by the platform id name "left_icon", resolved at runtime.
        ImageView icon = dialog.findViewById(dialog.getContext().getResources().getIdentifier("left_icon", "id", "android"));
        Drawable drawable = icon.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        // The three colours are searched in order, tick, cross and question mark, and the first
        // one found in any pixel wins. The method returns 0 if none of them is found.
        for (int color : new int[] { TICK, CROSS, QUESTION }) {
            for (int x = 0; x < 60; x++)
                for (int y = 0; y < 60; y++)
                    if (bitmap.getPixel(x, y) == color)
                        return color;
        }
        return 0;
    }

    /**
     * Depth-first: the view itself is checked before its children, and the first match is
     * returned, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        // The instanceof test stops the loop at once for views that are not groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private static String text(Dialog dialog) {
        return find(dialog.getWindow().getDecorView().findViewById(android.R.id.content), TextView.class).getText().toString();
    }

    @Test
    public void signedDocumentShowsTickSignerAndCertificate() throws Exception {
        // The signer certificate runs from a day before now to a day after, so it is valid when
        // checked.
        SignedPdf signed = new SignedPdf(-DAY, DAY);
        SignatureValidationDialog dialog = show(signed.build());

        assertEquals(TICK, iconColor(dialog));
        String text = text(dialog);
        // 1704161045000 ms is the instant written in /M, D:20240102030405+01'00'. It is formatted
        // in the default locale with a medium date and a long time.
        assertTrue(text, text.startsWith("The signature is valid.\n\nSigner:\tAnn Signer\nDate:\t"
                + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(new Date(1704161045000L))));
        assertTrue(text, text.endsWith("Reason:\tApproved\nLocation:\tBerlin"));

        // The dialog's first Button opens the certificate details, and the shadow gives the latest
        // dialog shown.
        find(dialog.getWindow().getDecorView(), Button.class).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof CertificateDialog);
        // The subject is expected as O then CN, the reverse of the order in which SignedPdf writes
        // the name.
        assertTrue(text(details), text(details).startsWith("Subject:\tO=Test,CN=Ann Signer\nIssuer:\tCN=Test Root\n"));
    }

    @Test
    public void missingSigningDateShowsNotAvailable() throws Exception {
        byte[] pdf = new SignedPdf(-DAY, DAY).build();
        // ISO-8859-1 maps each byte to one char, so string indices are byte offsets. The + 1
        // selects the M of "/M (D:", turning the key into /X, so the date is no longer found.
        pdf[new String(pdf, "ISO-8859-1").indexOf("/M (D:") + 1] = 'X';
        String text = text(show(pdf));
        assertTrue(text, text.contains("\nDate:\t<not available>\nReason:\tApproved\n"));
    }

    @Test
    public void changedByteShowsCrossAndAppendedBytesAreReported() throws Exception {
        SignedPdf signed = new SignedPdf(-DAY, DAY);
        byte[] pdf = signed.build();
        // The third-last byte lies in the signed range after /Contents. Flipping one bit there
        // breaks the digest.
        pdf[pdf.length - 3] ^= 1;
        SignatureValidationDialog dialog = show(pdf);
        assertEquals(CROSS, iconColor(dialog));
        assertTrue(text(dialog).startsWith("The signature is not valid.\n\n"));

        // The bit is restored before the next check, so the file verifies again. Ten zero bytes
        // are then appended beyond the ByteRange.
        pdf[pdf.length - 3] ^= 1;
        String appended = text(show(Arrays.copyOf(pdf, pdf.length + 10)));
        assertTrue(appended, appended.startsWith("The signature is valid.\nThe document was changed after it was signed.\n\n"));
    }

    @Test
    public void revokedSignerShowsQuestionMark() throws Exception {
        // The CRL lists the signer's serial as revoked, and the result is the question mark rather
        // than the cross.
        SignedPdf signed = new SignedPdf(-DAY, DAY).withCrl(true);
        SignatureValidationDialog dialog = show(signed.build());
        assertEquals(QUESTION, iconColor(dialog));
        assertTrue(text(dialog), text(dialog).contains("Certificate has been revoked"));
    }

    /**
     * Drives PkcsSignatureVerifier by hand over the two ranges around /Contents. The signature is
     * zero-padded to 4000 bytes, the size that 8000 hex digits hold. verifySignature is called
     * before the digest is fed.
     */
    @Test
    public void signatureVariantsVerify() throws Exception {
        SignedPdf signed = new SignedPdf(-DAY, DAY);
        byte[] pdf = signed.build();
        Vector<ByteRange> ranges = new Vector<ByteRange>(Arrays.asList(new ByteRange(0, signed.contentsStart),
                new ByteRange(signed.contentsEnd, pdf.length - signed.contentsEnd)));
        PkcsSignatureVerifier verifier = new PkcsSignatureVerifier(Arrays.copyOf(signed.p7, 4000), ranges);
        verifier.verifySignature();
        // chunks that end inside and across the ranges
        for (int pos = 0; pos < pdf.length; pos += 7)
            verifier.updateDigest(Arrays.copyOfRange(pdf, pos, pos + 7), pos, Math.min(7, pdf.length - pos));
        // The file is fed in 7-byte chunks with their offsets, and some chunks straddle the range
        // edges. The last chunk's length is clipped to the bytes that remain.
        assertTrue(verifier.finishVerification().isAllValid());

        SignedPdf direct = new SignedPdf(-DAY, DAY);
        direct.direct = true;
        // A direct signature has no signed attributes.
        assertTrue(field(direct.build()).getSignatureValidity().isAllValid());
        // A CRL that does not list the signer still leaves the signature valid.
        assertTrue(field(new SignedPdf(-DAY, DAY).withCrl(false).build()).getSignatureValidity().isAllValid());
    }

    @Test
    public void unverifiableChainsLeaveTheValidityUnknown() throws Exception {
        SignedPdf noRoot = new SignedPdf(-DAY, DAY);
        noRoot.withRoot = false;
        // One certificate expired a day ago, and the other chain lacks the root certificate. Both
        // must give neither valid nor not valid.
        for (SignedPdf signed : new SignedPdf[] { new SignedPdf(-3 * DAY, -DAY), noRoot }) {
            SignatureValidity validity = field(signed.build()).getSignatureValidity();
            assertFalse(validity.getValidityText(), validity.isAllValid() || validity.isNotValid());
        }
    }

    @Test
    public void brokenSignaturesAreNotValid() throws Exception {
        SignedPdf otherKey = new SignedPdf(-DAY, DAY);
        // The certificate was made in the constructor for the old public key. Signing with a new
        // key pair no longer matches it.
        otherKey.signerKeys = SignedPdf.keys();
        assertTrue(field(otherKey.build()).getSignatureValidity().isNotValid());

        SignedPdf signed = new SignedPdf(-DAY, DAY);
        byte[] pdf = signed.build();
        // Zeroing the first eight hex digits after the opening < destroys the start of the PKCS#7
        // data.
        Arrays.fill(pdf, signed.contentsStart + 1, signed.contentsStart + 9, (byte) '0');
        assertTrue(field(pdf).getSignatureValidity().isNotValid());
        // no PKCS#7, so no certificate to show
        find(show(pdf).getWindow().getDecorView(), Button.class).performClick();
        // With no parsable PKCS#7 the certificate dialog has only this message.
        assertEquals("There is no certificate.", text(ShadowDialog.getLatestDialog()));
    }
}
