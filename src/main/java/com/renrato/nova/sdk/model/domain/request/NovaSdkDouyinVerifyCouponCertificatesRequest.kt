package com.renrato.nova.sdk.model.domain.request

//请求抖音核销
data class NovaSdkDouyinVerifyCouponCertificatesRequest(
    val encryptedCode: String,
    val certificateId: String,
    val itemOrderId: String
)
