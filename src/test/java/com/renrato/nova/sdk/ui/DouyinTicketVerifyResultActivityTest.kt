/*
 * Tests the verify-result screen by launching it the way the SDK portal does. A bare host activity
 * calls startDouyinVerifyResult, and the intent it fires is taken from Robolectric and used to
 * build a real DouyinTicketVerifyResultActivity. The tests check the count text, where each of the
 * two buttons leads, and that an empty order number finishes the screen with a toast. setUp must
 * run before each test because the SDK is initialised there.
 */
package com.renrato.nova.sdk.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.renrato.nova.sdk.NovaSdkConfig
import com.renrato.nova.sdk.NovaSdkInitializer
import com.renrato.nova.sdk.NovaSdkPortal
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.TestHost
import com.renrato.nova.sdk.model.domain.response.DouyinVerifyCouponResponse
import com.renrato.nova.sdk.ui.douyin.DouyinTicketScanActivity
import com.renrato.nova.sdk.ui.douyin.DouyinTicketVerifyResultActivity
import org.junit.Assert.assertEquals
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
class DouyinTicketVerifyResultActivityTest {
    /**
     * Parsed from JSON rather than constructed, so verifyNumber is the only field set; its value 2
     * is the count the result text must show.
     */
    private val verified = Gson().fromJson("""{"verifyNumber":2}""", DouyinVerifyCouponResponse::class.java)

    @Before
    fun setUp() {
        NovaSdkInitializer.init(RuntimeEnvironment.getApplication(), NovaSdkConfig())
    }

    /**
     * Takes the intent the portal actually fired rather than building one by hand, so each test
     * also covers how the portal packs the order number and response into the launch.
     */
    private fun open(orderNo: String): DouyinTicketVerifyResultActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        NovaSdkPortal.startDouyinVerifyResult(host, orderNo, verified)
        return Robolectric.buildActivity(DouyinTicketVerifyResultActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun showsTheVerifiedCountAndContinueOpensTheScanScreen() {
        val screen = open("DY20241201001")
        assertEquals("成功核销2张券", screen.findViewById<TextView>(R.id.tv_result_info)!!.text.toString())

        // Continue is expected both to start the scan screen and to finish this one, which the
        // next two assertions check in turn.
        screen.findViewById<View>(R.id.tv_continue_verify)!!.performClick()
        assertEquals(DouyinTicketScanActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anEmptyOrderNumberClosesWithAToastAndDetailCloses() {
        // An empty order number is rejected while the screen starts up, so the toast and
        // isFinishing are checked without any click.
        val empty = open("")
        assertEquals("订单号不能为空", ShadowToast.getTextOfLatestToast())
        assertTrue(empty.isFinishing)

        val screen = open("DY20241201001")
        screen.findViewById<View>(R.id.tv_ticket_verify_detail)!!.performClick()
        assertTrue(screen.isFinishing)
    }
}
