package com.solvalio.android.pdf.form.impl;

import com.solvalio.android.pdf.f.SignatureHandler;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * The certificates of a field's signature.
 */
public class SignatureInfo {
    /**
     * Null when the field has no signature; getCertificate then returns null.
     */
    private final SignatureHandler handler;

    SignatureInfo(SignatureHandler handler) {
        this.handler = handler;
    }

    /** The signer's certificate: the first that is no CA's, else the first; null if there are none. */
    public X509Certificate getCertificate() {
        Certificate[] certs = handler == null ? null : handler.getCertificates();
        if (certs == null || certs.length == 0)
            return null;
        for (Certificate cert : certs) {
            // getBasicConstraints is -1 for a certificate that is not a CA, so the first such
            // certificate is taken as the signer's.
            if (((X509Certificate) cert).getBasicConstraints() < 0)
                return (X509Certificate) cert;
        }
        // Reached only when every certificate is a CA's.
        return (X509Certificate) certs[0];
    }
}
