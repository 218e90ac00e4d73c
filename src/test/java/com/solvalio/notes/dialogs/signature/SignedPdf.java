/*
 * Generates small signed PDFs with Bouncy Castle for the dialog tests. One root CA key and
 * self-signed certificate are made when the class loads and shared by every instance. Each
 * instance makes its own signer key and a certificate issued by that root, and can add a CRL.
 * Callers set crl, direct, withRoot or signerKeys before build. build writes a minimal PDF, fills
 * in its ByteRange, signs every byte outside /Contents, writes the detached signature as hex into
 * /Contents, and records contentsStart, contentsEnd and p7.
 */
package com.solvalio.notes.dialogs.signature;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

/**
 * Makes small signed PDFs for the tests: a root CA and a signer it issued (RSA, made fresh), a
 * catalog with one signature field whose /V signs everything but its /Contents.
 */
class SignedPdf {
    /**
     * Milliseconds in a day; validity dates are given as offsets from now in these units.
     */
    static final long DAY = 24 * 3600 * 1000L;
    /**
     * Each certificate takes the next serial. This field is declared before ROOT, so the root is
     * issued serial 1 and every signer gets a serial distinct from it.
     */
    private static long serial = 1;
    static final KeyPair ROOT_KEYS = keys();
    /**
     * The root is self-signed, with the same name as subject and issuer and its own private key.
     * It is marked as a CA and is valid from a day before to a day after class loading.
     */
    static final X509Certificate ROOT = cert("CN=Test Root", ROOT_KEYS.getPublic(), "CN=Test Root", ROOT_KEYS.getPrivate(), true, -DAY, DAY);

    /** The signer's certificate, and the CRL (or null) to carry in the signature. */
    X509Certificate signer;
    /**
     * A fresh key pair for each instance. Replacing it after construction leaves the certificate
     * naming the old public key.
     */
    KeyPair signerKeys = keys();
    X509CRLHolder crl;
    /** Signs without signed attributes; carries the root certificate too. */
    boolean direct, withRoot = true;
    /** Once built: where /Contents starts and ends, and the signature in it. */
    int contentsStart, contentsEnd;
    byte[] p7;

    /**
     * Both arguments are offsets from now in milliseconds. Negative values put the validity in the
     * past.
     */
    SignedPdf(long validFrom, long validTo) {
        signer = cert("CN=Ann Signer,O=Test", signerKeys.getPublic(), "CN=Test Root", ROOT_KEYS.getPrivate(), false, validFrom, validTo);
    }

    /** Carries the root's CRL, which lists the signer if revoke is set. */
    SignedPdf withCrl(boolean revoke) throws Exception {
        // The CRL is issued by the root, dated half a day ago, with its next update a day ahead.
        // It is signed with the root key.
        JcaX509v2CRLBuilder builder = new JcaX509v2CRLBuilder(ROOT, new Date(System.currentTimeMillis() - DAY / 2));
        builder.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
        if (revoke)
            builder.addCRLEntry(signer.getSerialNumber(), new Date(System.currentTimeMillis() - DAY / 2), CRLReason.keyCompromise);
        crl = builder.build(signer(ROOT_KEYS.getPrivate()));
        return this;
    }

    /**
     * RSA with 1024-bit keys. Any failure becomes an AssertionError, so the method can be called
     * from field initialisers.
     */
    static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static ContentSigner signer(PrivateKey key) throws Exception {
        return new JcaContentSignerBuilder("SHA256withRSA").build(key);
    }

    /**
     * from and to are offsets from the current time. When ca is set, a critical basic-constraints
     * extension marks the certificate as a CA.
     */
    static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey issuerKey, boolean ca, long from, long to) {
        try {
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial++),
                    new Date(now + from), new Date(now + to), new X500Name(subject), key);
            if (ca)
                builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            return new JcaX509CertificateConverter().getCertificate(builder.build(signer(issuerKey)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The PKCS#7 detached signature of data. */
    byte[] sign(byte[] data) throws Exception {
        JcaSignerInfoGeneratorBuilder info = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
        info.setDirectSignature(direct);
        // With a CRL, a signed attribute carries it inside a [0]-tagged sequence under the given
        // OID.
        if (crl != null)
            info.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(new Attribute(
                    new ASN1ObjectIdentifier("1.2.840.113583.1.1.8"),
                    new DERSet(new DERSequence(new DERTaggedObject(true, 0, new DERSequence(crl.toASN1Structure()))))))));
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // The signer's private key signs with SHA-256 and RSA, and the signer certificate
        // identifies that signer.
        generator.addSignerInfoGenerator(info.build(signer(signerKeys.getPrivate()), signer));
        generator.addCertificates(new JcaCertStore(withRoot ? Arrays.asList(signer, ROOT) : Arrays.asList(signer)));
        // false keeps the content out of the CMS structure, which makes the signature detached,
        // and the result is DER-encoded.
        return generator.generate(new CMSProcessableByteArray(data), false).getEncoded("DER");
    }

    /** The signed file. */
    byte[] build() throws Exception {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // Object offsets are indexed by object number. Entry 0 stays unused because xref entry 0
        // is the free head.
        int[] offsets = new int[4];
        // The ByteRange placeholder is 30 characters: three '#' marks, each followed by nine
        // spaces. Eight thousand zeros leave room for a 4000-byte signature in hex.
        String[] objects = {
                "<< /Type /Catalog /AcroForm << /Fields [2 0 R] /SigFlags 3 >> >>",
                "<< /FT /Sig /T (Signature1) /V 3 0 R >>",
                "<< /Type /Sig /Filter /Adobe.PPKLite /SubFilter /adbe.pkcs7.detached /Name (Ann Signer) /M (D:20240102030405+01'00')"
                        + " /Reason (Approved) /Location (Berlin) /ByteRange [0 #         #         #         ] /Contents <"
                        + "0".repeat(8000) + "> >>" };
        for (int i = 0; i < objects.length; i++) {
            // Each offset is recorded before its object is written, so it points at the "n 0 obj"
            // line.
            offsets[i + 1] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 4\n0000000000 65535 f \n");
        for (int i = 1; i < 4; i++)
            pdf.append(String.format("%010d 00000 n \n", offsets[i]));
        pdf.append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");

        // contentsStart is the index of '<' ("/Contents " is ten characters long), and contentsEnd
        // is one past '>'. So the unsigned gap covers the whole hex string, brackets included.
        contentsStart = pdf.indexOf("/Contents <") + 10;
        contentsEnd = pdf.indexOf(">", contentsStart) + 1;
        // Each number is left-justified and space-padded to ten characters. The 30 characters
        // replace the placeholder exactly, so no offset in the xref moves.
        String range = String.format("%-10d%-10d%-10d", contentsStart, contentsEnd, pdf.length() - contentsEnd);
        pdf.replace(pdf.indexOf("#"), pdf.indexOf("#") + 30, range);

        // ISO-8859-1 gives one byte per char, so the string indices above are byte offsets.
        byte[] bytes = pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        // The signed data is the first range followed by the second, with /Contents left out.
        signed.write(bytes, 0, contentsStart);
        signed.write(bytes, contentsEnd, bytes.length - contentsEnd);
        p7 = sign(signed.toByteArray());
        // Each signature byte becomes two lowercase hex digits, starting just after '<'. The zeros
        // after them stay as padding.
        for (int i = 0; i < p7.length; i++) {
            String hex = String.format("%02x", p7[i]);
            bytes[contentsStart + 1 + 2 * i] = (byte) hex.charAt(0);
            bytes[contentsStart + 2 + 2 * i] = (byte) hex.charAt(1);
        }
        return bytes;
    }
}
