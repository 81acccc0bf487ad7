/*
 * Handles the coupon-verify scheme URI. It copies the scheme's parameters into the shared SDK
 * config and then opens the Douyin ticket scan screen. If the scheme data is null or has no
 * parameters, nothing is written and the scan screen is not opened.
 */
package scheme

import com.fshows.android.stark.scheme.SchemeData
import com.fshows.android.stark.scheme.SimpleSchemeAction
import com.renrato.nova.sdk.NovaSdkPortal

import config.SdkConfigHolder

import util.safeString

/**
 * Nova SDK —— 券核销 Scheme Action
 */
class CouponVerifyAction : SimpleSchemeAction(
    "nova-sdk://platformapi/startapp?appId=coupon-verify",
    { context, schemeData: SchemeData? ->
        val params = schemeData?.data
        // 参数非空时写入 SDK 配置，然后打开抖音券扫码页
        if (schemeData != null && !params.isNullOrEmpty()) {
            // Keys are mapped to config fields, and novaAppId fills appId. Every field is
            // overwritten on each call, and each value goes through safeString.
            SdkConfigHolder.obtainConfig().apply {
                appId = params["novaAppId"].safeString()
                poiId = params["poiId"].safeString()
                thirdStoreId = params["thirdStoreId"].safeString()
                thirdOperatorId = params["thirdOperatorId"].safeString()
                thirdOperatorName = params["thirdOperatorName"].safeString()
                thirdStoreName = params["thirdStoreName"].safeString()
                thirdUid = params["thirdUid"].safeString()
            }
            // This is called only after the config has been filled.
            NovaSdkPortal.startDouyinTicketScanActivity(context)
        }
    }
)
