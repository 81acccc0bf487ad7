/*
 * Groups the SDK's fixed values: config limits, URL schemes and their query keys, intent extra
 * keys, network field and header names, and a javascript: URL that calls a page bridge function.
 */
package com.renrato.nova.sdk.constants

internal object NovaSdkConstants {

    internal object Config {
        const val DefaultFontScale: Float = 1.0f
        const val ScanResultValidMillis: Long = 1000
        const val MAX_NET_REQUEST_RETRY_COUNT = 0
        const val MAX_NET_REQUEST_TIMEOUT = 30000
    }

    internal object Scheme {
        const val RenratoNovaScheme = "hk-nova://"
        const val FubeiAppScheme = "fubei://"
        const val NovaSdkScheme = "nova-sdk://"
        const val CouponVerify = "${NovaSdkScheme}platformapi/startapp?appId=coupon-verify"
    }

    internal object SchemeKey {
        const val ThirdStoreId = "thirdStoreId"
        const val ThirdStoreName = "thirdStoreName"
        const val NovaAppId = "novaAppId"
        const val ThirdUid = "thirdUid"
        const val PoiId = "poiId"
        const val ThirdOperatorId = "thirdOperatorId"
        const val ThirdOperatorName = "thirdOperatorName"
    }

    internal object ExtraKeys {
        /**
         * Extra keys share the EXTRA. prefix. Each must stay distinct, or two extras put in one
         * Intent overwrite each other.
         */
        const val ExtraModuleName = "EXTRA.MODULE_NAME"
        const val ExtraScanCodeChannel = "EXTRA.SCAN_CODE_CHANNEL"
        const val ExtraScanCodeResult = "EXTRA.SCAN_CODE_RESULT"
        const val ExtraTicketVerifyResult = "EXTRA.TICKET_VERIFY_RESULT"

        const val ExtraOrderId = "EXTRA.ORDER_ID"//订单号
    }

    internal object Network {
        const val JsonContentType = "application/json;charset=utf-8"

        const val Content = "content"
        const val Nonce = "nonce"
        const val Timestamp = "timestamp"
        const val Salt = "salt"
        const val Sign = "sign"

        const val RequestTraceId = "ltb-trace-id"

    }

    internal object JavascriptCall {
        const val JavaScript = "javascript:"
        /**
         * The javascript: prefix makes this a loadable URL. It calls dispatchMessageFromNative
         * with 'refreshPage', an empty '{}' object and 1.
         */
        const val RefreshPage = "${JavaScript}bridgeYesApi.dispatchMessageFromNative('refreshPage', '{}', 1)"
    }

}
