/*
 * Base for scan-code responses: the shared store, goods, channel and extra fields are read-only to
 * other code, while each subclass supplies the coupon type, its validation and where the order ids
 * live.
 */
package com.renrato.nova.sdk.model.domain.response

abstract class GenericScanCodeResponse<T> {

    /**
     * 门店信息
     */
    var storeInfo: DouyinScanCodeStoreResponse? = null
        private set

    /**
     * 商品信息
     */
    var goods: DouyinScanCodeGoodsResponse? = null
        private set

    /**
     * 优惠券信息
     */
    var coupon: T? = null
        private set

    /**
     * 来源渠道, 来自支付宝时为 ALIPAY
     */
    var channelType: String? = null
        private set

    /**
     * 其它附加字段
     */
    var extraInfo: ScanCodeExtraInfo? = null
        private set

    /**
     * 本地验证, 判断协议的必填字段是否都存在
     */
    fun validate(): Boolean {
        // Goods must be present before the coupon check runs; the subclass receives channelType so
        // Alipay coupons can follow different rules.
        return goods != null && verifyCoupon(coupon, channelType)
    }

    /**
     * 验证优惠券的字段是否合法
     */
    protected abstract fun verifyCoupon(coupon: T?, channelType: String?): Boolean

    /**
     * 方便获取 itemOrderId 这个字段, 各子类的 itemOrderId 字段位置不同
     */
    abstract fun getItemOrderId(): String?

    /**
     * 方便获取来源侧的 orderId 字段, 各子类的 orderId 字段位置不同
     */
    abstract fun getOrderId(): String?
}
