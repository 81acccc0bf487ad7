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
    var retryCount = 0
        private set
    var cacheMode = CacheMode.NO_CACHE
        private set
    var cacheTime = -1L
        private set
    var context: Application? = null
        private set

    fun init(app: Application) = apply { context = app }

    fun setOkHttpClient(client: OkHttpClient) = apply { okHttpClient = client }

    fun setCacheMode(mode: CacheMode) = apply { cacheMode = mode }

    fun setCacheTime(time: Long) = apply { cacheTime = time }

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
