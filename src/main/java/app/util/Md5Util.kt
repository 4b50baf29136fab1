/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters, or
 * null if hashing throws.
 */
package app.util

import java.nio.charset.Charset
import java.security.MessageDigest

object Md5Util {

    /**
     * MD5加密
     */
    @JvmStatic
    fun md5(s: String): String? {
        try {
            // Create MD5 Hash
            val digest: MessageDigest = MessageDigest
                    .getInstance("MD5")
            digest.update(s.toByteArray(Charset.forName("UTF-8")))
            val messageDigest: ByteArray = digest.digest()
            // Create Hex String
            val hexString = StringBuilder(messageDigest.size * 2)
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF maps a negative byte into 0..255; a byte such as 0x0A gives
                // "a", which is padded to "0a" so every byte takes two characters.
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
