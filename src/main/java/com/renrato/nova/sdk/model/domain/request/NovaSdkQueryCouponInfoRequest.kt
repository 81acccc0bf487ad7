package com.renrato.nova.sdk.model.domain.request

import androidx.annotation.Keep

//查询券有效期
@Keep
data class NovaSdkQueryCouponInfoRequest(
    val orderId: String,
    val itemOrderId: String
) : NovaSdkPublicRequest()
