/*
 * Carries a coupon's validity start and end times as nullable strings.
 */
package com.renrato.nova.sdk.model.domain.response

import androidx.annotation.Keep

@Keep
class DouyinCouponInfoQueryResponse(
    val validStartTime: String? = null,
    val validEndTime: String? = null,
)
