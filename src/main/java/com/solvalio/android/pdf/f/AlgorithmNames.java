package com.solvalio.android.pdf.f;

import java.util.HashMap;

/**
 * The standard JCA names of the digest and encryption algorithm OIDs a signature names, so that
 * digest + "with" + encryption names its Signature algorithm. An unknown OID is returned as it is.
 */
public class AlgorithmNames {
	private static final HashMap<String, String> DIGESTS = new HashMap<String, String>();
	private static final HashMap<String, String> ENCRYPTIONS = new HashMap<String, String>();

	static {
		// Names have no hyphen, so SHA256 + "with" + RSA gives the Signature name SHA256withRSA.
		DIGESTS.put("1.2.840.113549.2.5", "MD5");
		DIGESTS.put("1.3.14.3.2.26", "SHA1");
		DIGESTS.put("2.16.840.1.101.3.4.2.1", "SHA256");
		DIGESTS.put("2.16.840.1.101.3.4.2.2", "SHA384");
		DIGESTS.put("2.16.840.1.101.3.4.2.3", "SHA512");
		DIGESTS.put("2.16.840.1.101.3.4.2.4", "SHA224");

		// the key's algorithm, or the "...withRSA" / "ecdsa-with-..." OIDs some signers put there instead
		for (String oid : new String[] { "1", "5", "11", "12", "13" })
			ENCRYPTIONS.put("1.2.840.113549.1.1." + oid, "RSA");
		// Both the EC key OID and the ecdsa-with-SHA OIDs map to ECDSA.
		for (String oid : new String[] { "2.1", "4.1", "4.3.2", "4.3.3", "4.3.4" })
			ENCRYPTIONS.put("1.2.840.10045." + oid, "ECDSA");
		ENCRYPTIONS.put("1.2.840.10040.4.1", "DSA");
	}

	public static String getDigestAlgorithmName(String oid) {
		String name = DIGESTS.get(oid);
		// An OID with no entry comes back unchanged.
		return name != null ? name : oid;
	}

	public static String getEncryptionAlgorithmName(String oid) {
		String name = ENCRYPTIONS.get(oid);
		return name != null ? name : oid;
	}
}
