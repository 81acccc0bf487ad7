/*
 * Declares the input-coupon endpoint; it posts a NovaSdkInputScanRequest, and a success parses
 * into the scan-code response class.
 */
package com.renrato.nova.sdk.api

import com.renrato.nova.sdk.model.domain.request.NovaSdkInputScanRequest
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse

class InputCouponApi: ApiDefinition<NovaSdkInputScanRequest, DouyinScanCodeResponse>(
    api = "/api/auth-provider-coupon/input-coupon",
    responseClass = DouyinScanCodeResponse::class.java
)
