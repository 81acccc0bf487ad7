package com.renrato.nova.sdk.ui.douyin

import com.renrato.nova.sdk.constants.enums.OrderChannelType
import com.renrato.nova.sdk.utils.RegexUtil
import java.util.regex.Pattern

object TicketCodeHelper {
    /**
     * 判断卡券码是否符合通用卡券码格式
     * 1、前 2 位为大小写字母；
     * 2、2 位后为数字、大小写字母
     */
    fun isCommonCouponPattern(ticketCode: String): Boolean {
        return RegexUtil.match(CommonCouponPattern, ticketCode)
    }

    fun getOrderChannelTypeByTicketCode(ticketCode: String): OrderChannelType {
        // The first match wins, so the order matters. A code holding every open-loop and Alipay
        // key is Alipay. The "GD" prefix is case-sensitive, unlike QYK and DP.
        return when {
            ticketCode.startsWith(AMAP_COUPON_PREFIX) -> OrderChannelType.Amap

            isAlipayTicket(ticketCode) -> OrderChannelType.Alipay

            // 抖音开环团购券需同时包含 app_id=、encrypted_data=、out_order_no=
            isDouyinOpenLoopTicket(ticketCode) -> OrderChannelType.DouyinOpenLoop

            // 抖音闭环团购券特征 https://v.douyin.com/ 开头 / 结尾 中间为0-9, a-z, A-Z, 5-10位
            RegexUtil.match(DouyinClosedLoopPattern, ticketCode) -> OrderChannelType.DouyinClosedLoop

            // 福贝权益卡, 以 QYK 开头(不区分大小写)
            isQykTicket(ticketCode) -> OrderChannelType.FubeiQyk

            // 美团点评
            isMeiTuanTicket(ticketCode) -> OrderChannelType.MeiTuan

            else -> OrderChannelType.UnKnown
        }
    }

    /**
     * 判断券是否为抖音开环团购券
     *
     * @param ticketCode 券码
     * @return 是否为抖音开环团购券
     * @see getOrderChannelTypeByTicketCode
     */
    private fun isDouyinOpenLoopTicket(ticketCode: String): Boolean {
        // These are plain substring checks, so the keys may appear anywhere and in any order.
        return DouyinOpenLoopElements.all { ticketCode.contains(it) }
    }

    /**
     * 判断券是否为支付宝团购券
     *
     * @param ticketCode 券码
     * @return 是否为支付宝团购券
     * @see getOrderChannelTypeByTicketCode
     */
    private fun isAlipayTicket(ticketCode: String): Boolean {
        return AlipayElements.all { ticketCode.contains(it) }
    }

    private fun isQykTicket(ticketCode: String): Boolean {
        return ticketCode.startsWith(QYK_COUPON_PREFIX, true)
    }

    private fun isMeiTuanTicket(ticketCode: String): Boolean {
        return ticketCode.startsWith(MEITUAN_DIANPING_PREFIX, true)
    }

    private const val AMAP_COUPON_PREFIX = "GD"
    private const val QYK_COUPON_PREFIX = "QYK"
    private const val MEITUAN_DIANPING_PREFIX = "DP"
    private val DouyinOpenLoopElements = arrayOf("app_id=", "encrypted_data=", "out_order_no=")
    private val AlipayElements = arrayOf("channel_type=ALIPAY", "app_id=", "out_order_no=")
    private val DouyinClosedLoopPattern by lazy { Pattern.compile("^https://v\\.douyin\\.com/[0-9a-zA-Z]{5,10}/$") }
    /**
     * "AB12" and "AB" match, but "A123" does not.
     */
    private val CommonCouponPattern by lazy { Pattern.compile("^[a-zA-Z]{2}[a-zA-Z0-9]*$") }
}
