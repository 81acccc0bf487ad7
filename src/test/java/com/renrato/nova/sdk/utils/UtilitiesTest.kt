/*
 * Covers the SDK's small utilities through their outputs: number, string and JSON extensions,
 * phone checks, random strings, ticket-code classification, Douyin and Alipay link checks, and
 * scan-response validation by channel. The last test initialises the SDK twice. First it checks
 * the default log and toast behaviour, then it installs host handlers that must take over both.
 * Asset loading is checked to fail without throwing when a file is absent.
 */
package com.renrato.nova.sdk.utils

import android.util.Log
import com.google.gson.Gson
import com.renrato.nova.sdk.NovaSdkConfig
import com.renrato.nova.sdk.NovaSdkInitializer
import com.renrato.nova.sdk.constants.enums.OrderChannelType
import com.renrato.nova.sdk.ext.asGenericObject
import com.renrato.nova.sdk.ext.asObject
import com.renrato.nova.sdk.ext.centToAmountStr
import com.renrato.nova.sdk.ext.emptyToNull
import com.renrato.nova.sdk.ext.infoLog
import com.renrato.nova.sdk.ext.debugLog
import com.renrato.nova.sdk.ext.loadAssetsAsByteArray
import com.renrato.nova.sdk.ext.loadAssetsAsText
import com.renrato.nova.sdk.ext.nullToEmpty
import com.renrato.nova.sdk.ext.showToast
import com.renrato.nova.sdk.ext.toHtmlText
import com.renrato.nova.sdk.ext.toInteger
import com.renrato.nova.sdk.ext.toJsonString
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse
import com.renrato.nova.sdk.ui.douyin.DouyinModuleHelper
import com.renrato.nova.sdk.ui.douyin.TicketCodeHelper
import parse.TicketCodeClassifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {

    @Test
    fun numbersStringsAndJsonConvert() {
        // Cents to amount text: 12345 gives 123.45; 1250 with the currency flag gives a prefixed
        // 12.5, so the trailing zero is dropped; null gives 0.
        assertEquals("123.45", 12345.centToAmountStr(false))
        assertEquals("¥12.5", 1250L.centToAmountStr(true))
        assertEquals("0", (null as Int?).centToAmountStr(false))
        assertEquals(7, "7".toInteger())
        assertEquals(-1, "12a".toInteger(-1))
        // 3000000000 is above Int.MAX_VALUE, so parsing fails and the default 0 comes back, just
        // as 12a falls back to its explicit -1.
        assertEquals(0, "3000000000".toInteger())
        assertEquals("", null.nullToEmpty())
        assertNull("".emptyToNull())
        // Empty input gives null rather than an empty Spanned, and tags are stripped from the
        // rendered text.
        assertNull("".toHtmlText())
        assertEquals("粗体", "<b>粗体</b>".toHtmlText().toString())

        // A local data class, so equals compares by name and the parsed objects can be checked
        // against literals.
        data class Item(val name: String)
        assertEquals("""{"name":"a"}""", Item("a").toJsonString())
        assertEquals(Item("b"), """{"name":"b"}""".asObject<Item>())
        assertEquals(listOf(Item("c")), """[{"name":"c"}]""".asGenericObject<List<Item>>())
        assertNull("".asObject<Item>())
    }

    @Test
    fun phoneChecksAndRandomStrings() {
        assertTrue(RegexUtil.isPhoneNumber("13800138000"))
        // Ten digits fail the full check. The input check accepts a three-digit prefix and rejects
        // null.
        assertFalse(RegexUtil.isPhoneNumber("1380013800"))
        assertTrue(RegexUtil.isInputPhoneNumber("138"))
        assertFalse(RegexUtil.isInputPhoneNumber(null))

        // The default length is 32 and the default type gives letters only. Type.All over 400
        // characters is expected to include at least one character that is neither a letter nor a
        // digit.
        assertEquals(32, RandomStringUtil.randomString().length)
        assertTrue(RandomStringUtil.randomString(50, RandomStringUtil.Type.Number).all { it.isDigit() })
        assertTrue(RandomStringUtil.randomString(50).all { it.isLetter() })
        assertTrue(RandomStringUtil.randomString(400, RandomStringUtil.Type.All).any { !it.isLetterOrDigit() })
    }

    @Test
    fun ticketCodesAreClassifiedAndLinksValidated() {
        val douyinLink = "https://developer.toutiao.com/api/apps/trade/v2/share?app_id=tt1&encrypted_data=e&out_order_no=o"
        // Case matters: GD123 maps to Amap but gd1 falls to UnKnown, while lowercase qyk and dp
        // prefixes map to FubeiQyk and MeiTuan.
        assertEquals(OrderChannelType.Amap, TicketCodeHelper.getOrderChannelTypeByTicketCode("GD123"))
        assertEquals(OrderChannelType.DouyinOpenLoop, TicketCodeHelper.getOrderChannelTypeByTicketCode(douyinLink))
        assertEquals(OrderChannelType.DouyinClosedLoop, TicketCodeHelper.getOrderChannelTypeByTicketCode("https://v.douyin.com/AbC12/"))
        // A channel_type=ALIPAY parameter is expected to decide the channel even when it is added
        // to a link that otherwise classifies as DouyinOpenLoop.
        assertEquals(OrderChannelType.Alipay, TicketCodeHelper.getOrderChannelTypeByTicketCode("x?channel_type=ALIPAY&app_id=1&out_order_no=2"))
        assertEquals(OrderChannelType.Alipay, TicketCodeClassifier.resolveChannelType("$douyinLink&channel_type=ALIPAY"))
        assertEquals(OrderChannelType.FubeiQyk, TicketCodeHelper.getOrderChannelTypeByTicketCode("qyk1"))
        assertEquals(OrderChannelType.MeiTuan, TicketCodeHelper.getOrderChannelTypeByTicketCode("dp1"))
        assertEquals(OrderChannelType.UnKnown, TicketCodeHelper.getOrderChannelTypeByTicketCode("gd1"))
        // AB12 passes the common coupon pattern and A123 fails it.
        assertTrue(TicketCodeHelper.isCommonCouponPattern("AB12"))
        assertFalse(TicketCodeHelper.isCommonCouponPattern("A123"))

        // douyinValidate is checked on path and parameters, not host: another host with the share
        // path passes, the same parameters on another path fail, and an empty encrypted_data
        // fails.
        assertTrue(DouyinModuleHelper.parseUrlToDouyinTicketEntity(douyinLink).douyinValidate())
        assertTrue(DouyinModuleHelper.parseUrlToDouyinTicketEntity("https://other.test/api/apps/trade/v2/share?app_id=1&encrypted_data=2&out_order_no=3").douyinValidate())
        assertFalse(DouyinModuleHelper.parseUrlToDouyinTicketEntity("https://other.test/x?app_id=1&encrypted_data=2&out_order_no=3").douyinValidate())
        assertFalse(DouyinModuleHelper.parseUrlToDouyinTicketEntity(douyinLink.replace("encrypted_data=e", "encrypted_data=")).douyinValidate())
        // alipayValidate passes with app_id and out_order_no and fails once out_order_no is
        // dropped.
        assertTrue(DouyinModuleHelper.parseUrlToDouyinTicketEntity("https://a.test/?app_id=1&out_order_no=2&channel_type=ALIPAY").alipayValidate())
        assertFalse(DouyinModuleHelper.parseUrlToDouyinTicketEntity("https://a.test/?app_id=1&channel_type=ALIPAY").alipayValidate())
    }

    @Test
    fun scanResponsesValidateByChannel() {
        // Each response carries only the keys in its JSON string; every other field keeps whatever
        // value Gson leaves when a key is missing.
        fun response(json: String) = Gson().fromJson(json, DouyinScanCodeResponse::class.java)
        val certificates = """"certificates":[{"encryptedCode":"e","certificateId":"c","itemOrderId":"i"}]"""
        // Open loop: with goods present, verifyToken, orderId and certificates validate, and the
        // item order id comes from the certificate. Dropping orderId fails validation.
        val openLoop = response("""{"goods":{},"coupon":{"verifyToken":"t","orderId":"o",$certificates}}""")
        assertTrue(openLoop.validate())
        assertEquals(OrderChannelType.DouyinOpenLoop, openLoop.orderChannelType)
        assertEquals("i", openLoop.getItemOrderId())
        assertFalse(response("""{"goods":{},"coupon":{"verifyToken":"t",$certificates}}""").validate())
        // couponType 2 switches the response to closed loop, which validates without orderId.
        val closedLoop = response("""{"goods":{},"coupon":{"verifyToken":"t","couponType":2,$certificates}}""")
        assertTrue(closedLoop.validate())
        assertEquals(OrderChannelType.DouyinClosedLoop, closedLoop.orderChannelType)
        // channelType ALIPAY validates with orderId and certificates but no verifyToken.
        val alipay = response("""{"goods":{},"channelType":"ALIPAY","coupon":{"orderId":"o",$certificates}}""")
        assertTrue(alipay.validate())
        assertEquals(OrderChannelType.Alipay, alipay.orderChannelType)
        // orgProductType 2 on its own marks FubeiQyk. With goods missing, even a full open-loop
        // coupon fails validation. An empty object is UnKnown.
        assertEquals(OrderChannelType.FubeiQyk, response("""{"orgProductType":2,"coupon":{}}""").orderChannelType)
        assertFalse(response("""{"coupon":{"verifyToken":"t","orderId":"o",$certificates}}""").validate())
        assertEquals(OrderChannelType.UnKnown, response("{}").orderChannelType)
    }

    @Test
    fun logsAndToastsGoToTheHostWhenItSetsThemAndAssetsLoadOrFailQuietly() {
        val app = RuntimeEnvironment.getApplication()
        NovaSdkInitializer.init(app, NovaSdkConfig())
        ShadowLog.clear()
        // With the default config the debug line is dropped and the info line is formatted with
        // its argument under the NovaSdk tag, so only shown 5 is logged.
        debugLog("hidden")
        infoLog("shown %d", 5)
        showToast("默认")
        assertEquals(listOf("shown 5"), ShadowLog.getLogsForTag("NovaSdk").map { it.msg })
        assertEquals("默认", ShadowToast.getTextOfLatestToast())

        val logs = mutableListOf<String>()
        val toasts = mutableListOf<String?>()
        // Re-initialising replaces the handlers: debug lines now reach logHandler with the
        // Log.DEBUG level, and toasts reach toastMaker. The system toast count stays at 1 from the
        // earlier toast.
        NovaSdkInitializer.init(app, NovaSdkConfig().apply {
            logHandler = { level, message -> logs += "$level $message" }
            toastMaker = { toasts += it }
        })
        debugLog("to host")
        showToast("宿主")
        assertEquals(listOf("${Log.DEBUG} to host"), logs)
        assertEquals(listOf("宿主"), toasts)
        assertEquals(1, ShadowToast.shownToastCount())

        // A missing asset gives an empty string for text but null for bytes, and neither call
        // throws.
        assertEquals("", "missing.json".loadAssetsAsText())
        assertNull("missing.json".loadAssetsAsByteArray())
    }
}
