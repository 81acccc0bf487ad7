// Stand-in for the OkGo HTTP library: an OkHttp interceptor logging each call to java.util.logging
// at the colour level, with bodies at Level.BODY.
package com.lzy.okgo.interceptor

import java.util.logging.Logger
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

class HttpLoggingInterceptor(tag: String) : Interceptor {
    enum class Level { NONE, BASIC, HEADERS, BODY }

    private val logger = Logger.getLogger(tag)
    private var printLevel = Level.NONE
    private var colorLevel = java.util.logging.Level.INFO

    fun setPrintLevel(level: Level) {
        printLevel = level
    }

    fun setColorLevel(level: java.util.logging.Level) {
        colorLevel = level
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (printLevel == Level.NONE) return chain.proceed(request)
        logger.log(colorLevel, "--> ${request.method()} ${request.url()}")
        if (printLevel >= Level.HEADERS) logger.log(colorLevel, request.headers().toString())
        // Request and response bodies are logged whatever their content type here, while OkGo's
        // interceptor omits bodies that are not plain text.
        if (printLevel == Level.BODY) request.body()?.let { body ->
            logger.log(colorLevel, Buffer().also { body.writeTo(it) }.readUtf8())
        }
        val start = System.nanoTime()
        val response = chain.proceed(request)
        logger.log(colorLevel, "<-- ${response.code()} ${request.url()} (${(System.nanoTime() - start) / 1_000_000}ms)")
        if (printLevel >= Level.HEADERS) logger.log(colorLevel, response.headers().toString())
        if (printLevel == Level.BODY) logger.log(colorLevel, response.peekBody(1024 * 1024).string())
        return response
    }
}
