/*
 * Converts hex text to bytes and back, writing two lowercase digits per byte.
 */
package unnamed

import com.elterix.rtaparser.util.HexDecoder

object HexUtil {
    fun hexToBytes(hex: String): ByteArray = HexDecoder.decode(hex)

    fun bytesToHex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
