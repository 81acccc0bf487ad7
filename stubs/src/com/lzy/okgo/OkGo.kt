// Stand-in for the OkGo HTTP library (no registry here serves it): the calls the SDK makes, handed on
// to OkHttp 3, which does the real work.
package com.lzy.okgo

import android.app.Application
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.request.GetRequest
import com.lzy.okgo.request.PostRequest
import okhttp3.OkHttpClient

class OkGo private constructor() {
    var okHttpClient: OkHttpClient = OkHttpClient()
        private set
    /**
     * Starts at 0 here, while OkGo's own default retry count is 3.
     */
    var retryCount = 0
        private set

    fun init(app: Application) = this

    fun setOkHttpClient(client: OkHttpClient) = apply { okHttpClient = client }

    /** The stand-in caches nothing, so the cache settings are accepted and left unused. */
    fun setCacheMode(mode: CacheMode) = this

    fun setCacheTime(time: Long) = this

    fun setRetryCount(count: Int) = apply { retryCount = count }

    companion object {
        private val instance = OkGo()

        @JvmStatic
        fun getInstance(): OkGo = instance

        @JvmStatic
        fun <T> get(url: String): GetRequest<T> = GetRequest(url)

        @JvmStatic
        fun <T> post(url: String): PostRequest<T> = PostRequest(url)
    }
}
