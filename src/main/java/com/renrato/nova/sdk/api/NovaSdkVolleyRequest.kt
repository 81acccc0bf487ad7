/*
 * Builds a signed, retry-configured GsonPostRequest for one endpoint and routes its outcome to an
 * optional lifecycle callback. Signing headers come from a NovaSigner made from the request
 * object. Callbacks fire as onStart, then onSuccess or onFailure, then onFinish. The caller must
 * add the returned request to a RequestQueue for anything after onStart to happen.
 */
package com.renrato.nova.sdk.api

import com.android.volley.ClientError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RetryPolicy
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.renrato.nova.sdk.constants.NovaSdkConstants
import com.renrato.nova.sdk.exceptions.NovaApiException
import com.renrato.nova.sdk.model.domain.NovaSigner
import com.renrato.nova.sdk.model.domain.request.NovaSdkScanCouponRequest

class NovaSdkVolleyRequest<E, T> @JvmOverloads constructor(
    private val apiDefinition: ApiDefinition<E, T>,
    private var tag: String? = null
) {
    /**
     * Timeout and retry count come from SDK constants; every request built by this instance shares
     * this policy.
     */
    private var requestOptions: RetryPolicy = DefaultRetryPolicy(
        NovaSdkConstants.Config.MAX_NET_REQUEST_TIMEOUT,
        NovaSdkConstants.Config.MAX_NET_REQUEST_RETRY_COUNT,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    )

    @JvmOverloads
    fun request(req: E?, responseCallback: INovaSdkVolleyResponseCallback<T>? = null): Request<T> {
        // onStart runs synchronously here, before the request exists or is queued.
        responseCallback?.onStart()
        val signer = NovaSigner(req)
        return GsonPostRequest(
            req,
            apiDefinition,
            {
                responseCallback?.onSuccess(it)
                responseCallback?.onFinish()
            },
            {
                val err = it.cause
                // Server-reported failures keep the server's code and message.
                if(err is NovaApiException ) {
                    responseCallback?.onFailure(err.errorCode, err.errorMsg, it.cause)
                } else {
                    // Order matters: in Volley, NoConnectionError is a NetworkError and
                    // ClientError is a ServerError, so each subclass is tested first. A ParseError
                    // from an empty or malformed reply falls to the last message.
                    val errMsg = when(it) {
                        is NoConnectionError -> "当前无网络，请打开网络后重试"
                        is NetworkError -> "网络错误，请检查网络连接"
                        is TimeoutError -> "连接超时，请检查网络连接"
                        is ClientError -> "客户端网络错误，请检查网络连接"
                        is ServerError -> "服务器开小差了，请稍后重试"
                        else -> "网络繁忙，请稍后重试"
                    }
                    // Client-side failures all share this code, which lets callers tell them apart
                    // from server codes.
                    val code = "-9999"
                    responseCallback?.onFailure(code, errMsg, it)
                }

                responseCallback?.onFinish()
            },
            customHeaders = signer.getHeaderMap()
        ).apply {
            this.retryPolicy = requestOptions
            this.tag = this@NovaSdkVolleyRequest.tag
        }
    }

    companion object {
        fun test() {
            val request = NovaSdkScanCouponRequest("", "")
            NovaSdkVolleyRequest(
                ScanCouponApi()
            ).request(request)
        }
    }
}
