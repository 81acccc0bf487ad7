package com.renrato.nova.sdk

import androidx.annotation.Keep
import androidx.core.util.Supplier
import com.renrato.nova.sdk.ui.scan.analyzer.IBarCodeDecoder

/**
 * Fields marked 必填 default to empty strings, and nothing in this class checks that they are set.
 */
@Keep
class NovaSdkConfig {
    /**
     * appid (必填)
     */
    var appId = ""

    /**
     * appSecret (必填)
     */
    var appSecret = ""

    /**
     * 第三方用户ID (必填)
     */
    var thirdUid = ""

    /**
     * POI门店ID (必填)
     */
    var poiId = ""

    /**
     * 第三方门店ID(外部门店ID) (必填)
     */
    var thirdStoreId = ""

    /**
     * 第三方操作人ID (选填)
     */
    var thirdOperatorId: String? = null

    /**
     * 第三方门店名称(外部门店名称) (选填)
     */
    var thirdStoreName: String? = null

    /**
     * 第三方操作人名称 (选填)
     */
    var thirdOperatorName: String? = null

    /**
     * 是否为debug模式 (选填)
     */
    var debuggable = false

    /**
     * 核销码二维码解码器
     */
    var barcodeOrQrDecoder: Supplier<IBarCodeDecoder>? = null

    /**
     * 显示Toast
     */
    var toastMaker: ((String?) -> Unit)? = null

    /**
     * 服务器地址 (默认为：https://nova-api.example)
     */
    var apiUrl = "https://nova-api.example"

    /**
     * token 失效回调
     */
    var onTokenExpired: (() -> Unit)? = null

    /**
     * 日志
     */
    var logHandler: ((Int, String?) -> Unit)? = null
}

val globalSdkConfig get() = NovaSdkInitializer.sdkConfig
