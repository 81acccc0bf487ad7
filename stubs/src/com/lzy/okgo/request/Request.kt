// Stand-in for the OkGo HTTP library: a synchronous request run on OkGo's OkHttpClient, retried
// OkGo's retry count of times when the connection fails.
package com.lzy.okgo.request

import com.lzy.okgo.OkGo
import java.io.IOException
import okhttp3.Headers
import okhttp3.RequestBody
import okhttp3.Response

abstract class Request<T>(private val url: String) {
    private val headers = Headers.Builder()

    fun headers(key: String, value: String) = apply { headers.set(key, value) }

    protected abstract fun method(): String

    protected open fun body(): RequestBody? = null

    @Throws(IOException::class)
    fun execute(): Response {
        val okGo = OkGo.getInstance()
        val request = okhttp3.Request.Builder().url(url).headers(headers.build()).method(method(), body()).build()
        var attempt = 0
        while (true) {
            try {
                return okGo.okHttpClient.newCall(request).execute()
            } catch (e: IOException) {
                if (attempt++ >= okGo.retryCount) throw e
            }
        }
    }
}

class GetRequest<T>(url: String) : Request<T>(url) {
    override fun method() = "GET"
}

class PostRequest<T>(url: String) : Request<T>(url) {
    private var requestBody: RequestBody = RequestBody.create(null, ByteArray(0))

    fun upBytes(bytes: ByteArray, mediaType: okhttp3.MediaType) = apply { requestBody = RequestBody.create(mediaType, bytes) }

    override fun method() = "POST"

    override fun body() = requestBody
}
