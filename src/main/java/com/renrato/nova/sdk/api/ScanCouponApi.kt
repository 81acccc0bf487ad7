/*
 * Declares the scan-coupon endpoint; it posts a NovaSdkScanCouponRequest and shares the scan-code
 * response class with the input-coupon endpoint.
 */
package com.renrato.nova.sdk.api

import com.renrato.nova.sdk.model.domain.request.NovaSdkScanCouponRequest
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse

class ScanCouponApi: ApiDefinition<NovaSdkScanCouponRequest, DouyinScanCodeResponse>(
    api = "/api/auth-provider-coupon/scan-coupon",
    responseClass = DouyinScanCodeResponse::class.java
)
