/*
 * Holds one Douyin certificate's redemption codes; private setters keep them read-only to other
 * code, and validate reports whether all three are present.
 */
package com.renrato.nova.sdk.model.domain.response

import androidx.annotation.Keep

@Keep
class DouyinCertificatesResponse {
    /**
     * 优惠券的验券码
     */
    var encryptedCode: String? = null
        private set

    /**
     * 抖音优惠券 ID
     */
    var certificateId: String? = null
        private set

    /**
     * 抖音 itemOrderId
     */
    var itemOrderId: String? = null
        private set

    /**
     * 本地验证, 判断协议的必填字段是否都存在
     */
    fun validate(): Boolean {
        // An empty string fails just like null.
        return arrayOf(encryptedCode, certificateId, itemOrderId).all { !it.isNullOrEmpty() }
    }
}
