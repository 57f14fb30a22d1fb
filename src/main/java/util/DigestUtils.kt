/*
 * Hex digests through java.security.MessageDigest. hash encodes text as UTF-8 and passes it to
 * hashBytes.
 */
package util

import java.security.MessageDigest

object DigestUtils {

    /**
     * Lower-case hex digest of the text's UTF-8 bytes, e.g. hash("abc", "MD5") is
     * "900150983cd24fb0d6963f7d28e17f72".
     */
    @JvmStatic
    fun hash(text: String, alg: String): String {
        return hashBytes(text.toByteArray(Charsets.UTF_8), alg)
    }

    @JvmStatic
    fun hashBytes(bytes: ByteArray, alg: String): String {
        // Each byte becomes exactly two lower-case hex digits; an unknown algorithm name throws
        // NoSuchAlgorithmException.
        return MessageDigest.getInstance(alg).digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
