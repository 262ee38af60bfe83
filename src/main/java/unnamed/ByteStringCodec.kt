package unnamed

import java.util.Base64

/**
 * Bytes to text and back (Base64)
 */
object ByteStringCodec {
    fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    fun decode(text: String): ByteArray = Base64.getDecoder().decode(text)
}
