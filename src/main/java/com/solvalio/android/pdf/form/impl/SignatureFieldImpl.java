/*
 * Reads a signature field's signature dictionary and checks it. getSignatureValidity builds a
 * PkcsSignatureVerifier from /Contents and the /ByteRange pairs, streams the document content
 * through its digest, and caches the result and the handler under the method's lock.
 * getSignatureInfo calls it first, so the handler is set. The text getters read single string
 * entries of /V, and getSignDateTime parses /M into a Date.
 */
package com.solvalio.android.pdf.form.impl;

import com.solvalio.android.debug.ErrorLog;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.SignatureValidity;
import com.solvalio.android.pdf.f.ByteRange;
import com.solvalio.android.pdf.f.PkcsSignatureVerifier;
import com.solvalio.android.pdf.f.SignatureHandler;
import com.solvalio.android.pdf.form.SignatureField;
import com.solvalio.android.pdf.form.fields.AcroForm;
import com.solvalio.android.pdf.form.fields.FormField;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.source.PDFContent;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * A signature field (/FT /Sig). Its value /V is the signature dictionary: the signer's /Name,
 * /M, /Reason and /Location, and the PKCS#7 /Contents signing the file's /ByteRange, which is
 * verified against the document's bytes when its validity is first asked for.
 */
public class SignatureFieldImpl extends FormField implements SignatureField {
    private final PDFContent content;
    /**
     * Stays null if reading the dictionary failed before the verifier was built; SignatureInfo
     * then reports no certificate.
     */
    private SignatureHandler handler;
    private SignatureValidity validity;

    public SignatureFieldImpl(PDFDictionary fieldDict, AcroForm acroForm, PDFContent content) {
        super(fieldDict, acroForm);
        this.content = content;
    }

    @Override
    public boolean hasBeenSigned() {
        return getInherited("V") instanceof PDFDictionary;
    }

    public synchronized SignatureValidity getSignatureValidity() {
        if (validity == null) {
            try {
                // A non-dictionary /V throws a ClassCastException here, and a missing /V,
                // /ByteRange or /Contents fails on first use; every such failure ends in the catch
                // below.
                PDFDictionary signature = (PDFDictionary) getInherited("V");
                PDFArray byteRange = (PDFArray) signature.get("ByteRange");
                Vector<ByteRange> ranges = new Vector<ByteRange>();
                // Numbers are taken two at a time and an odd trailing one is ignored, e.g. [0 100
                // 300 50] gives ByteRange(0,100) and ByteRange(300,50).
                for (int i = 0; i + 1 < byteRange.size(); i += 2)
                    ranges.add(new ByteRange(byteRange.get(i).intValue(), byteRange.get(i + 1).intValue()));
                handler = new PkcsSignatureVerifier(((PDFString) signature.get("Contents")).getBytes(), ranges);

                handler.verifySignature();
                byte[] buf = new byte[8192];
                // Reads the content in 8192-byte chunks from offset 0 until read returns 0 or
                // less, handing each chunk to updateDigest with the offset it started at.
                for (int pos = 0, n; (n = content.read(pos, buf, 0, buf.length)) > 0; pos += n)
                    handler.updateDigest(buf, pos, n);
                validity = handler.finishVerification();
            } catch (Exception e) {
                // a signature dictionary that cannot be read is an invalid signature object
                validity = new SignatureValidity();
                validity.setTested(true);
                validity.setValidSignatureObject(false);
                validity.setException(e, "Invalid Signature Dictionary.");
            }
        }
        return validity;
    }

    public SignatureInfo getSignatureInfo() {
        getSignatureValidity();
        return new SignatureInfo(handler);
    }

    public String getSignName() {
        return getSignatureText("Name");
    }

    public String getSignReason() {
        return getSignatureText("Reason");
    }

    public String getSignLocation() {
        return getSignatureText("Location");
    }

    /** The signing time /M ("D:YYYYMMDDHHmmSS" with an optional zone "+HH'mm'" or "Z"), or null. */
    public Date getSignDateTime() {
        String date = getSignatureText("M");
        if (date == null)
            return null;
        // Drops the apostrophes and turns Z into +0000, so a zone +05'30' becomes +0530. A string
        // longer than 16 characters ("D:" plus 14 digits) has a zone and gets the pattern with Z.
        date = date.replace("'", "").replace("Z", "+0000");
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // match.
        return new SimpleDateFormat(date.length() > 16 ? "'D:'yyyyMMddHHmmssZ" : "'D:'yyyyMMddHHmmss", Locale.US)
                .parse(date, new ParsePosition(0));
    }

    private String getSignatureText(String key) {
        try {
            PDFObject signature = getInherited("V");
            PDFObject value = signature instanceof PDFDictionary ? ((PDFDictionary) signature).get(key) : null;
            return value instanceof PDFString ? value.toString() : null;
        } catch (PDFException e) {
            ErrorLog.log(e);
            return null;
        }
    }
}
