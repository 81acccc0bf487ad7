package com.renrato.nova.sdk.model.domain.request

//请求抖音核销
class NovaSdkDouyinVerifyCouponRequest(
    val verifyToken: String = "",
    val orderId: String? = null,
    val certificates: ArrayList<NovaSdkDouyinVerifyCouponCertificatesRequest> = arrayListOf()
) : NovaSdkPublicRequest()
