/*
 * Tests the manual code entry screen. setUp starts it through NovaSdkPortal from a host Activity
 * and builds the recorded intent, and submit types a code and clicks confirm. The tests cover a
 * good code opening the verify screen, how the confirm button and toasts react to blank, locally
 * rejected and unknown codes, and closing on a success event.
 */
package com.renrato.nova.sdk.ui

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.renrato.nova.sdk.NovaSdkPortal
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.TestHost
import com.renrato.nova.sdk.eventbus.NovaSdkVerifySuccessEvent
import com.renrato.nova.sdk.eventbus.publish
import com.renrato.nova.sdk.ui.douyin.DouyinExecuteTicketVerifyActivity
import com.renrato.nova.sdk.ui.douyin.DouyinTicketInputActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DouyinTicketInputActivityTest {
    private lateinit var server: NovaApiStubServer
    private lateinit var screen: DouyinTicketInputActivity

    @Before
    fun setUp() {
        server = TestHost.startApi()
        TestHost.initSdk(server.url)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        NovaSdkPortal.startDouyinTicketInputActivity(host)
        screen = Robolectric.buildActivity(DouyinTicketInputActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        TestHost.waitUntil { true }
    }

    @After
    fun tearDown() = server.stop()

    private fun submit(code: String) {
        // Confirm takes one click a second.
        Thread.sleep(1100)
        screen.findViewById<EditText>(R.id.et_douyin_ticket_code)!!.setText(code)
        screen.findViewById<TextView>(R.id.btn_confirm)!!.performClick()
    }

    @Test
    fun aTypedCodeIsSentAndAGoodAnswerOpensTheVerifyScreen() {
        submit("AB20241201005")
        TestHost.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(DouyinExecuteTicketVerifyActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun confirmFollowsTheTextAndBlankOrUnknownCodesShowToasts() {
        val confirm = screen.findViewById<TextView>(R.id.btn_confirm)!!
        // Confirm is disabled while the field is empty.
        assertFalse(confirm.isEnabled)
        submit("   ")
        // Whitespace alone enables confirm, but the blank code is caught on click with a toast.
        assertTrue(confirm.isEnabled)
        assertEquals("请输入核券券码", ShadowToast.getTextOfLatestToast())

        submit("GD123456")
        TestHost.waitUntil { true }
        // This code adds no toast, so the count stays at the single blank-code toast.
        assertEquals(1, ShadowToast.shownToastCount())

        submit("ZZ00000000")
        TestHost.waitUntil { ShadowToast.shownToastCount() == 2 }
        // An unknown code shows the server's message inside verify_scan_error and opens nothing.
        assertEquals(screen.getString(R.string.verify_scan_error, "券码不存在"), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun aVerifySuccessEventClosesTheScreen() {
        // A success event published on the bus closes this screen.
        NovaSdkVerifySuccessEvent().publish()
        TestHost.waitUntil { true }
        assertTrue(screen.isFinishing)
    }
}
