package com.solvalio.notes.dialogs.signature;

import com.solvalio.android.pdf.SignatureValidity;
import com.solvalio.android.pdf.f.ByteRange;
import com.solvalio.android.pdf.f.PkcsSignatureVerifier;
import org.junit.Test;
import java.util.Vector;
import java.util.Arrays;

public class ScratchTest {
    SignatureValidity check(SignedPdf s, byte[] pdf, int chunk) throws Exception {
        Vector<ByteRange> r = new Vector<>();
        r.add(new ByteRange(0, s.contentsStart));
        r.add(new ByteRange(s.contentsEnd, pdf.length - s.contentsEnd));
        String hex = new String(pdf, s.contentsStart + 1, s.contentsEnd - s.contentsStart - 2);
        byte[] p7 = new java.math.BigInteger("01" + hex, 16).toByteArray();
        p7 = Arrays.copyOfRange(p7, 1, p7.length);
        PkcsSignatureVerifier v = new PkcsSignatureVerifier(p7, r);
        v.verifySignature();
        for (int pos = 0; pos < pdf.length; pos += chunk) v.updateDigest(Arrays.copyOfRange(pdf, pos, Math.min(pdf.length, pos + chunk)), pos, Math.min(chunk, pdf.length - pos));
        SignatureValidity val = v.finishVerification();
        System.out.println(val.isAllValid() + " " + val.isNotValid() + " " + val.getValidityText());
        return val;
    }
    @Test public void t() throws Exception {
        SignedPdf s = new SignedPdf(-SignedPdf.DAY, SignedPdf.DAY);
        byte[] pdf = s.build();
        System.out.println(new String(pdf, 0, 400));
        check(s, pdf, 8192); check(s, pdf, 7);
        pdf[5] ^= 1; check(s, pdf, 100); pdf[5] ^= 1;
        check(s, Arrays.copyOf(pdf, pdf.length + 3), 100);
        SignedPdf r = new SignedPdf(-SignedPdf.DAY, SignedPdf.DAY).revoked(); check(r, r.build(), 1000);
        SignedPdf e = new SignedPdf(-3*SignedPdf.DAY, -SignedPdf.DAY); check(e, e.build(), 1000);
        SignedPdf d = new SignedPdf(-SignedPdf.DAY, SignedPdf.DAY); d.direct = true; check(d, d.build(), 1000);
    }
}
