/*
 * Declares the coupon-info query endpoint: a NovaSdkQueryCouponInfoRequest is posted to this
 * relative path, which GsonPostRequest resolves against the configured base URL.
 */
package com.renrato.nova.sdk.api

import com.renrato.nova.sdk.model.domain.request.NovaSdkQueryCouponInfoRequest
import com.renrato.nova.sdk.model.domain.response.DouyinCouponInfoQueryResponse

class CouponInfoApi: ApiDefinition<NovaSdkQueryCouponInfoRequest, DouyinCouponInfoQueryResponse>(
    api = "/api/auth-provider-coupon/query-coupon-info",
    responseClass = DouyinCouponInfoQueryResponse::class.java
)
