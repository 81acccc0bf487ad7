/*
 * Models the coupon part of a Douyin scan result and checks it locally; validate picks the
 * required fields first by channel, then by couponType.
 */
package com.renrato.nova.sdk.model.domain.response

import androidx.annotation.Keep
import com.renrato.nova.sdk.constants.annotations.DouyinScanCodeVersion

@Keep
class DouyinScanCodeCouponResponse {
    /**
     * 抖音券核销/验券专用的编码
     */
    var verifyToken: String? = null
        private set

    /**
     * 抖音来源券的订单号
     */
    var orderId: String? = null
        private set

    /**
     * 抖音券包过期时间
     */
    var expireTime: String? = null
        private set

    /**
     * 1 代表开环, 2代表闭环, 为 null 时按开环处理
     */
    var couponType: Int? = null
        private set

    /**
     * 优惠券详情, 可能是 null
     */
    var certificates: List<DouyinCertificatesResponse>? = null
        private set

    /**
     * 本地验证, 判断协议的必填字段是否都存在
     *
     * @param channelType 来源, 来自支付宝时为 ALIPAY 字符串
     */
    fun validate(channelType: String?): Boolean {
        // The literal-first comparison keeps a null channelType off the Alipay path; Alipay
        // coupons ignore couponType entirely.
        if ("ALIPAY" == channelType) {
            // 支付宝的券需要 orderId 和 1张以上的券
            return !orderId.isNullOrEmpty()
                    && !certificates.isNullOrEmpty()
        } else {
            // A null couponType counts as OpenLoop; any other unrecognised value reaches else and
            // fails.
            return when (couponType ?: DouyinScanCodeVersion.OpenLoop) {
                DouyinScanCodeVersion.OpenLoop -> { // 开环, 需要 verifyToken, orderId 和 至少1张券
                    !verifyToken.isNullOrEmpty()
                            && !orderId.isNullOrEmpty()
                            && !certificates.isNullOrEmpty()
                }

                // Example: a ClosedLoop coupon with a verifyToken, one certificate and a null
                // orderId still passes.
                DouyinScanCodeVersion.ClosedLoop -> { // 闭环, 需要 verifyToken 和 至少1张券
                    !verifyToken.isNullOrEmpty()
                            && !certificates.isNullOrEmpty()
                }

                else -> false
            }
        }
    }
}
