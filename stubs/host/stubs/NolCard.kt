// Stand-in for a nol card (a DESFire card, which can't be had here): a card image, and a Robolectric shadow of
// IsoDep that answers APDUs from it: GetVersion, select application, read data, get value, debit, commit.
package stubs

import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import com.elterix.rtaparser.util.HexDecoder
import com.elterix.rtaparser.util.NumberParser
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBasicTagTechnology
import unnamed.HexUtil
import kotlin.random.Random

/**
 * A card image: data files and value files keyed "AID/file" in lower-case hex.
 */
class NolCard(val uid: ByteArray) {
    val files = mutableMapOf<String, ByteArray>()
    val values = mutableMapOf<String, Int>()
    var present = true
    private var application = ""
    private val debits = mutableMapOf<String, Int>()
    private val frames = ArrayDeque<ByteArray>()

    /** The tag Android hands the app when this card is held to the phone. */
    fun tag(): Tag {
        presented[HexUtil.bytesToHex(uid)] = this
        return Tag.createMockTag(uid, intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L)
    }

    fun answer(apdu: ByteArray): ByteArray {
        if (!present) throw TagLostException()
        val data = apdu.copyOfRange(5, 5 + apdu[4])
        val file = "$application/%02x".format(data.firstOrNull())
        when (apdu[1].toInt() and 0xFF) {
            0x60 -> frames += listOf(VERSION, VERSION, uid + ByteArray(7))
            0xAF -> if (frames.isEmpty()) return status(0x1C)
            0x5A -> application = HexUtil.bytesToHex(data)
            0xBD -> {
                val content = files[file] ?: return status(0xF0)
                val offset = data.number(1, 3)
                content.copyOfRange(offset, offset + data.number(4, 3)).toList().chunked(59).forEach { frames += it.toByteArray() }
            }
            0x6C -> return values[file]?.let { it.bytes() + status(0x00) } ?: status(0xF0)
            0xDC -> {
                val value = values[file] ?: return status(0xF0)
                val debit = debits.getOrDefault(file, 0) + data.number(1, 4)
                if (debit > value) return status(0xBE)
                debits[file] = debit
            }
            0xC7 -> debits.keys.toList().forEach { values[it] = values.getValue(it) - debits.remove(it)!! }
            else -> return status(0x1C)
        }
        if (frames.isEmpty()) return status(0x00)
        val frame = frames.removeFirst()
        return frame + status(if (frames.isEmpty()) 0x00 else 0xAF)
    }

    companion object {
        private val VERSION = byteArrayOf(0x04, 0x01, 0x01, 0x01, 0x00, 0x18, 0x05)
        val presented = mutableMapOf<String, NolCard>()

        /** A new card: its header file holds the number as the SDK's parser reads it, its purse the balance. */
        fun issue(cardNumber: Long, balance: Int, uid: ByteArray = Random.nextBytes(7)) = NolCard(uid).apply {
            files["ffffff/08"] = HexDecoder.decode(bits(64, 0 to 10, 0 to 20, 0 to 3, cardNumber to 32, 1 to 8))
            values["004078/01"] = balance + 32768
        }

        private fun status(code: Int) = byteArrayOf(0x91.toByte(), code.toByte())
    }
}

/** Fields (value to width in bits), most significant bit first, zero-padded to [size] bytes, as hex. */
fun bits(size: Int, vararg fields: Pair<Number, Int>): String {
    val binary = fields.joinToString("") { (value, width) ->
        (value.toLong() and (1L shl width) - 1).toString(2).padStart(width, '0')
    }.padEnd(size * 8, '0')
    return binary.chunked(8).joinToString("") { "%02X".format(it.toInt(2)) }
}

/** A number as the card keeps it: four bytes, least significant first. */
fun Int.bytes() = ByteArray(4) { (this shr 8 * it).toByte() }

private fun ByteArray.number(from: Int, count: Int) = NumberParser.parse(HexUtil.bytesToHex(this), IntArray(count) { from + it })

@Implements(IsoDep::class)
class ShadowNolCard : ShadowBasicTagTechnology() {
    @RealObject
    private lateinit var isoDep: IsoDep

    // The timeout is ignored in this stub, unlike IsoDep, which applies it to later transceive
    // calls.
    @Implementation
    protected fun setTimeout(timeout: Int) {
    }

    @Implementation
    protected fun transceive(data: ByteArray): ByteArray = NolCard.presented.getValue(HexUtil.bytesToHex(isoDep.tag.id)).answer(data)
}
