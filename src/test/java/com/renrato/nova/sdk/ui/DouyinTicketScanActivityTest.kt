/*
 * Tests the scan screen without a camera. scan() writes a code straight into mScanResultCode and
 * waits until a new screen is started or the hint text changes. setUp grants camera permission,
 * and open() builds the screen and by default accepts the privacy tip, which is remembered in
 * shared preferences. The tests cover routing codes by channel, error hints and their reset,
 * repeated codes, host schemes, the privacy tip, and leaving the screen.
 */
package com.renrato.nova.sdk.ui

import android.Manifest
import android.content.Intent
import android.widget.TextView
import com.fshows.android.stark.scheme.SchemeDispatcher
import com.fshows.android.stark.scheme.SimpleSchemeAction
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.TestHost
import com.renrato.nova.sdk.eventbus.NovaSdkVerifyRescanEvent
import com.renrato.nova.sdk.eventbus.publish
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse
import com.renrato.nova.sdk.ui.douyin.DouyinExecuteTicketVerifyActivity
import com.renrato.nova.sdk.ui.douyin.DouyinTicketInputActivity
import com.renrato.nova.sdk.ui.douyin.DouyinTicketScanActivity
import com.google.gson.Gson
import novaapi.NovaApiStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DouyinTicketScanActivityTest {
    private lateinit var server: NovaApiStubServer

    @Before
    fun setUp() {
        server = TestHost.startApi()
        TestHost.initSdk(server.url)
        // Granted up front, so opening the screen never waits on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() = server.stop()

    private fun open(acceptPrivacyTip: Boolean = true): DouyinTicketScanActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DouyinTicketScanActivity::class.java)
            .putExtra("EXTRA.MODULE_NAME", "核销券")
        val activity = Robolectric.buildActivity(DouyinTicketScanActivity::class.java, intent).setup().get()
        TestHost.waitUntil { true }
        // The privacy tip appears until it is accepted, so it is confirmed here unless a test
        // checks it.
        if (acceptPrivacyTip) TestHost.clickAlertButton(activity, R.id.btn_confirm)
        return activity
    }

    private fun DouyinTicketScanActivity.scan(code: String): Intent? {
        mScanResultCode.value = code
        // Either a started screen or a changed hint ends the wait; a rejected code returns null.
        TestHost.waitUntil { shadowOf(this).peekNextStartedActivity() != null || hint() != getString(R.string.ticket_scan_hint) }
        return shadowOf(this).nextStartedActivity
    }

    private fun DouyinTicketScanActivity.hint() = findViewById<TextView>(R.id.tv_scan_code_hint)!!.text.toString()

    @Test
    fun aScannedCodeIsSentAndAGoodAnswerOpensTheVerifyScreen() {
        val activity = open()

        val next = activity.scan("DP20241201004")!!

        assertEquals(DouyinExecuteTicketVerifyActivity::class.java.name, next.component?.className)
        // The verify screen receives the lookup reply as JSON, and its order id equals the scanned
        // code.
        val response = Gson().fromJson(next.getStringExtra("EXTRA.SCAN_CODE_RESULT"), DouyinScanCodeResponse::class.java)
        assertEquals("DP20241201004", response.getOrderId())
        assertEquals("1.0.3.3.20240805", activity.findViewById<TextView>(R.id.tv_sdk_version)!!.text.toString())
    }

    @Test
    fun douyinAndAlipayLinksGoToScanCouponAndOtherCodesToInputCoupon() {
        val activity = open()
        // Share URLs are routed by their form: the one carrying channel_type=ALIPAY gets channel
        // "Alipay", and the other URL gets "DouyinOpenLoop".
        val douyin = activity.scan("https://developer.toutiao.com/api/apps/trade/v2/share?app_id=tt1&encrypted_data=dyEnc001&out_order_no=DY20241201001")
        val alipay = activity.scan("https://render.alipay.com/p/c/coupon?app_id=2021001&encrypted_data=aliEnc002&out_order_no=ALI20241201002&channel_type=ALIPAY")
        // The qyk prefix is recognised in lower case and gives "FubeiQyk"; any other plain code
        // falls back to "DouyinOpenLoop".
        val qyk = activity.scan("qyk20241201003")
        val common = activity.scan("AB20241201005")

        assertEquals("DouyinOpenLoop", douyin?.getSerializableExtra("EXTRA.SCAN_CODE_CHANNEL").toString())
        assertEquals("Alipay", alipay?.getSerializableExtra("EXTRA.SCAN_CODE_CHANNEL").toString())
        assertEquals("FubeiQyk", qyk?.getSerializableExtra("EXTRA.SCAN_CODE_CHANNEL").toString())
        assertEquals("DouyinOpenLoop", common?.getSerializableExtra("EXTRA.SCAN_CODE_CHANNEL").toString())
    }

    @Test
    fun rejectedCodesAndServerErrorsShowInTheHintUntilItResetsAfterTwoSeconds() {
        val activity = open()
        val scanCorrect = activity.getString(R.string.verify_scan_error, activity.getString(R.string.scan_correct_ticket_code))
        val commonCorrect = activity.getString(R.string.verify_scan_error, activity.getString(R.string.common_scan_correct_ticket_code))

        // A short share link is refused locally with scan_correct_ticket_code in the hint, and no
        // request is started.
        assertNull(activity.scan("https://v.douyin.com/AbC123/"))
        assertEquals(scanCorrect, activity.hint())
        // The reset comes after two seconds of looper time, which is about 100 of waitUntil's 20
        // ms passes.
        TestHost.waitUntil { activity.hint() == activity.getString(R.string.ticket_scan_hint) }

        // A URL with the expected query parameters but an unrecognised host is refused as well.
        assertNull(activity.scan("https://example.test/share?app_id=1&encrypted_data=2&out_order_no=3"))
        assertEquals(scanCorrect, activity.hint())
        TestHost.waitUntil { activity.hint() == activity.getString(R.string.ticket_scan_hint) }

        // A code with a hyphen gets the common_scan_correct_ticket_code message instead.
        assertNull(activity.scan("12-34"))
        assertEquals(commonCorrect, activity.hint())
        TestHost.waitUntil { activity.hint() == activity.getString(R.string.ticket_scan_hint) }

        // A code that passes the local checks but is unknown to the server shows the server's
        // message in the hint.
        assertNull(activity.scan("ZZ00000000"))
        assertEquals(activity.getString(R.string.verify_scan_error, "券码不存在"), activity.hint())
    }

    @Test
    fun aRepeatedCodeIsHandledOnceAndHostSchemesGoToTheDispatcher() {
        val taken = mutableListOf<String>()
        SchemeDispatcher.getInstance().registerAction(SimpleSchemeAction("fubei://") { _, data -> taken += data!!.data!!.getValue("page") })
        val activity = open()

        assertTrue(activity.scan("DP20241201004") != null)
        // The same code scanned again right after the first is ignored, so no second screen is
        // started.
        activity.mScanResultCode.value = "DP20241201004"
        TestHost.waitUntil { true }
        assertNull(shadowOf(activity).nextStartedActivity)

        // A host scheme is handed to SchemeDispatcher instead of being treated as a coupon code.
        activity.mScanResultCode.value = "fubei://open?page=1"
        TestHost.waitUntil { true }
        assertEquals(listOf("1"), taken)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun thePrivacyTipIsRememberedAndCancellingItClosesTheScreen() {
        open()
        // Acceptance from the first open is remembered, so the second open shows no tip.
        val again = open(acceptPrivacyTip = false)
        assertNull(again.supportFragmentManager.findFragmentByTag("TAG_ALERT_DIALOG_FRAGMENT"))
        assertFalse(again.isFinishing)

        // Clearing this preferences file forgets the acceptance, so the tip shows again.
        RuntimeEnvironment.getApplication().getSharedPreferences("fs_foundation_prefs", 0).edit().clear().commit()
        val refused = open(acceptPrivacyTip = false)
        // Cancelling the tip shows the camera permission toast and closes the screen.
        TestHost.clickAlertButton(refused, R.id.btn_cancel)
        assertEquals("未获得相机权限，请打开后重试", ShadowToast.getTextOfLatestToast())
        assertTrue(refused.isFinishing)
    }

    @Test
    fun manualInputOpensTheInputScreenAndBackOrARescanEventCloses() {
        val activity = open()
        // The manual input area opens the input screen.
        activity.findViewById<android.view.View>(R.id.cl_verify_code)!!.performClick()
        TestHost.waitUntil { true }
        assertEquals(DouyinTicketInputActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // A rescan event published on the bus closes the scan screen.
        NovaSdkVerifyRescanEvent().publish()
        TestHost.waitUntil { true }
        assertTrue(activity.isFinishing)

        val other = open(acceptPrivacyTip = false)
        // The start icon acts as back and closes the screen.
        other.findViewById<android.view.View>(R.id.iv_start_icon)!!.performClick()
        assertTrue(other.isFinishing)
    }
}
