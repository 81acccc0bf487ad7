/*
 * Holds the group-buy product shown after a Douyin scan; its nullable identity, display and amount
 * fields have private setters, so other code can only read them, and
 * GenericScanCodeResponse.validate only requires this object to be non-null.
 */
package com.renrato.nova.sdk.model.domain.response

import androidx.annotation.Keep

@Keep
class DouyinScanCodeGoodsResponse {
    /**
     * 抖音团购的 productId
     */
    var productId: String? = null
        private set

    /**
     * 抖音团购的商品名
     */
    var productName: String? = null
        private set

    /**
     * 返回当前的实付金额
     */
    var actualAmount: Int? = null
        private set

    /**
     * 可以核销的券数量
     */
    var verifyNumber: Int? = null
        private set

    /**
     * 抖音商品图
     */
    var imageUrl: String? = null
        private set

    /**
     * 抖音团购的 productTypeDesc
     */
    var productTypeDesc: String? = null
        private set
}
