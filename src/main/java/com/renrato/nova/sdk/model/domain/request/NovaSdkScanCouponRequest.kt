package com.renrato.nova.sdk.model.domain.request

import androidx.annotation.Keep

//扫码
@Keep
data class NovaSdkScanCouponRequest(
    val encryptedData:String, //加密数据
    val outOrderNo: String,    //交易订单号
) : NovaSdkPublicRequest()
