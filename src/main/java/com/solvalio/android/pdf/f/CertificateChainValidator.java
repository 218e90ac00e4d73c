package com.solvalio.android.pdf.f;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.SignatureValidity;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Checks a signer's certificate chain with the JDK's PKIX CertPath validator. The chain is
 * built from the certificates the signature carries and must end at a self-signed root, which
 * is taken as the trust anchor; the CRLs the signature carries are checked when there are any.
 */
public class CertificateChainValidator {

	/** The certificate followed by its issuers from the store, up to a self-signed one or the last found. */
	public static List<X509Certificate> buildChain(X509Certificate cert, CertStore certStore) throws CertStoreException {
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		chain.add(cert);
		// Stops at a self-signed certificate, one whose issuer equals its subject.
		while (!cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
			X509CertSelector selector = new X509CertSelector();
			selector.setSubject(cert.getIssuerX500Principal());
			Iterator<? extends Certificate> issuers = certStore.getCertificates(selector).iterator();
			// Only the first issuer the store gives is followed. A certificate already in the
			// chain ends the loop, so a cycle cannot run forever.
			if (!issuers.hasNext() || chain.contains(cert = (X509Certificate) issuers.next()))
				break;
			chain.add(cert);
		}
		return chain;
	}

	/** Marks the chain valid, or throws why it is not. */
	public static void verifyChain(List<X509Certificate> chain, CertStore certStore, Vector crls, SignatureValidity validity) throws PDFException {
		// The chain must not be empty, and its last entry must be the root, which is the order
		// buildChain gives.
		X509Certificate root = chain.get(chain.size() - 1);
		try {
			if (!root.getIssuerX500Principal().equals(root.getSubjectX500Principal()))
				throw new PDFException("No root certificate for " + root.getIssuerX500Principal().getName());
			root.checkValidity();

			// The root is the only trust anchor, so the path handed to the validator leaves it
			// out.
			PKIXParameters params = new PKIXParameters(Collections.singleton(new TrustAnchor(root, null)));
			params.addCertStore(certStore);
			// Revocation is checked only when CRLs were passed.
			params.setRevocationEnabled(crls != null);
			if (crls != null)
				params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(crls)));
			CertPathValidator.getInstance("PKIX").validate(
					CertificateFactory.getInstance("X.509").generateCertPath(chain.subList(0, chain.size() - 1)), params);
			validity.setValidCertificateChain(true);
		} catch (GeneralSecurityException e) {
			// Security failures reach the caller as PDFException, with the cause kept.
			throw new PDFException(e.getMessage(), e);
		}
	}
}
