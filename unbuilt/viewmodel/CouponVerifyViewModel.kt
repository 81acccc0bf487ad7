/*
 * Runs the coupon network calls, which are scanning by encrypted data or by typed code, verifying
 * certificates and querying coupon details. Each method builds a request, wraps it with
 * ApiRequestBuilder and a flow, and hands it to execute. Callbacks report through postValue, so
 * they may come from any thread. Both scan methods share scanCodeResult and scanErrorMessage, so
 * an observer cannot tell which call produced a value. verifyCoupon consumes a scan response.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData

import api.ApiRequestBuilder
import api.CouponInfoQueryFlow
import api.InputScanFlow
import api.ResultCallbacks
import api.ScanCouponFlow
import api.VerifyCouponFlow

import base.BaseRequestViewModel

import com.renrato.nova.sdk.eventbus.NovaSdkVerifySuccessEvent
import com.renrato.nova.sdk.eventbus.publish
import com.renrato.nova.sdk.model.domain.request.NovaSdkDouyinVerifyCouponCertificatesRequest
import com.renrato.nova.sdk.model.domain.request.NovaSdkDouyinVerifyCouponRequest
import com.renrato.nova.sdk.model.domain.request.NovaSdkInputScanRequest
import com.renrato.nova.sdk.model.domain.request.NovaSdkQueryCouponInfoRequest
import com.renrato.nova.sdk.model.domain.request.NovaSdkScanCouponRequest
import com.renrato.nova.sdk.model.domain.response.DouyinCouponInfoQueryResponse
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse
import com.renrato.nova.sdk.model.domain.response.DouyinVerifyCouponResponse

import util.safeString

/**
 * Nova SDK —— 券核销 ViewModel
 */
class CouponVerifyViewModel : BaseRequestViewModel() {
    /**
     * A successful but null scan response posts nothing.
     */
    val scanCodeResult: MutableLiveData<DouyinScanCodeResponse> = MutableLiveData()
    val scanErrorMessage: MutableLiveData<String> = MutableLiveData()

    val verifyResult: MutableLiveData<DouyinVerifyCouponResponse> = MutableLiveData()
    val verifyErrorMessage: MutableLiveData<String> = MutableLiveData()

    /**
     * This has no error counterpart, because queryCouponInfo ignores failures.
     */
    val couponInfo: MutableLiveData<DouyinCouponInfoQueryResponse> = MutableLiveData()

    fun scanCoupon(encryptedData: String, outOrderNo: String) {
        val request = NovaSdkScanCouponRequest(encryptedData, outOrderNo)
        // Only the success and fail callbacks are passed here, unlike in inputScanCode.
        ApiRequestBuilder(ScanCouponFlow())
            .createRequest(
                ResultCallbacks<DouyinScanCodeResponse?>(success = { response ->
                    response?.let { scanCodeResult.postValue(it) }
                }, fail = { _, errMsg -> scanErrorMessage.postValue(errMsg) }),
                request
            ).let { execute(it) }
    }

    fun inputScanCode(couponCode: String, isRetry: Boolean = false) {
        // The retry flag maps to 1 when true and to null when false, so inputScanCode("AB12",
        // true) sends 1.
        val request = NovaSdkInputScanRequest(couponCode, if (isRetry) 1 else null)
        // onBeforeRequest calls cancelRequest, and onLoadFailRetry calls retryRequest.
        ApiRequestBuilder(InputScanFlow())
            .createRequest(
                ResultCallbacks<DouyinScanCodeResponse?>(
                    success = { response ->
                        response?.let { scanCodeResult.postValue(it) }
                    }, fail = { _, errMsg -> scanErrorMessage.postValue(errMsg) },
                    onBeforeRequest = { cancelRequest() },
                    onLoadFailRetry = { retryRequest() }
                ),
                request
            ).let { execute(it) }
    }

    fun verifyCoupon(maxCount: Int, scanCodeResp: DouyinScanCodeResponse) {
        // If the coupon is missing, the token is sent as "" and the orderId as null.
        val verifyToken = scanCodeResp.coupon?.verifyToken ?: ""
        val orderId = scanCodeResp.coupon?.orderId
        val verifyCertificates = mutableListOf<NovaSdkDouyinVerifyCouponCertificatesRequest>()
        // Certificates that fail validate() are dropped before the limit applies. For example,
        // with 5 certificates of which 4 are valid and maxCount set to 2, the first 2 valid ones
        // are sent. A maxCount of 0 sends an empty list, and a negative value makes take throw
        // IllegalArgumentException.
        scanCodeResp.coupon?.certificates?.filter { it.validate() }?.take(maxCount)?.forEach {
            verifyCertificates += NovaSdkDouyinVerifyCouponCertificatesRequest(
                it.encryptedCode!!,
                it.certificateId!!,
                it.itemOrderId!!
            )
        }
        val douyinVerifyCouponRequest = NovaSdkDouyinVerifyCouponRequest(
            verifyToken,
            orderId,
            verifyCertificates
        )
        // On success, NovaSdkVerifySuccessEvent is published before the null check, so it fires
        // even when the response is null.
        ApiRequestBuilder(VerifyCouponFlow())
            .createRequest(
                ResultCallbacks<DouyinVerifyCouponResponse>(
                    success = { response ->
                        NovaSdkVerifySuccessEvent().publish()
                        response?.let { verifyResult.postValue(it) }
                    }, fail = { _, errMsg -> verifyErrorMessage.postValue(errMsg) },
                    onBeforeRequest = { cancelRequest() },
                    onLoadFailRetry = { retryRequest() }
                ),
                douyinVerifyCouponRequest
            ).let { execute(it) }
    }

    fun queryCouponInfo(encryptedCode: String?, certificateId: String?) {
        // Null ids are passed through safeString before the request is built.
        val request = NovaSdkQueryCouponInfoRequest(encryptedCode.safeString(), certificateId.safeString())
        // No errors, pre-request hooks or retries are wired here, and a failure leaves couponInfo
        // unchanged.
        ApiRequestBuilder(CouponInfoQueryFlow(), null)
            .createRequest(
                ResultCallbacks<DouyinCouponInfoQueryResponse?>(
                    success = { response ->
                        response?.let { couponInfo.postValue(it) }
                    }, fail = { _, _ -> },
                    onBeforeRequest = null,
                    onLoadFailRetry = null
                ),
                request
            ).let { execute(it) }
    }
}
