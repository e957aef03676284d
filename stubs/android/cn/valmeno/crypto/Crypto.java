// Stand-in for the maker's native crypto library (cn.valmeno.crypto), which no registry serves:
// the same calls, done with the JDK's digests.
package cn.valmeno.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests the app signs its requests with and derives its database key from.
 */
public final class Crypto {

    private Crypto() {
    }

    /**
     * The digest the Signature header carries: SHA-256 of the first len bytes.
     */
    public static byte[] b(byte[] data, int len) {
        return sha256(data, len);
    }

    /**
     * The database encryption key made from the device id.
     */
    public static byte[] a(byte[] data, int len) {
        return deriveKey(data, len);
    }

    /**
     * A 256-bit key from a password; the same as {@link #a}, so a database encrypted with that key
     * opens with this one.
     */
    public static byte[] deriveKey(byte[] pwd, int len) {
        return sha256(sha256(pwd, len), 32);
    }

    private static byte[] sha256(byte[] data, int len) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data, 0, len);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
