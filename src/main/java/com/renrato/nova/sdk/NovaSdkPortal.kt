/*
 * Public entry point for the host app. handleScheme passes a URL to the shared SchemeDispatcher,
 * where init registered the coupon-verify action. The other methods launch the Douyin ticket scan,
 * manual input, verify-execution and result screens. Each call just forwards its arguments to the
 * target activity's run helper.
 */
package com.renrato.nova.sdk

import android.content.Context
import androidx.annotation.Keep
import com.fshows.android.stark.scheme.SchemeDispatcher
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse
import com.renrato.nova.sdk.model.domain.response.DouyinVerifyCouponResponse
import com.renrato.nova.sdk.ui.douyin.DouyinExecuteTicketVerifyActivity
import com.renrato.nova.sdk.ui.douyin.DouyinTicketInputActivity
import com.renrato.nova.sdk.ui.douyin.DouyinTicketScanActivity
import com.renrato.nova.sdk.ui.douyin.DouyinTicketVerifyResultActivity

/**
 * SDK入口
 */
@Keep
object NovaSdkPortal {
    fun handleScheme(context: Context, url: String): Boolean {
        // Returns whatever Boolean the dispatcher reports for this URL, so the caller can decide
        // whether to handle it itself.
        return SchemeDispatcher.getInstance().onNewScheme(context, url)
    }

    fun startDouyinTicketScanActivity(
        context: Context,
        extra: Map<String, String>? = null
    ) {
        DouyinTicketScanActivity.run(context)
    }

    fun startDouyinTicketInputActivity(context: Context) {
        DouyinTicketInputActivity.run(context)
    }

    fun startExecuteVerifyDouyinTicket(
        context: Context,
        douyinScanCodeResp: DouyinScanCodeResponse
    ) {
        DouyinExecuteTicketVerifyActivity.run(context, douyinScanCodeResp)
    }

    fun startDouyinVerifyResult(
        context: Context,
        orderNo: String,
        douyinVerifyCouponResp: DouyinVerifyCouponResponse
    ) {
        // Both the order number and the verify response are handed to the result screen together.
        DouyinTicketVerifyResultActivity.run(context, orderNo, douyinVerifyCouponResp)
    }
}
