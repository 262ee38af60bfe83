/*
 * Tests PrimerNolPayNfcUtils under Robolectric. It covers the NFC status reported for missing
 * hardware, a disabled adapter and an enabled adapter. It also covers enabling and disabling
 * foreground dispatch on an activity, and which intents give up a tag. setUp starts the SDK and
 * declares the NFC system feature on the package manager of the SDK's context.
 */
package io.primer.nolpay.api

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import com.elterix.transit.rta.Transit
import io.primer.nolpay.api.models.NfcStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNfcAdapter
import stubs.NolCard

@RunWith(RobolectricTestRunner::class)
class NfcTest {
    @Before
    fun setUp() {
        startSdk()
        // Declares FEATURE_NFC on Transit.context, the context the SDK was started with.
        shadowOf(Transit.context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
    }

    /** One test: the SDK keeps the adapter of the app it started in, as on a device, and Robolectric makes one per test. */
    @Test
    fun statusAndDispatchFollowTheAdapter() {
        // With no NFC hardware the status is NFC_UNSUPPORTED, checked before any adapter is
        // fetched here.
        ShadowNfcAdapter.setNfcHardwareExists(false)
        assertEquals(NfcStatus.NFC_UNSUPPORTED, PrimerNolPayNfcUtils.nfcStatus)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        // Fetched from Transit.context, so its shadow is the adapter whose flags and dispatch
        // records the later asserts read.
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(Transit.context))
        adapter.setEnabled(false)
        assertEquals(NfcStatus.NFC_DISABLED, PrimerNolPayNfcUtils.nfcStatus)
        adapter.setEnabled(true)
        assertEquals(NfcStatus.NFC_ENABLED, PrimerNolPayNfcUtils.nfcStatus)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrimerNolPayNfcUtils.enableForegroundDispatch(activity, 7)
        assertEquals(activity, adapter.enabledActivity)
        // Dispatch registers exactly one intent filter, whose first action is
        // ACTION_TECH_DISCOVERED.
        assertEquals(NfcAdapter.ACTION_TECH_DISCOVERED, adapter.filters.single().getAction(0))
        PrimerNolPayNfcUtils.disableForegroundDispatch(activity)
        // Disabling dispatch records the same activity that enabling did.
        assertEquals(activity, adapter.disabledActivity)
    }

    @Test
    fun tagComesOnlyFromATechDiscoveredIntent() {
        // Only the tag is used here, so the card's number and balance don't matter.
        val tag = NolCard.issue(1L, 0).tag()
        val discovered = Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
        assertEquals(tag, PrimerNolPayNfcUtils.getAvailableTag(discovered))
        // An ACTION_TAG_DISCOVERED intent carrying the same tag gives null, so the intent's action
        // decides, not just the tag extra.
        assertNull(PrimerNolPayNfcUtils.getAvailableTag(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)))
        // A null intent gives null rather than throwing.
        assertNull(PrimerNolPayNfcUtils.getAvailableTag(null))
    }
}
