package com.solvalio.android.pdf.f;

import com.solvalio.android.pdf.SignatureValidity;

import java.security.cert.Certificate;

/**
 * Checks one signature of a document: verifySignature first, then updateDigest with the file's
 * bytes in order, then finishVerification. Failures are recorded in the validity, never thrown.
 */
public interface SignatureHandler {
	/**
	 * Called first, before any updateDigest.
	 */
	SignatureValidity verifySignature();

	/** Feeds length bytes of data, which start at the file position offset. */
	SignatureValidity updateDigest(byte[] data, int offset, int length);

	/** All certificates the signature carries, or null. */
	Certificate[] getCertificates();

	SignatureValidity getValidity();

	/**
	 * Called after the last updateDigest, and gives the outcome.
	 */
	SignatureValidity finishVerification();
}
