/*
 * Lets Volley send requests through OkGo. executeRequest merges the headers and sends GET and POST
 * to helpers that build an OkGo request and execute it. The resulting OkHttp Response is converted
 * into Volley's HttpResponse, and any other method returns null.
 */
package com.renrato.nova.sdk.api.compatiable

import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.HttpResponse
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.request.GetRequest
import com.lzy.okgo.request.PostRequest
import okhttp3.Response

class OkHttpStack : BaseHttpStack() {

    override fun executeRequest(request: Request<*>, additionalHeaders: MutableMap<String, String>?): HttpResponse? {
        val requestMethod = request.method
        // Request headers are added first, so a key that also appears in additionalHeaders takes
        // the additional value.
        val mergedHeaders: MutableMap<String, String> = HashMap()
        if (!request.headers.isNullOrEmpty()) {
            mergedHeaders.putAll(request.headers)
        }
        if (!additionalHeaders.isNullOrEmpty()) {
            mergedHeaders.putAll(additionalHeaders)
        }
        return when (requestMethod) {
            Request.Method.GET -> handleGet(request, mergedHeaders)
            Request.Method.POST -> handlePost(request, mergedHeaders)
            else -> null
        }
    }

    private fun handleGet(request: Request<*>, additionalHeaders: MutableMap<String, String>?): HttpResponse {
        // GET sends only the URL and headers; the Volley body is not attached.
        val getRequest: GetRequest<Any> = OkGo.get(request.url)
        additionalHeaders?.forEach { entry ->
            getRequest.headers(entry.key, entry.value)
        }
        val response = getRequest.execute()
        return handleResponse(response)
    }

    private fun handlePost(request: Request<*>, additionalHeaders: MutableMap<String, String>?): HttpResponse {
        val postRequest: PostRequest<Any> = OkGo.post(request.url)
        additionalHeaders?.forEach { entry ->
            postRequest.headers(entry.key, entry.value)
        }
        // The raw body bytes are always labeled with OkGo's JSON media type.
        val response = postRequest
            .upBytes(request.body, HttpParams.MEDIA_TYPE_JSON)
            .execute()
        return handleResponse(response)
    }

    private fun handleResponse(response: Response): HttpResponse {
        // Only the first value of each header name is kept, so two Set-Cookie lines become one
        // Header.
        val headers: Map<String, List<String>> = response.headers().toMultimap()
        val responseHeaders = headers.map { entry ->
            entry.value.firstOrNull()?.let { headerValue -> Header(entry.key, headerValue) }
        }
        // The whole body is read into memory, and data is null when there is no body.
        val data = response.body()?.bytes()
        return HttpResponse(response.code(), responseHeaders, data)
    }
}
