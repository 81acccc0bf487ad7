/*
 * Drives the verify screen end to end against the stub server. A host Activity asks NovaSdkPortal
 * to start the screen with a coupon fetched through TestHost, and Robolectric then builds the
 * recorded intent. The test class registers itself on NovaSdkEventBusManager, so its @Subscribe
 * methods collect success and rescan events into events for the tests to inspect. The tests cover
 * the shown fields and their fallbacks, the quantity bounds, a successful verify, a refused repeat
 * verify, and starts with bad input.
 */
package com.renrato.nova.sdk.ui

import android.app.Activity
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.common.eventbus.Subscribe
import com.google.gson.Gson
import com.renrato.nova.sdk.NovaSdkPortal
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.TestHost
import com.renrato.nova.sdk.eventbus.NovaSdkEventBusManager
import com.renrato.nova.sdk.eventbus.NovaSdkVerifyRescanEvent
import com.renrato.nova.sdk.eventbus.NovaSdkVerifySuccessEvent
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse
import com.renrato.nova.sdk.ui.douyin.DouyinExecuteTicketVerifyActivity
import com.renrato.nova.sdk.ui.douyin.DouyinTicketScanActivity
import com.renrato.nova.sdk.ui.douyin.DouyinTicketVerifyResultActivity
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
class DouyinExecuteTicketVerifyActivityTest {
    private lateinit var server: NovaApiStubServer
    private lateinit var host: Activity
    /**
     * Filled by the two subscriber methods below and read by the verify and refusal tests.
     */
    private val events = mutableListOf<Any>()

    /**
     * The event bus dispatches by parameter type, so the two overloads named on each receive only
     * their own event.
     */
    @Subscribe
    fun on(event: NovaSdkVerifySuccessEvent) { events += event }

    @Subscribe
    fun on(event: NovaSdkVerifyRescanEvent) { events += event }

    @Before
    fun setUp() {
        server = TestHost.startApi()
        // A coupon without its own store name is expected to show this host value instead.
        TestHost.initSdk(server.url) { thirdStoreName = "宿主门店" }
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The bus is a process-wide object, so registering here and unregistering in tearDown
        // keeps earlier test instances from collecting events.
        NovaSdkEventBusManager.register(this)
    }

    @After
    fun tearDown() {
        NovaSdkEventBusManager.unregister(this)
        server.stop()
    }

    private fun open(response: DouyinScanCodeResponse): DouyinExecuteTicketVerifyActivity {
        // The portal only records an intent on host; the screen is then built from that intent,
        // and one looper pass runs its posted setup work.
        NovaSdkPortal.startExecuteVerifyDouyinTicket(host, response)
        val screen = Robolectric.buildActivity(DouyinExecuteTicketVerifyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        TestHost.waitUntil { true }
        return screen
    }

    private fun DouyinExecuteTicketVerifyActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Confirming the quantity first opens an alert, and the verify is sent only after that alert's
     * confirm button is clicked.
     */
    private fun DouyinExecuteTicketVerifyActivity.confirmQuantity() {
        findViewById<View>(R.id.tv_confirm)!!.performClick()
        TestHost.waitUntil { true }
        TestHost.clickAlertButton(this, R.id.btn_confirm)
    }

    @Test
    fun verifyingTheChosenTicketsOpensTheResultScreen() {
        // The stub reports four valid tickets for this code, so choosing 3 is within range.
        val screen = open(TestHost.fetchCoupon("8812010060"))
        screen.findViewById<EditText>(R.id.et_quantity_input)!!.setText("3")
        screen.confirmQuantity()

        TestHost.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val result = shadowOf(screen).nextStartedActivity
        assertEquals(DouyinTicketVerifyResultActivity::class.java.name, result.component?.className)
        assertEquals("CL20241201006", result.getStringExtra("EXTRA.ORDER_ID"))
        // The result screen receives the verify reply as JSON, carrying the chosen count of 3.
        assertEquals("""{"verifyNumber":3}""", result.getStringExtra("EXTRA.TICKET_VERIFY_RESULT"))
        assertTrue(events.single() is NovaSdkVerifySuccessEvent)
        assertTrue(screen.isFinishing)
        // After 3 of the 4 tickets are verified, the stub reports 1 left (4 − 3).
        assertEquals(1, TestHost.fetchCoupon("8812010060").goods?.verifyNumber)
    }

    @Test
    fun showsTheCouponWithItsFallbacksLabelsAndExpiry() {
        val douyin = open(TestHost.fetchCoupon("DP20241201004"))
        assertEquals("抖音", douyin.text(R.id.tv_group_buying_channel))
        assertEquals("点评测试门店", douyin.text(R.id.tv_store_name))
        assertEquals("精选午餐套餐", douyin.text(R.id.tv_goods_name))
        assertEquals("¥39", douyin.text(R.id.tv_ticket_price))
        assertEquals("团购券", douyin.text(R.id.lv_group_buying_ticket_label))
        // The count text is a Spanned in which only the number and its surrounding spaces, " 2 ",
        // are coloured red.
        val total = douyin.findViewById<TextView>(R.id.tv_ticket_total)!!.text as Spanned
        assertEquals("共 2 张有效券", total.toString())
        val red = total.getSpans(0, total.length, ForegroundColorSpan::class.java).single()
        assertEquals(" 2 ", total.subSequence(total.getSpanStart(red), total.getSpanEnd(red)).toString())
        // The expiry line is filled after the screen opens, so the test waits for it instead of
        // reading it at once.
        TestHost.waitUntil { douyin.text(R.id.tv_expiration_date).isNotEmpty() }
        assertEquals("有效期至：2025-05-31 23:59:59", douyin.text(R.id.tv_expiration_date))

        val card = open(TestHost.fetchCoupon("QYK20241201003"))
        assertEquals("商圈卡", card.text(R.id.tv_group_buying_channel))
        // This card coupon has no store name of its own, so the screen shows the thirdStoreName
        // set in setUp.
        assertEquals("宿主门店", card.text(R.id.tv_store_name))

        val closedLoop = open(TestHost.fetchCoupon("8812010060"))
        assertEquals("有效期至：2025-12-31 23:59:59", closedLoop.text(R.id.tv_expiration_date))

        val labelled = open(TestHost.fetchCoupon("AB20241201005"))
        assertEquals("美团", labelled.text(R.id.tv_group_buying_channel))
        // The channel and label come from the coupon, not from fixed defaults.
        assertEquals("次卡", labelled.text(R.id.lv_group_buying_ticket_label))
    }

    @Test
    fun theQuantityStaysWithinOneToTheValidCount() {
        val screen = open(TestHost.fetchCoupon("8812010060"))
        val input = screen.findViewById<EditText>(R.id.et_quantity_input)!!
        val minus = screen.findViewById<View>(R.id.iv_minus)!!
        val plus = screen.findViewById<View>(R.id.iv_plus)!!
        val confirm = screen.findViewById<View>(R.id.tv_confirm)!!
        // Starts at 1 with minus disabled, because 1 is the lower bound.
        assertEquals("1", input.text.toString())
        assertFalse(minus.isEnabled)

        plus.performClick()
        assertEquals("2", input.text.toString())
        // Typing 9 against four valid tickets is clamped to 4, and plus is disabled at the top.
        input.setText("9")
        assertEquals("4", input.text.toString())
        assertFalse(plus.isEnabled)
        minus.performClick()
        assertEquals("3", input.text.toString())
        // Typing 0 is raised to the lower bound of 1.
        input.setText("0")
        assertEquals("1", input.text.toString())

        // Empty text is left empty and only disables confirm, until a number is typed again.
        input.setText("")
        assertFalse(confirm.isEnabled)
        input.setText("2")
        assertTrue(confirm.isEnabled)
    }

    @Test
    fun aRefusedVerifyShowsTheErrorDialogWhoseButtonsRescanOrGoBack() {
        // The same fetched response is used for both screens, so the second verify repeats one the
        // stub has already accepted.
        val coupon = TestHost.fetchCoupon("DP20241201004")
        val first = open(coupon)
        first.confirmQuantity()
        TestHost.waitUntil { first.isFinishing }
        // Drops the success event of the first verify, so only the rescan event is counted later.
        events.clear()

        val again = open(coupon)
        again.confirmQuantity()
        TestHost.waitUntil { again.supportFragmentManager.findFragmentByTag("TAG_ALERT_DIALOG_FRAGMENT") != null }
        val dialog = (again.supportFragmentManager.findFragmentByTag("TAG_ALERT_DIALOG_FRAGMENT") as androidx.fragment.app.DialogFragment).dialog!!
        assertEquals("券码核销失败", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("券码已核销", dialog.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        // Confirm stays enabled after a refusal, so the quantity can be sent again.
        assertTrue(again.findViewById<View>(R.id.tv_confirm)!!.isEnabled)

        // The dialog's confirm button posts a rescan event, reopens the scan screen and closes
        // this one.
        TestHost.clickAlertButton(again, R.id.btn_confirm)
        assertTrue(again.isFinishing)
        assertTrue(events.single() is NovaSdkVerifyRescanEvent)
        assertEquals(DouyinTicketScanActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }

    @Test
    fun anInvalidResponseOpensNothingAndAStartWithoutExtrasCloses() {
        // Gson maps "{}" to a response with every field null, which the portal turns down with a
        // toast and no started screen.
        NovaSdkPortal.startExecuteVerifyDouyinTicket(host, Gson().fromJson("{}", DouyinScanCodeResponse::class.java))
        assertNull(shadowOf(host).nextStartedActivity)
        assertEquals("券数据错误，请检查券码后重试", ShadowToast.getTextOfLatestToast())

        // Started without any extras, the screen shows an unknown-code toast and finishes itself.
        val bare = Robolectric.buildActivity(DouyinExecuteTicketVerifyActivity::class.java,
            android.content.Intent(host, DouyinExecuteTicketVerifyActivity::class.java)).setup().get()
        TestHost.waitUntil { true }
        assertEquals("未知的券码类型，请重试", ShadowToast.getTextOfLatestToast())
        assertTrue(bare.isFinishing)
    }
}
