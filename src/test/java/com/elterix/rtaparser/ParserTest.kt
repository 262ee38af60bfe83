/*
 * Builds card images with CardImage, decodes them through CardDataParser, CardInfoMapper and
 * CardRecord, and compares the result with the values the image was built from. Days count from
 * 1997-01-01 and times are minutes after midnight, so day 10100 at 555 reads 2024-08-27 09:15.
 */
package com.elterix.rtaparser

import com.elterix.rtaparser.card.CardInfoMapper
import com.elterix.rtaparser.card.CardRecord
import com.elterix.rtaparser.card.ContractRecord
import com.elterix.rtaparser.dto.CardBaseDetailInput
import com.elterix.rtaparser.dto.Command
import com.elterix.rtaparser.dto.ContactlessCardHeaderInfoInput
import com.elterix.rtaparser.dto.StandardDataInput
import com.elterix.rtaparser.dto.TransactionRecordsInput
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ParserTest {
    @Test
    fun headerGivesCardNumberUidAndReadRandom() {
        val header = CardImage(cardNumber = 987654321L).header
        // Only the third, fifth, sixth and eighth replies are read: the UID from the third's first
        // 14 characters, the header from the fifth and sixth joined back together, and read random
        // from the eighth.
        val replies = listOf(
            "04010101001805", "04010101001805", "04A1B2C3D4E5F6" + "00000000000000",
            "", header.take(118), header.drop(118), "", "0102030405060708",
        )
        val input = ContactlessCardHeaderInfoInput()
        // Each reply ends in 9100, which the parser strips as the two status bytes.
        input.commandList = replies.mapIndexed { i, reply -> Command(i + 1, "", "", reply + "9100") }
        val output = CardDataParser.parseContactlessCardHeader(input)
        assertEquals(987654321L, output.cardNumber)
        assertEquals("04A1B2C3D4E5F6", output.uid)
        assertEquals("0102030405060708", output.readRandom)
    }

    @Test
    fun cardInfoMapsEveryFile() {
        val info = CardInfoMapper.toCardInfo(CardImage().input())
        assertEquals(1234567890L, info.cardNumber)
        assertEquals(1, info.cardType)
        assertEquals(3, info.profileNumberForClientConcessionType)
        // Day 10957 is 2027-01-01, and the purse holds 4200 + 32768.
        assertEquals("2027-01-01", info.cardExpiryDate)
        assertEquals(4200, info.purseBalance)
        assertEquals(true, info.autoReloadActive)
        // The env keeps 50 with its hundredths flag set, so the amount reads 5000; day 11500 is
        // 2028-06-27.
        assertEquals(5000, info.autoReloadAmount)
        assertEquals("2028-06-27", info.autoReloadExpiryDate)

        val reload = info.beanPurseLogData.single()
        assertEquals(listOf(41, "2024-08-27 09:15", 2000, 77), listOf(reload.etsn, reload.reloadDateTime, reload.reloadAmount, reload.deviceId))
        val journey = info.beanEventLogData.single()
        assertEquals(
            listOf(12, "2024-12-05 18:00", 9, 88, 5, 300, 350, 350),
            listOf(journey.ctsn, journey.eventDateTime, journey.eventServiceProvider, journey.deviceId, journey.eventCode,
                journey.eventLocationId, journey.eventPurseVariationOnTravel, journey.priceAmount)
        )
        // etsn comes from the reload and ctsn from the journey; the last-transaction fields match
        // the journey, the later event.
        assertEquals(listOf(41, 12, "2024-12-05", 88), listOf(info.etsn, info.ctsn, info.lastTransactionEventDate, info.lastTransactionDeviceId))

        val (premium, free) = info.beanContractData.toList()
        // Contract 7 runs from day 10000 (2024-05-19), sold there at minute 510, to day 10365
        // (2025-05-19); its code is 100 plus its id.
        assertEquals(
            listOf(4, 107, 7, 2, 1, "2024-05-19", "2025-05-19", true, 900, "2024-05-19 08:30", 1, 3),
            listOf(premium.contractListTariff, premium.productCode, premium.productId, premium.productProvider, premium.productStatus,
                premium.productValidityStartDate, premium.productValidityEndDate, premium.productIsUsed, premium.productPriceAmount,
                premium.productSaleDateTime, premium.productZoneValidity, premium.productPassengerClass)
        )
        assertEquals(listOf(2, 108), listOf(free.contractListTariff, free.productCode))
        assertEquals(true, info.rtaProductAutoRenew)
    }

    @Test
    fun autoRenewIsPendingOnlyWhenOnAndNotYetRenewed() {
        fun pending(contract: Contract) = CardInfoMapper.toCardInfo(CardImage(contracts = listOf(contract)).input()).let {
            listOf(it.beanContractData.single().productAutoRenew, it.beanContractData.single().productAutoRenewed, it.rtaProductAutoRenew)
        }
        // Only the defaults (renew date set, auto-renew bit 0, status 1, tariff 4, provider 2)
        // keep the card flag; changing any one clears it, and renew date 0 also clears
        // productAutoRenew.
        assertEquals(listOf(true, false, true), pending(Contract(7)))
        assertEquals(listOf(true, true, false), pending(Contract(7, autoRenew = 1)))
        assertEquals(listOf(false, false, false), pending(Contract(7, renewDate = 0)))
        assertEquals(listOf(true, false, false), pending(Contract(7, status = 0)))
        assertEquals(listOf(true, false, false), pending(Contract(7, tariff = 2)))
        assertEquals(listOf(true, false, false), pending(Contract(7, provider = 3)))
        // One pending contract suffices beside one already renewed.
        assertEquals(true, CardInfoMapper.toCardInfo(CardImage(contracts = listOf(Contract(7, autoRenew = 1), Contract(8))).input()).rtaProductAutoRenew)
    }

    @Test
    fun dataInputsFeedTheMapper() {
        val image = CardImage()
        val base = CardBaseDetailInput().apply {
            cardHeader = image.header
            balance = image.purse
        }
        // Partial inputs pass through AllDataInput and back before mapping.
        val card = CardInfoMapper.toCardInfo(StandardDataInput.fromAllDataInput(base.toAllDataInput()))
        assertEquals(1234567890L, card.cardNumber)
        assertEquals(4200, card.purseBalance)

        val records = TransactionRecordsInput().apply {
            fat = image.fat
            purseLog = image.purseLog
            // eventLog2 becomes the event log the mapper reads, as the ctsn of 12 shows.
            eventLog2 = image.eventLog
        }
        val logs = CardInfoMapper.toCardInfo(StandardDataInput.fromAllDataInput(records.toAllDataInput()))
        assertEquals(41, logs.beanPurseLogData.single().etsn)
        assertEquals(12, logs.beanEventLogData.single().ctsn)
    }

    @Test
    fun emptyFilesGiveAnEmptyCard() {
        val info = CardInfoMapper.toCardInfo(StandardDataInput())
        // With no files the card number is null while the card type reads 0.
        assertNull(info.cardNumber)
        assertEquals(0, info.cardType)
        assertNull(info.cardExpiryDate)
        assertEquals(0, info.beanPurseLogData.size + info.beanEventLogData.size + info.beanContractData.size)
        assertEquals(false, info.rtaProductAutoRenew)
    }

    @Test
    fun keepPremiumContractsDropsTheOthers() {
        val info = CardInfoMapper.toCardInfo(CardImage(contracts = listOf(Contract(1, tariff = 3), Contract(2, tariff = 5), Contract(3, tariff = 4))).input())
        // Of tariffs 3, 5 and 4, only the tariff 3 contract is dropped; a card holding only tariff
        // 4 comes back unchanged.
        assertEquals(listOf(2, 3), CardInfoMapper.keepPremiumContracts(info).beanContractData.map { it.productId })
        val premiumOnly = CardInfoMapper.toCardInfo(CardImage(contracts = listOf(Contract(1))).input())
        assertEquals(premiumOnly.beanContractData.toList(), CardInfoMapper.keepPremiumContracts(premiumOnly).beanContractData.toList())
    }

    @Test
    fun productViewsAndMonthlyValidity() {
        val card = CardRecord.parse(CardImage(contracts = listOf(
            Contract(1), Contract(2, tariff = 3, validityMask = 1), Contract(3, tariff = 3, validityMask = 1, zoneFlags = 1), Contract(4, status = 0),
        )).input())
        assertNotNull(card.getProductView(1))
        assertNotNull(card.getProductView(2))
        // A status of 0 gives no view even before validation.
        assertNull(card.getProductView(4))
        // validateContracts(3) rewrites states: contract 2, with mask 1 and no zone flag, gets
        // state 2 (FALLBACK_CODE + 4) and loses its view; contract 3, with zone flag 1, gets state
        // 4 and status 0.
        assertTrue(card.validateContracts(3))
        assertNull(card.getProductView(2))
        assertEquals(0, card.getProductView(3)!!.contract.status)
        assertEquals(listOf(4, 2, 4), card.tariffTable.records.take(3).map { it.state })
        assertNull(CardRecord().apply { contracts = arrayOf(ContractRecord()) }.getProductView(7))
    }

    @Test
    fun blockedCardsAndExpiryChecks() {
        val valid = CardRecord.parse(CardImage().input())
        // The holder header is valid until 06/2027, so a 2027 range returns 0 and a 2028 range
        // returns 1.
        assertEquals(0, valid.checkCode(202701, 202712))
        assertEquals(1, valid.checkCode(202801, 202812))
        assertEquals(0, valid.checkCode())
        assertEquals(0, valid.code)

        val blocked = CardRecord.parse(CardImage(blockCode = 3).input())
        assertEquals(listOf(3, 3), listOf(blocked.checkCode(), blocked.code))
        val flagged = CardRecord.parse(CardImage(blockCode = 3, blockFlagged = true).input())
        // A flagged entry still makes checkCode return 3 but leaves the code property 0; card type
        // 2 gives 2 (UNSUPPORTED) with code 0.
        assertEquals(listOf(3, 0), listOf(flagged.checkCode(), flagged.code))
        val other = CardRecord.parse(CardImage(cardType = 2).input())
        assertEquals(listOf(2, 0), listOf(other.checkCode(), other.code))
    }
}
