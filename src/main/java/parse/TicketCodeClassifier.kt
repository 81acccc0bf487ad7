/*
 * Turns a raw scanned ticket string into an OrderChannelType by trying fixed rules in priority
 * order, where the first match wins. Prefix rules use startsWith. Parameter rules need every
 * listed fragment to appear anywhere in the string, in any order. The link rule is an anchored
 * regex. isCommonCouponCode is a separate check that resolveChannelType never calls.
 */
package parse

import com.renrato.nova.sdk.constants.enums.OrderChannelType

import java.util.regex.Pattern

import app.common.matchesInput

object TicketCodeClassifier {
    // 开放循环码特征（全部参数乱序匹配）
    private val OPEN_LOOP_PARTS = arrayOf(
        "app_id=",
        "encrypted_data=",
        "out_order_no="
    )

    // 支付宝码特征（参数含 channel_type）
    private val ALIPAY_PARTS = arrayOf(
        "channel_type=ALIPAY",
        "app_id=",
        "out_order_no="
    )

    // 闭环码特征（格式：https://v.douyin.com/{5-10位字母数字}/）
    private val DouyinClosedLoopPattern by lazy { Pattern.compile("^https://v\\.douyin\\.com/[0-9a-zA-Z]{5,10}/$") }

    // 通用券码：两位字母开头，其后为字母或数字
    private val CommonCouponPattern by lazy { Pattern.compile("^[a-zA-Z]{2}[a-zA-Z0-9]*$") }
    /**
     * Needs two letters first, then only letters or digits: "AB12" passes, while "A123" and the
     * empty string fail.
     */
    fun isCommonCouponCode(ticketCode: String): Boolean {
        return CommonCouponPattern.matchesInput(ticketCode)
    }

    /**
     * 根据原始串规则识别码类型
     */
    fun resolveChannelType(ticketCode: String): OrderChannelType {
        // 规则1：高德码（以GD开头）
        if (ticketCode.startsWith("GD")) {
            // This prefix check is case-sensitive, unlike rules 5 and 6, so "gd1" is not Amap.
            return OrderChannelType.Amap
        }
        // 规则2：支付宝码（包含所有支付宝码特征，先于开放循环码判断）
        if (ALIPAY_PARTS.all { ticketCode.contains(it) }) {
            // Alipay must be tested first because it shares app_id= and out_order_no= with the
            // open-loop set. For example,
            // "app_id=1&encrypted_data=x&out_order_no=2&channel_type=ALIPAY" also holds every
            // open-loop fragment, but it returns Alipay here.
            return OrderChannelType.Alipay
        }
        // 规则3：开放循环码（乱序包含所有开放循环码特征）
        if (OPEN_LOOP_PARTS.all { ticketCode.contains(it) }) {
            return OrderChannelType.DouyinOpenLoop
        }
        // 规则4：抖音券码（https://v.douyin.com/{5-10位字母数字}/）
        if (DouyinClosedLoopPattern.matchesInput(ticketCode)) {
            return OrderChannelType.DouyinClosedLoop
        }
        // 规则5：付呗券码（以QYK/qyk开头）
        if (ticketCode.startsWith("QYK", ignoreCase = true)) {
            return OrderChannelType.FubeiQyk
        }
        // 规则6：美团券码（以DP/dp开头）
        if (ticketCode.startsWith("DP", ignoreCase = true)) {
            // Both "DP9" and "dp9" match. A string that fits no rule becomes UnKnown.
            return OrderChannelType.MeiTuan
        }
        // 未知类型
        return OrderChannelType.UnKnown
    }
}
