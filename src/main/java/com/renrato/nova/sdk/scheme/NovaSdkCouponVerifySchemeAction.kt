/*
 * Registers an action for the coupon-verify URI; given non-empty parameters it copies them into
 * the global SDK config, then opens the Douyin ticket scan screen.
 */
package com.renrato.nova.sdk.scheme

import android.content.Context
import androidx.annotation.Keep
import com.fshows.android.stark.scheme.SchemeData
import com.fshows.android.stark.scheme.SimpleSchemeAction
import com.renrato.nova.sdk.NovaSdkPortal
import com.renrato.nova.sdk.globalSdkConfig
import com.renrato.nova.sdk.ext.nullToEmpty

@Keep
class NovaSdkCouponVerifySchemeAction : SimpleSchemeAction(
    "nova-sdk://platformapi/startapp?appId=coupon-verify",
    { context: Context, schemeData: SchemeData? ->
        // 用 scheme 参数填充全局配置, 然后打开抖音券扫码页
        schemeData?.data?.takeIf { it.isNotEmpty() }?.let {
            // Every field is reassigned before the screen opens, so values from an earlier launch
            // do not carry over.
            globalSdkConfig.apply {
                // The novaAppId key fills appId; a non-String value under any key makes its cast
                // throw ClassCastException.
                appId = (it["novaAppId"] as String?).nullToEmpty()
                poiId = (it["poiId"] as String?).nullToEmpty()
                thirdStoreId = (it["thirdStoreId"] as String?).nullToEmpty()
                thirdOperatorId = (it["thirdOperatorId"] as String?).nullToEmpty()
                thirdOperatorName = (it["thirdOperatorName"] as String?).nullToEmpty()
                thirdStoreName = (it["thirdStoreName"] as String?).nullToEmpty()
                thirdUid = (it["thirdUid"] as String?).nullToEmpty()
            }

            NovaSdkPortal.startDouyinTicketScanActivity(context)
        }
    }
)
