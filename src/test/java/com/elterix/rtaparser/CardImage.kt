package com.elterix.rtaparser

import com.elterix.rtaparser.dto.StandardDataInput
import stubs.bits
import stubs.bytes
import unnamed.HexUtil

/** A contract as the card keeps it: its contract list entry, contract record and counter record. */
data class Contract(
    val productId: Int,
    val tariff: Int = 4,
    val status: Int = 1,
    val provider: Int = 2,
    val used: Int = 1,
    val validityMask: Int = 0,
    val zoneFlags: Int = 0,
    val autoRenew: Int = 0,
    val renewDate: Int = 11000,
)

/** A card image in the parser's layout; days count from 1997-01-01. */
data class CardImage(
    val cardNumber: Long = 1234567890L,
    val cardType: Int = 1,
    val balance: Int = 4200,
    val blockCode: Int? = null,
    val blockFlagged: Boolean = false,
    val contracts: List<Contract> = listOf(Contract(7), Contract(8, tariff = 2)),
) {
    /**
     * 64 bytes; the card number fills the 32 bits after bit 33, and the card type fills the next
     * 8.
     */
    val header = bits(64, 0 to 10, 0 to 20, 0 to 3, cardNumber to 32, cardType to 8)
    /**
     * The purse is kept offset by 32768, in four bytes with the least significant first, so 4200
     * is stored as 36968.
     */
    val purse = HexUtil.bytesToHex((balance + 32768).bytes())

    /** Record sizes in 16-byte blocks: env 64, context 32, contract list 32, special event list 32; logs 64; contracts 64; counters 32. */
    val fat = bits(32, 1 to 8, 0 to 18, 0 to 1, 0x4222000 to 28, 0x400000000000L to 48, 0x440000000000L to 48, 0x4000000000L to 40, 0x200000000000L to 48)

    /** Expiry 2027-01-01, auto-reload on, holder profile 3, holder header valid until 06/2027, auto-reload 50.00 until day 11500. */
    val env = bits(
        64, 0 to 7, 0 to 7, 0 to 6, 0 to 24, 0 to 16, 10957 to 14, 1 to 2, 0 to 16, 0 to 16, 1 to 3, 5 to 12,
        0 to 8, 3 to 8, 0 to 8, 0 to 8, (6 shl 8 or 27) to 12, 0 to 8, 0 to 8, 0 to 8, 0 to 10, 0 to 16,
        (if (blockCode == null) 0 else 1) to 4, *block(),
        0 to 8, 0 to 3, 0 to 2, 1 to 1, 1 to 1, 50 to 15, 1 to 1, 10 to 15, 0 to 1, 11500 to 14,
    )

    /**
     * A 4-bit count, then 24 bits per contract: tariff, a zero bit, the used flag, and its 1-based
     * position in the contract file.
     */
    val contractList = bits(32, contracts.size to 4, *contracts.flatMapIndexed { i, c -> listOf(c.tariff to 17, 0 to 1, c.used to 2, i + 1 to 4) }.toTypedArray())

    /** Each contract: tariff code 100 + id, sold on day 10000 at 08:30, valid from day 10000 to 10365, price 900. */
    val contractFile = contracts.joinToString("") { c ->
        bits(
            64, 0 to 20, 0 to 20, c.provider to 24, 100 + c.productId to 16, 9 to 16, 3 to 32, 0L to 40, 2 to 2, 0 to 2, c.productId to 6,
            c.validityMask to 16, 1 to 13, 0 to 11, 900 to 16, 0 to 16, 0 to 16, 0 to 7, 0b101000000 to 9, 10000 to 14, 10365 to 14,
            0b00000100 to 8, c.zoneFlags to 16, 0b1100 to 4, 10000 to 14, 510 to 11, 0 to 2, 0 to 11, 0 to 16, 0 to 8,
            0 to 8, 0 to 8, 0 to 14, 0 to 5, 0 to 20, 0 to 2, c.autoRenew to 1, c.renewDate to 14,
        )
    }

    /**
     * Only the last 10 bits, the status, vary per contract; the rest of each 32-byte counter
     * record is zero.
     */
    val counterFile = contracts.joinToString("") { bits(32, 0 to 28, 0 to 12, 0 to 2, 0 to 14, 0 to 11, 0 to 10, it.status to 10) }

    /** One reload of 20.00 (serial 41) on day 10100 at 09:15 from device 77. */
    val purseLog = event(10100, 555, 77, 0, serial = 41, amount = 2000) + bits(64)

    /** One journey (serial 12) on day 10200 at 18:00 at location 300, device 88, fare 350, purse -350. */
    val eventLog = event(10200, 1080, 88, 350, serial = 12, amount = 350, location = 300)

    /** A blocking entry with the code; when flagged, its flags field has bit 0 set. */
    private fun block(): Array<Pair<Int, Int>> = when {
        // Without a block code the entry is left out, and the count written before it is 0.
        blockCode == null -> arrayOf()
        // A flagged entry starts with 100 in its first 3 bits and adds a 24-bit field holding 1;
        // an unflagged one is 6 bits long.
        blockFlagged -> arrayOf(4 to 3, blockCode to 3, 1 to 24)
        else -> arrayOf(0 to 3, blockCode to 3)
    }

    fun input() = StandardDataInput().also {
        it.cardHeader = header
        it.balance = purse
        it.fat = fat
        it.env = env
        it.contractList = contractList
        it.contract = contractFile
        it.counter = counterFile
        it.purseLog = purseLog
        it.eventLog = eventLog
    }

    /**
     * A 64-byte log record; time is minutes of the day (555 is 09:15, 1080 is 18:00), and the
     * fixed 5 and 9 are the event code and provider the tests expect.
     */
    private fun event(date: Int, time: Int, device: Int, fare: Int, serial: Int, amount: Int, location: Int = 0) = bits(
        64, 0 to 28, 0 to 28, date to 14, time to 11, 5 to 8, 9 to 24, 0 to 4, 0 to 3, 0 to 8, location to 16, 0 to 8, device to 24,
        0 to 16, 0 to 16, 0 to 8, 0 to 24, 0 to 16, 0 to 8, 0 to 16, 0 to 16, 0 to 8, 0 to 5, 0 to 8, 0 to 8, 0 to 8,
        0 to 8, 0 to 16, 0 to 16, 0 to 16, 0 to 16, fare to 16, 0 to 4, 0 to 8, 4 to 8, serial to 16, amount to 16,
    )
}
