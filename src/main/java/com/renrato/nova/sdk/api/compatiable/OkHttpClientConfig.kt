/*
 * Applies shared OkHttp defaults to a builder the caller supplies: redirects are followed, connect
 * timeout is 15 seconds, read and write timeouts are 60 seconds, and the system DNS is used. In
 * debug builds only, an optional hook then gets the same builder to add its own settings.
 */
package com.renrato.nova.sdk.api.compatiable

import com.annimon.stream.function.Consumer
import com.renrato.nova.sdk.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.Dns
import okhttp3.OkHttpClient

object OkHttpClientConfig {
    private const val DEFAULT_CONNECT_TIMEOUT: Long = 15
    private const val DEFAULT_READ_TIMEOUT: Long = 60
    private const val DEFAULT_WRITE_TIMEOUT: Long = 60

    /**
     * This is read on each setup call, so it must be set before setup runs to take effect. It is
     * ignored when BuildConfig.DEBUG is false.
     */
    var debugInterceptor : Consumer<OkHttpClient.Builder>? = null

    /**
     * The builder passed in is changed and then returned, so calls can be chained.
     */
    fun setup(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder.apply {
            followRedirects(true)
            connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
            dns(Dns.SYSTEM)
            if(BuildConfig.DEBUG) {
                debugInterceptor?.accept(this)
            }
        }
    }
}
