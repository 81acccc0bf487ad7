/*
 * Creates signed ApiRequests for one API definition and routes Volley's outcome to the caller's
 * callbacks: onStart, then onSuccess or onError, each followed by onComplete.
 */
package api

import com.android.volley.ClientError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.renrato.nova.sdk.model.domain.NovaSigner
import com.renrato.nova.sdk.model.domain.request.NovaSdkPublicRequest
import exception.ApiException

internal class ApiRequestBuilder<E : Any?, T : Any?> @JvmOverloads constructor(private val apiDefinition: ApiDefinition<E?, T?>
                                                     , private var tag: String? = null) {
    /**
     * 30 second timeout, no retries, backoff multiplier 1.
     */
    var retryPolicy: DefaultRetryPolicy = DefaultRetryPolicy(30000, 0, 1F)

    @JvmOverloads
    fun createRequest(callbacks: ResultCallbacks, request: NovaSdkPublicRequest? = null): ApiRequest<E?, T?> {
        // onStart fires when the request is built, before anything is sent.
        callbacks.onStart()
        val signer = NovaSigner(request)
        val apiRequest = ApiRequest<E?, T?>(request, apiDefinition, {
            response -> notifySuccess(callbacks, response)
        },{
            error -> notifyError(callbacks, error)
        }, signer.getHeaderMap())
        apiRequest.retryPolicy = retryPolicy
        // The tag lets a caller cancel pending requests as a group through the queue.
        apiRequest.tag = tag
        return apiRequest
    }

    companion object {
        fun notifySuccess(callback: ApiCallback?, response: Any?) {
            if (callback != null) {
                callback.onSuccess(response)
                callback.onComplete()
            }
        }

        fun notifyError(callback: ApiCallback?, error: VolleyError) {
            // A failed envelope arrives as a ParseError whose cause is an ApiException, so the
            // server's own code and message are passed through.
            if (error.cause is ApiException) {
                callback?.onError((error.cause as ApiException).code, (error.cause as ApiException).errorMessage)
            } else {
                // Order matters: in Volley, NoConnectionError is a NetworkError and ClientError is
                // a ServerError, so the subclasses are tested first.
                val message = when(error) {
                    is NoConnectionError -> "当前无网络，请打开网络后重试"
                    is NetworkError -> "网络错误，请检查网络连接"
                    is TimeoutError -> "连接超时，请检查网络连接"
                    is ClientError -> "客户端网络错误，请检查网络连接"
                    is ServerError -> "服务器开小差了，请稍后重试"
                    else -> "网络繁忙，请稍后重试"
                }
                // Transport errors all share the code "-9999".
                callback?.onError("-9999", message)
            }
            if (callback != null) {
                callback.onComplete()
            }
        }
    }
}
