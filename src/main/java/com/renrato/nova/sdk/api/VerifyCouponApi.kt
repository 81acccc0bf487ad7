/*
 * Declares the verify-coupon endpoint; it posts the verify-coupon request type and parses a
 * successful payload into the verify-coupon response class.
 */
package com.renrato.nova.sdk.api

import com.renrato.nova.sdk.model.domain.request.NovaSdkDouyinVerifyCouponRequest
import com.renrato.nova.sdk.model.domain.response.DouyinVerifyCouponResponse

class VerifyCouponApi: ApiDefinition<NovaSdkDouyinVerifyCouponRequest, DouyinVerifyCouponResponse>(
    api = "/api/auth-provider-coupon/verify-coupon",
    responseClass = DouyinVerifyCouponResponse::class.java
)
