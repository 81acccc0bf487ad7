/*
 * Verified ticket count; the private setter leaves filling it to deserialisation.
 */
package com.renrato.nova.sdk.model.domain.response

import androidx.annotation.Keep

@Keep
class DouyinVerifyCouponResponse {
    /**
     * 核销成功的券数量
     */
    var verifyNumber: Int? = null
        private set
}
