/*
 * Opens and decrypts a PDF protected by the Standard security handler. The constructor reads the
 * encryption dictionary and derives the file key from the given password. It tries the password
 * first as the user password, then as the owner password, and throws PDFException if neither
 * matches. After that, decrypt derives a key for each object from the file key and the object's
 * number and generation. It uses that key to decrypt the object's strings and stream data in
 * place, walking down through arrays and dictionaries.
 */
package com.solvalio.android.pdf.security;

import com.solvalio.android.crypto.Rc4Cipher;
import com.solvalio.android.pdf.IPassword;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.cache.MD5Digest;
import com.solvalio.android.pdf.objects.PDFArray;
import com.solvalio.android.pdf.objects.PDFBoolean;
import com.solvalio.android.pdf.objects.PDFDictionary;
import com.solvalio.android.pdf.objects.PDFObject;
import com.solvalio.android.pdf.objects.PDFReference;
import com.solvalio.android.pdf.objects.PDFStream;
import com.solvalio.android.pdf.objects.PDFString;
import com.solvalio.android.pdf.util.PdfNumbers;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * The PDF Standard security handler, revisions 2 to 4 with RC4 keys of 40 to 128 bits. The
 * password is tried as the user password, then as the owner password.
 */
public class SecurityHandler {
    /**
     * A fixed 32-byte table. pad uses it to fill passwords out to 32 bytes, and checkUserPassword
     * uses it to rebuild the value that is compared with /U.
     */
    private static final byte[] PADDING = {
        (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
        (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
        (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
        (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A };

    private final int revision;
    private final int keyLength;
    private final int permissions;
    private final byte[] ownerKey;
    private final byte[] userKey;
    private final byte[] fileId;
    private final boolean encryptMetadata;
    /**
     * The keyLength-byte file key found by the constructor; decrypt mixes it with each object's
     * number and generation.
     */
    private final byte[] key;

    /** Checks the password of the IPassword (the empty password for null). */
    public SecurityHandler(PDFDictionary encrypt, IPassword password, byte[] fileId) throws PDFException {
        PDFObject filter = encrypt.get("Filter");
        int version = PdfNumbers.getInt(encrypt.get("V"));
        revision = PdfNumbers.getInt(encrypt.get("R"));

        // Only the Standard filter with revisions 2 to 4 is accepted; with /V 4 the crypt filter
        // named by /StmF must also use the V2 method.
        if (filter == null || !filter.isName("Standard") || revision < 2 || revision > 4
                || version == 4 && !usesRc4(encrypt))
            throw new PDFException("Unsupported encryption: " + encrypt);

        PDFObject length = encrypt.get("Length");
        // Key length in bytes: 5 for revision 2, 16 when /V is 4, otherwise /Length bits divided
        // by 8, with 40 bits when /Length is absent; /Length 128 gives 16, a missing /Length gives
        // 5.
        keyLength = revision == 2 ? 5 : version == 4 ? 16 : (length == null ? 40 : length.intValue()) / 8;
        permissions = PdfNumbers.getInt(encrypt.get("P"));
        ownerKey = ((PDFString) encrypt.get("O")).getBytes();
        userKey = ((PDFString) encrypt.get("U")).getBytes();
        this.fileId = fileId;
        PDFObject metadata = encrypt.get("EncryptMetadata");
        // Metadata counts as encrypted unless /EncryptMetadata is present as a boolean false;
        // fileKey only looks at this from revision 4 on.
        encryptMetadata = !(metadata instanceof PDFBoolean) || ((PDFBoolean) metadata).booleanValue();

        String text = password == null ? null : password.getPassword();
        // A null IPassword or null password text becomes the empty password; ISO-8859-1 turns each
        // character into one byte.
        byte[] pw = text == null ? new byte[0] : text.getBytes(Charset.forName("ISO-8859-1"));
        byte[] k = checkUserPassword(pw);
        // If pw is not the user password, it is taken as the owner password, and the user password
        // it recovers from /O is checked instead; either way the same file key results.
        if (k == null)
            k = checkUserPassword(ownerToUserPassword(pw));
        if (k == null)
            throw new PDFException("Invalid password");
        key = k;
    }

    private static boolean usesRc4(PDFDictionary encrypt) throws PDFException {
        PDFDictionary filters = (PDFDictionary) encrypt.get("CF");
        // /StmF names an entry of the /CF dictionary, and that entry's /CFM must be the name V2.
        PDFObject method = ((PDFDictionary) filters.get(encrypt.get("StmF").toString())).get("CFM");
        return method != null && method.isName("V2");
    }

    /** Decrypts the strings and stream data of an object read from the file, in place. */
    public void decrypt(PDFObject obj, PDFReference ref) {
        MD5Digest md5 = new MD5Digest();
        md5.updateBytes(key);
        // The object number goes in as 3 bytes and the generation as 2, after the file key. The
        // digest is cut to keyLength + 5 bytes, never more than 16, so a 5-byte file key gives a
        // 10-byte object key.
        md5.updateInt(ref.getObjectNumber(), 3);
        md5.updateInt(ref.getGeneration(), 2);
        decrypt(obj, Arrays.copyOf(md5.finish(), Math.min(keyLength + 5, 16)));
    }

    private void decrypt(PDFObject obj, byte[] objectKey) {
        // Strings get their RC4 decryption. Arrays are walked element by element. Dictionaries are
        // walked only when isEncrypted reports true, and a stream's raw data is decrypted after
        // its dictionary values.
        if (obj instanceof PDFString)
            ((PDFString) obj).setBytes(rc4(objectKey, ((PDFString) obj).getBytes()));
        else if (obj instanceof PDFArray) {
            for (int i = 0; i < ((PDFArray) obj).size(); i++)
                decrypt(((PDFArray) obj).getRaw(i), objectKey);
        }
        else if (obj instanceof PDFDictionary && ((PDFDictionary) obj).isEncrypted()) {
            for (Enumeration e = ((PDFDictionary) obj).elements(); e.hasMoreElements();)
                decrypt((PDFObject) e.nextElement(), objectKey);
            if (obj instanceof PDFStream)
                ((PDFStream) obj).setRawData(rc4(objectKey, ((PDFStream) obj).getRawData()));
        }
    }

    /** The file key (algorithm 2). */
    private byte[] fileKey(byte[] pw) {
        MD5Digest md5 = new MD5Digest();
        md5.updateBytes(pad(pw));
        md5.updateBytes(ownerKey);
        // The hash takes, in this order, the padded password, /O, the permission value as 4 bytes
        // and the file ID.
        md5.updateInt(permissions, 4);
        md5.updateBytes(fileId);
        // For revision 4 with unencrypted metadata, the 4-byte value of -1 is hashed as well.
        if (revision >= 4 && !encryptMetadata)
            md5.updateInt(-1, 4);
        byte[] hash = md5.finish();
        // Revisions 3 and 4 rehash the first keyLength bytes 50 times; every revision then keeps
        // keyLength bytes of the last hash.
        if (revision >= 3) {
            for (int i = 0; i < 50; i++) {
                md5.updateRange(hash, 0, keyLength);
                hash = md5.finish();
            }
        }
        return Arrays.copyOf(hash, keyLength);
    }

    /** The file key if pw is the user password (algorithms 4 and 5), else null. */
    private byte[] checkUserPassword(byte[] pw) {
        byte[] k = fileKey(pw);
        byte[] check;
        // Revision 2 encrypts the padding table with the file key; the 32-byte result is compared
        // with the first 32 bytes of /U.
        if (revision == 2)
            check = rc4(k, PADDING);
        else {
            // Revisions 3 and 4 hash the padding table and the file ID. They then encrypt that
            // digest 20 times, with each key byte XORed by the pass number 0 up to 19.
            MD5Digest md5 = new MD5Digest();
            md5.updateBytes(PADDING);
            check = md5.digestBytes(fileId);
            for (int i = 0; i < 20; i++)
                check = rc4(xor(k, i), check);
        }
        // Only the first check.length bytes of /U take part, so in revisions 3 and 4 any bytes of
        // /U past the digest length are ignored.
        return Arrays.equals(check, Arrays.copyOf(userKey, check.length)) ? k : null;
    }

    /** The user password that the owner password pw unlocks (algorithm 7). */
    private byte[] ownerToUserPassword(byte[] pw) {
        MD5Digest md5 = new MD5Digest();
        // The RC4 key is the hash of the padded owner password, rehashed 50 times in revisions 3
        // and 4 and cut to keyLength bytes.
        byte[] hash = md5.digestBytes(pad(pw));
        if (revision >= 3) {
            for (int i = 0; i < 50; i++)
                hash = md5.digestBytes(hash);
        }
        byte[] k = Arrays.copyOf(hash, keyLength);
        // Revision 2 decrypts /O once. Later revisions undo the 20 passes in reverse, with XOR
        // values 19 down to 0. The result is a candidate user password for checkUserPassword.
        if (revision == 2)
            return rc4(k, ownerKey);
        byte[] user = ownerKey;
        for (int i = 19; i >= 0; i--)
            user = rc4(xor(k, i), user);
        return user;
    }

    /**
     * Passwords longer than 32 bytes are cut; a 5-byte password is followed by the first 27 bytes
     * of the table.
     */
    private static byte[] pad(byte[] pw) {
        byte[] padded = new byte[32];
        int n = Math.min(pw.length, 32);
        System.arraycopy(pw, 0, padded, 0, n);
        System.arraycopy(PADDING, 0, padded, n, 32 - n);
        return padded;
    }

    /**
     * Each key byte is XORed with the low 8 bits of value; callers here pass 0 to 19.
     */
    private static byte[] xor(byte[] k, int value) {
        byte[] result = new byte[k.length];
        for (int i = 0; i < k.length; i++)
            result[i] = (byte) (k[i] ^ value);
        return result;
    }

    /**
     * A new cipher is built over the whole key for every call, so no RC4 state carries over from
     * one call to the next.
     */
    private static byte[] rc4(byte[] k, byte[] data) {
        byte[] out = new byte[data.length];
        new Rc4Cipher(k, 0, k.length).process(data, out);
        return out;
    }
}
