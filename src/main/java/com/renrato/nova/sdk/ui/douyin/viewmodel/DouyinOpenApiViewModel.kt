/*
 * Sends coupon scan, manual-entry, verification and info-lookup requests through the base view
 * model's request queue and exposes each outcome as LiveData for the UI to observe. A scan or
 * manual entry fills ticketScanResult or ticketScanErrorResult, and that scan response is the
 * input that verifyCouponTicket turns into a verify request, whose outcome lands in
 * ticketVerifyResult or ticketVerifyErrorResult. queryCouponInfo only fills couponInfoResponse.
 * Verification therefore needs a scan response obtained first.
 */
package com.renrato.nova.sdk.ui.douyin.viewmodel

import androidx.lifecycle.MutableLiveData

import com.renrato.nova.sdk.api.CouponInfoApi
import com.renrato.nova.sdk.api.InputCouponApi
import com.renrato.nova.sdk.api.NovaSdkResponseCallback
import com.renrato.nova.sdk.api.NovaSdkVolleyRequest
import com.renrato.nova.sdk.api.ScanCouponApi
import com.renrato.nova.sdk.api.VerifyCouponApi
import com.renrato.nova.sdk.constants.annotations.BoolValue
import com.renrato.nova.sdk.eventbus.NovaSdkVerifySuccessEvent
import com.renrato.nova.sdk.eventbus.publish
import com.renrato.nova.sdk.ext.nullToEmpty
import com.renrato.nova.sdk.model.domain.request.NovaSdkDouyinVerifyCouponCertificatesRequest
import com.renrato.nova.sdk.model.domain.request.NovaSdkDouyinVerifyCouponRequest
import com.renrato.nova.sdk.model.domain.request.NovaSdkInputScanRequest
import com.renrato.nova.sdk.model.domain.request.NovaSdkQueryCouponInfoRequest
import com.renrato.nova.sdk.model.domain.request.NovaSdkScanCouponRequest
import com.renrato.nova.sdk.model.domain.response.DouyinCouponInfoQueryResponse
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse
import com.renrato.nova.sdk.model.domain.response.DouyinVerifyCouponResponse
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewModel

open class DouyinOpenApiViewModel : NovaSdkBaseViewModel() {

    /**
     * Both the camera scan and the manual input paths post here, so an observer cannot tell which
     * call produced a value; a null result is never posted.
     */
    val ticketScanResult = MutableLiveData<DouyinScanCodeResponse>()
    /**
     * Receives only the message argument of the error callback from either scan path; the first
     * callback argument is discarded.
     */
    val ticketScanErrorResult = MutableLiveData<String>()
    val ticketVerifyResult = MutableLiveData<DouyinVerifyCouponResponse>()
    val ticketVerifyErrorResult = MutableLiveData<String>()
    /**
     * Has no error counterpart: failures in queryCouponInfo leave it unchanged.
     */
    val couponInfoResponse = MutableLiveData<DouyinCouponInfoQueryResponse>()


    /**
     * 扫码将数据发送给服务端
     */
    fun douyinOpenLoopTicketScan(encryptedData: String, outOrderNo: String) {
        val scanCodeRequest = NovaSdkScanCouponRequest(encryptedData = encryptedData, outOrderNo = outOrderNo)
        val volleyRequest = NovaSdkVolleyRequest(
            ScanCouponApi()
        )
        // Unlike the manual input path, no loading callbacks are passed, so no loading indicator
        // is toggled for a camera scan.
        addToRequestQueue(
            volleyRequest.request(
                req = scanCodeRequest,
                responseCallback = NovaSdkResponseCallback<DouyinScanCodeResponse>(
                    { result ->
                        result?.let {
                            // postValue lets the callback run off the main thread; if several
                            // values are posted before the main thread dispatches, observers see
                            // only the last.
                            ticketScanResult.postValue(it)
                        }
                    },
                    { _, msg ->
                        ticketScanErrorResult.postValue(msg)
                    })
            )
        )
    }

    /**
     * 手动输入券码核销
     */
    fun douyinOpenLoopTicketInput(couponCode: String, scanQr: Boolean = false) {
        val volleyRequest =
            NovaSdkVolleyRequest(
                InputCouponApi()
            )
        // A false scanQr sends null rather than a false value, so the flag is only set when true.
        addToRequestQueue(
            volleyRequest.request(
                req = NovaSdkInputScanRequest(
                    code = couponCode,
                    scanQr = if (scanQr) BoolValue.True else null
                ),
                NovaSdkResponseCallback(
                    { result ->
                        result?.let {
                            ticketScanResult.postValue(it)
                        }
                    },
                    { _, msg ->
                        ticketScanErrorResult.postValue(msg)
                    },
                    {
                        // The third and fourth callbacks show and hide the base view model's
                        // loading indicator around this request.
                        showLoading()
                    },
                    {
                        hideLoading()
                    }
                )
            )
        )
    }

    /**
     * 核销
     */
    fun verifyCouponTicket(quantity: Int, scanCodeResp: DouyinScanCodeResponse) {
        // A scan response without a coupon still produces a request, with an empty token and a
        // null order id.
        val verifyToken = scanCodeResp.coupon?.verifyToken ?: ""
        val orderId = scanCodeResp.coupon?.orderId

        // 可以核销的券码，实际可核销数量小于鼓励核销数量，则全部核销完毕
        val certificatesList = arrayListOf<NovaSdkDouyinVerifyCouponCertificatesRequest>()
        // Invalid certificates are dropped before counting, so with 3 valid certificates and
        // quantity 5 all 3 are sent, and with quantity 2 only the first 2 in list order; quantity
        // 0 sends an empty list, and a negative quantity makes take throw.
        scanCodeResp.coupon?.certificates
            ?.filter { it.validate() }
            ?.take(quantity)
            ?.forEach {
                certificatesList.add(
                    NovaSdkDouyinVerifyCouponCertificatesRequest(
                        encryptedCode = it.encryptedCode!!,
                        certificateId = it.certificateId!!,
                        itemOrderId = it.itemOrderId!!
                    )
                )
            }
        val verifyCouponRequest =
            NovaSdkDouyinVerifyCouponRequest(
                verifyToken = verifyToken,
                orderId = orderId,
                certificates = certificatesList
            )

        // The success event is published before the null check, so it fires even when the response
        // body is null.
        addToRequestQueue(
            NovaSdkVolleyRequest(
                VerifyCouponApi()
            ).request(
                req = verifyCouponRequest,
                responseCallback = NovaSdkResponseCallback(
                    { result ->
                        // 发送核销成功事件
                        NovaSdkVerifySuccessEvent().publish()
                        // 展示核销成功页
                        result?.let { ticketVerifyResult.postValue(it) }
                    },
                    { _, msg ->
                        ticketVerifyErrorResult.postValue(msg)
                    },
                    {
                        showLoading()
                    },
                    {
                        hideLoading()
                    }
                )
            )
        )
    }

    fun queryCouponInfo(orderId: String?, itemOrderId: String?) {
        // Null ids are passed through nullToEmpty instead of failing here.
        val infoRequest = NovaSdkQueryCouponInfoRequest(
            orderId = orderId.nullToEmpty(),
            itemOrderId = itemOrderId.nullToEmpty()
        )
        val infoRequestApi = CouponInfoApi()

        // The error callback ignores both its arguments and no loading callbacks are given, so
        // this lookup fails silently.
        addToRequestQueue(
            NovaSdkVolleyRequest(
                infoRequestApi
            ).request(
                req = infoRequest,
                responseCallback = NovaSdkResponseCallback(
                    { result ->
                        result?.let {
                            couponInfoResponse.postValue(it)
                        }
                    },
                    { _, _ ->
                    })

            )
        )
    }


}
