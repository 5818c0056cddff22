package id.co.solneto.common.util

import java.security.MessageDigest

object CryptoUtil {

    /**
     * Hash a String using SHA-256
     * @param input String to be hashed
     * @return HEX string of the hash
     */
    fun sha256Hash(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hash = digest.digest(input.toByteArray(Charsets.UTF_8))
            val hexString = StringBuilder(2 * hash.size)
            for (i in hash.indices) {
                // Masking with 0xff stops sign extension, so byte -1 gives "ff". Single digits get
                // a leading zero, so the output is always 64 hex characters.
                val hex = Integer.toHexString(0xff and hash[i].toInt())
                if (hex.length == 1) {
                    hexString.append('0')
                }
                hexString.append(hex)
            }
            hexString.toString()
        } catch (e: Exception) {
            // Any failure returns an empty string rather than throwing.
            e.printStackTrace()
            ""
        }
    }
}
