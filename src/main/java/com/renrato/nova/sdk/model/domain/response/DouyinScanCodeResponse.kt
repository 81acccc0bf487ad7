/*
 * Douyin-specific scan result: it binds the generic response to DouyinScanCodeCouponResponse,
 * hands coupon validation to it, reads order ids from the coupon, and derives the channel type
 * used in later transactions.
 */
package com.renrato.nova.sdk.model.domain.response

import androidx.annotation.Keep
import com.renrato.nova.sdk.constants.annotations.DouyinScanCodeVersion
import com.renrato.nova.sdk.constants.enums.OrderChannelType

@Keep
class DouyinScanCodeResponse :
    GenericScanCodeResponse<DouyinScanCodeCouponResponse>() {
    /**
     * 原始券类型, 为 2 时对应 FubeiQyk
     */
    var orgProductType: Int? = null
        private set

    override fun verifyCoupon(
        coupon: DouyinScanCodeCouponResponse?,
        channelType: String?
    ): Boolean {
        // A missing coupon fails validation instead of throwing.
        return coupon?.validate(channelType) ?: false
    }

    override fun getItemOrderId(): String? {
        // Only the first certificate's itemOrderId is used; an empty or null list gives null.
        return coupon?.certificates?.firstOrNull()?.itemOrderId
    }

    override fun getOrderId(): String? {
        return coupon?.orderId
    }

    /**
     * 计算抖音券事务或交易时需要的 orderChannelType 参数
     */
    val orderChannelType: OrderChannelType
        get() {
            // Check order matters: Alipay wins over orgProductType 2, which wins over couponType;
            // with no coupon the result is UnKnown.
            return coupon?.let {
                if ("ALIPAY" == channelType) {
                    OrderChannelType.Alipay
                } else if (orgProductType == 2) {
                    OrderChannelType.FubeiQyk
                } else {
                    when (it.couponType ?: DouyinScanCodeVersion.OpenLoop) {
                        DouyinScanCodeVersion.OpenLoop -> OrderChannelType.DouyinOpenLoop
                        DouyinScanCodeVersion.ClosedLoop -> OrderChannelType.DouyinClosedLoop
                        else -> OrderChannelType.UnKnown
                    }
                }
            } ?: OrderChannelType.UnKnown
        }
}
