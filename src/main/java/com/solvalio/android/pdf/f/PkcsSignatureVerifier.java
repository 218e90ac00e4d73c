package com.solvalio.android.pdf.f;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.cert.jcajce.JcaCertStoreBuilder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaX509CertSelectorConverter;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.SignatureValidity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Verifies a PKCS#7 signature over the byte ranges of a PDF. Calls must run in order:
 * verifySignature sets up the engines, updateDigest is fed the file data, and finishVerification
 * compares the results and releases the state. Failures are recorded in the shared
 * SignatureValidity rather than thrown.
 */
public class PkcsSignatureVerifier implements SignatureHandler {
	/** what the signature needs to sign */
	private byte[] signedContent;
	
	/** the message digest value from the signed attributes */
	private byte[] digestValue;
	
	/** the signer info */
	private SignerInformation signerInfo;
	
	/** the ranges in the file that get signed */
	private Vector byteRanges;
	
	/** the total length of the signed part of the document */
	private int signedLength = 0;
	
	/** digest and signature engines for verifying the signature */
	private MessageDigest digestEngine;
	private Signature signatureEngine;

	/** the PKCS#7 content */
	private CMSSignedData pkcs7Data;
	
	/** the results of the verify */
	private SignatureValidity validity = new SignatureValidity();
	
	/**
	 * The largest range end marks the end of the signed part. Parse failures of the PKCS#7 data
	 * surface as PDFException.
	 */
	public PkcsSignatureVerifier(byte[] p7contents, Vector byteRanges) throws PDFException {
		try {
			// construct the PKCS#7 object
			pkcs7Data = new CMSSignedData(new ByteArrayInputStream(p7contents));
			
			// get the ranges
			this.byteRanges = byteRanges;
			
			// calculate the total signed document length
			for (int i = 0; i < this.byteRanges.size(); ++i)
				signedLength = Math.max(signedLength, ((ByteRange)this.byteRanges.get(i)).getEnd());
		}
		catch (CMSException ex)
		{
			throw new PDFException("Error reading PKCS#7 Signature: " + ex.getMessage());
		}
	}
	
	/**
	 * Finds the intersect between two ranges
	 * @param rangeOffset the start of the range to intersect with.
	 * @param rangeLength the length of the range to intersect with
	 * @param byteRange the range to intersect with
	 * @return the intersecting range if the byte range and the range overlap; null otherwise
	 */
	private ByteRange intersectRange(int rangeOffset, int rangeLength, ByteRange byteRange)
	{
		int rangeEnd = rangeOffset + rangeLength;
		// Ranges that only touch pass this test and give a zero-length range, which adds nothing
		// to the digest. A chunk at 100 of length 100 and a range from 150 ending at 300 give
		// offset 150, length 50.
		if (byteRange.getOffset() > rangeEnd || byteRange.getEnd() < rangeOffset) return null;
		
		int newOffset = Math.max(rangeOffset, byteRange.getOffset());
		int newLength = Math.min(rangeEnd, byteRange.getEnd()) - newOffset;
		
		return new ByteRange(newOffset, newLength);
	}

	private Vector readCrls(Attribute data) throws CertificateException, CRLException, IOException
	{
		Vector crls = null;
		
		if (data != null)
		{
			ASN1Set values = data.getAttrValues();

			if (values.size() > 0)
			{
				ASN1Sequence entries = (ASN1Sequence) values.getObjectAt(0);
				
				for (int i = 0; i < entries.size(); ++i)
				{
					ASN1TaggedObject crl_data = (ASN1TaggedObject) entries.getObjectAt(i);
					
					if (crl_data.getTagNo() == 0)
					{
						// tag 0 holds the CRLs
						CertificateFactory factory = CertificateFactory.getInstance("X.509");
						// Each tag-0 entry starts a new list, so only the last one's CRLs are
						// returned. Null means no CRLs were found.
						crls = new Vector<CRL>();
						
						ASN1Sequence crls_set = (ASN1Sequence) crl_data.getExplicitBaseObject();
						for (int j = 0; j < crls_set.size(); ++j)
						{
							ASN1Primitive crl_sequence = crls_set.getObjectAt(j).toASN1Primitive();						
							CRL x509crl = factory.generateCRL(new ByteArrayInputStream(crl_sequence.getEncoded()));
							crls.add(x509crl);
						}
					}
					else
					{
						// don't support other CRLs at this time
					}
				}
			}
		}
		
		return crls;
	}
	
	/**
	 * Chain problems are recorded in validity and never thrown, so the signature itself is still
	 * checked.
	 */
	private void verifyCertificateChain(X509Certificate publicKeyCert, CertStore certStore, Vector crlListVector, SignatureValidity validity) {
		try {
			// build the chain for the signer certificate and check it against the store and the CRLs
			CertificateChainValidator.verifyChain(CertificateChainValidator.buildChain(publicKeyCert, certStore), certStore, crlListVector, validity);
		} catch (CertStoreException e) {
			validity.setValidCertificateChain(false);
			validity.setException(e, "Invalid Certificates.");
		} catch (PDFException pex) {
			validity.setValidCertificateChain(false);
			validity.setException(pex, "Error Verifying Certificate Chain.");
		} catch (Throwable ex) {
			validity.setValidCertificateChain(false);
			validity.setException(ex, "Error Verifying Certificate Chain.");			
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public SignatureValidity verifySignature() {
		try {
			// Marked as tested first, so a failure below still reports that a check was attempted.
			validity.setTested(true);

			if (pkcs7Data.getSignedContent() != null) {
				signedContent = (byte[]) pkcs7Data.getSignedContent().getContent();
			}

			// get the signer certificates and the crl list
			CertStore certStore = new JcaCertStoreBuilder().addCertificates(pkcs7Data.getCertificates()).addCRLs(pkcs7Data.getCRLs()).build();
			Vector crlListVector = null;

			// read signer information, certificate and any offline revocation information
			Iterator signerIterator =  pkcs7Data.getSignerInfos().getSigners().iterator();
			// Only the first signer is checked, and any others are ignored.
			if (signerIterator.hasNext())
			{
				signerInfo = (SignerInformation) signerIterator.next();

				org.bouncycastle.asn1.cms.AttributeTable attributeSet = signerInfo.getSignedAttributes();
				if (attributeSet != null)
				{
					// get the digest value
					Attribute data = attributeSet.get(new ASN1ObjectIdentifier("1.2.840.113549.1.9.4")); //$NON-NLS-1$

					// Without the message digest attribute the signature is rejected as invalid.
					if (data == null)
						throw new PDFException("Invalid PKCS#7 Signature."); //$NON-NLS-1$

					ASN1Set values = data.getAttrValues();
					ASN1OctetString digest = (ASN1OctetString) values.getObjectAt(0);
					digestValue = digest.getOctets();

					// Get the CRL
					Attribute crls = attributeSet.get(new ASN1ObjectIdentifier("1.2.840.113583.1.1.8")); //$NON-NLS-1$

					crlListVector = readCrls(crls);						
				}

				Iterator<? extends Certificate> publicKeyCertIterator = certStore.getCertificates(new JcaX509CertSelectorConverter().getCertSelector(signerInfo.getSID())).iterator();
				// The first matching certificate is used. If none matches, next() throws and the
				// catch-all marks the signature object invalid.
				X509Certificate publicKeyCert = (X509Certificate) publicKeyCertIterator.next();

				// verify the signer's certificate and its chain
				verifyCertificateChain(publicKeyCert, certStore, crlListVector, validity);

				// initialize the signature engines
				String digest = AlgorithmNames.getDigestAlgorithmName(signerInfo.getDigestAlgOID());
				String encryption = AlgorithmNames.getEncryptionAlgorithmName(signerInfo.getEncryptionAlgOID());

				// Standard algorithm names, so SHA256 and RSA give "SHA256withRSA".
				signatureEngine = Signature.getInstance(digest + "with" + encryption); //$NON-NLS-1$
				signatureEngine.initVerify(publicKeyCert.getPublicKey());

				// A digest engine exists only when there is content or a digest attribute to
				// compare. Otherwise updateDigest feeds the bytes straight into the signature
				// engine.
				if (signedContent != null || digestValue != null)
					digestEngine = MessageDigest.getInstance(digest);				
			}
			else
			{
				throw new PDFException("No Signers in Signature."); //$NON-NLS-1$
			}
			
		} catch (CertStoreException csex) {
			validity.setValidSignatureObject(false);
			validity.setException(csex, "Invalid Certificate Store in PKCS#7 Signature."); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException nsaex) {
			validity.setValidSignatureObject(false);
			validity.setException(nsaex, "Unable to verify signature algoright."); //$NON-NLS-1$
		} catch (InvalidKeyException ikex) {
			validity.setValidSignatureObject(false);
			validity.setException(ikex, "Invalid Signature Key."); //$NON-NLS-1$
		} catch (NoSuchProviderException nsex) {
			validity.setValidSignatureObject(false);
			validity.setException(nsex, "Missing Security Handler."); //$NON-NLS-1$
		} catch (Throwable ex) {
			ex.printStackTrace();
			validity.setValidSignatureObject(false);
			validity.setException(ex, "Error reading PKCS#7 Signature."); //$NON-NLS-1$
		}

		return validity;
	}

	@Override
	public SignatureValidity updateDigest(byte[] data, int offset, int length) {
		try {
			for (int i = 0; i < byteRanges.size(); ++i)
			{
				ByteRange range = intersectRange(offset, length, (ByteRange)byteRanges.get(i));
				
				if (range == null) continue;
				
				// data starts at file position offset, so a range at 150 in a chunk at 100 begins
				// at index 50.
				if (digestEngine != null)
					digestEngine.update(data, range.getOffset() - offset, range.getLength());
				else
					signatureEngine.update(data, range.getOffset() - offset, range.getLength());
			}
			
			// Any byte past the end of the signed part means content was appended after signing.
			if (offset + length > this.signedLength)
				validity.setContentAppended(true);
		} catch (SignatureException ex) {
			validity.setValidSignatureHash(false);
			validity.setException(ex, "Error Calculating Signature Hash.");
		} catch (Throwable th) {
			validity.setValidSignatureHash(false);
			validity.setException(th, "Error Calculating Signature Hash.");
		}
		
		return validity;
	}

	@Override
	public Certificate[] getCertificates() {
		try {
			CertStore certStore = new JcaCertStoreBuilder().addCertificates(pkcs7Data.getCertificates()).addCRLs(pkcs7Data.getCRLs()).build();
			// A null selector matches every certificate in the store.
			Collection certs = certStore.getCertificates(null);
			if (certs != null)
				return (Certificate[]) certs.toArray(new Certificate[certs.size()]);
		} catch (Exception ex) {

		}

		// Null when the store cannot be read.
		return null;
	}
	
	@Override
	public SignatureValidity getValidity() {
		return validity;
	}
	
	@Override
	public SignatureValidity finishVerification() {
		try {
			byte[] signedAttributes = signerInfo.getEncodedSignedAttributes();
			if (signedAttributes != null)
			{
				// update the signature engine with the signed attributes
				signatureEngine.update(signedAttributes);
				
				// feed the content digest back into the digest engine if the content was digested
				if (signedContent != null)
				{
					// The document digest is hashed once more, so the value compared below is the
					// digest of that digest.
					byte[] hash = digestEngine.digest();
					digestEngine.update(hash);
				}
				
				// match the digest values to see if they are equal
				byte[] digest = digestEngine.digest();
				// Both the digest match and the signature check must pass, and a missing digest
				// attribute never matches.
				boolean valid = Arrays.equals(digest, digestValue);
				
				// Pass the signature in to check the integrity of the document
				if (signatureEngine.verify(signerInfo.getSignature()) && valid)
					validity.setValidSignatureHash(true);
				else
					validity.setValidSignatureHash(false);
			}
			else
			{
				// update the signature engine with the final digest value
				if (signedContent != null)
				{
					byte[] hash = digestEngine.digest();
					signatureEngine.update(hash);
				}
				
				// Pass the signature in to check the integrity of the document
				validity.setValidSignatureHash(signatureEngine.verify(signerInfo.getSignature()));
			}
		} catch (IOException e) {
			validity.setValidSignatureObject(false);
			validity.setException(e, "Bad PKCS#7 Signature Object.");
		} catch (SignatureException se)
		{
			validity.setValidSignatureHash(false);
			validity.setException(se, "Error Calculating Signature Hash.");
		} catch (Throwable ex) 
		{
			validity.setValidSignatureHash(false);
			validity.setException(ex, "Error Calculating Signature Hash.");
		} finally
		{
			// clean up everything else
			signedContent = null;
			signerInfo = null;
			digestValue = null;
			digestEngine = null;
			signatureEngine = null;
		}
		return validity;
	}
}
