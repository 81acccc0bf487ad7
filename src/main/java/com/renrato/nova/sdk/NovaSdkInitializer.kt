/*
 * Sets up the SDK from the host app. init stores the application context and reads the screen
 * size, then keeps the config. It then initializes the foundation library, Toaster, Fresco, scheme
 * dispatch and OkGo, in that order. The stored config is exposed through sdkConfig, which falls
 * back to a default NovaSdkConfig until init supplies one.
 */
package com.renrato.nova.sdk

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import com.facebook.drawee.backends.pipeline.Fresco
import com.fshows.android.stark.FsFoundationInitializer
import com.fshows.android.stark.scheme.SchemeDispatcher
import com.hjq.toast.Toaster
import com.renrato.nova.sdk.api.compatiable.OkHttpClientConfig
import com.renrato.nova.sdk.ext.isDebuggable
import com.renrato.nova.sdk.scheme.NovaSdkCouponVerifySchemeAction
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import java.util.logging.Level
import okhttp3.OkHttpClient

@Keep
object NovaSdkInitializer {

    /**
     * get `ApplicationContext` in SDK
     */
    internal lateinit var applicationContext: Context

    /**
     * get SDK screen width
     */
    var screenWidth = 0

    /**
     * get SDK screen height
     */
    var screenHeight = 0

    /**
     * Stays null until init runs; init never leaves it null, because a missing config argument
     * falls back to sdkConfig.
     */
    private var novaSdkConfig: NovaSdkConfig? = null

    /**
     * Before init, each read builds a new NovaSdkConfig, so changes made to it are lost. After
     * init, every read returns the same stored instance.
     */
    val sdkConfig: NovaSdkConfig
        get() = novaSdkConfig ?: NovaSdkConfig()

    /**
     * 初始化SDK
     * @param context 宿主APP上下文
     * @see init
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        config: NovaSdkConfig? = null,
    ) {
        // Must be assigned first because initScreen reads display metrics from it and initOkGo
        // receives it; reading it earlier throws, since it is lateinit.
        applicationContext = context.applicationContext
        // Records the display size in pixels once, at init time; later rotation or resizing does
        // not update these fields.
        initScreen()

        // 初始化配置
        novaSdkConfig = config ?: sdkConfig

        // 初始化基础SDK
        FsFoundationInitializer.init(context, true)

        // 初始化Toast
        Toaster.init(context.applicationContext as Application)

        // 初始化FrescoUtils
        Fresco.initialize(context)
        // 初始化Schema
        initScheme()
        // 初始化OkGo
        initOkGo(applicationContext)
    }

    /**
     * 初始化Schema
     */
    private fun initScheme() {
        SchemeDispatcher.getInstance().registerAction(NovaSdkCouponVerifySchemeAction())
    }

    /**
     * 初始化Okgo
     */
    private fun initOkGo(context: Context) {
        // Okhttp拼装
        val okBuilder = OkHttpClientConfig.setup(OkHttpClient.Builder())

        // Okhttp日志拦截器
        val loggingInterceptor = HttpLoggingInterceptor("OkGo")
        // Full request and response bodies are logged only when isDebuggable() is true; otherwise
        // only BASIC lines are logged.
        val logPrintLevel =
            if (isDebuggable()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.BASIC
        loggingInterceptor.setPrintLevel(logPrintLevel)
        loggingInterceptor.setColorLevel(Level.INFO)
        okBuilder.addInterceptor(loggingInterceptor)
        // OkGo初始化
        OkGo.getInstance()
            .init(context.applicationContext as Application)
            .setOkHttpClient(okBuilder.build())
            .setCacheMode(CacheMode.NO_CACHE)
            .setCacheTime(-1)
            .setRetryCount(1)
    }

    /**
     * 初始化屏幕
     */
    private fun initScreen() {
        val dm = applicationContext.resources.displayMetrics
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
    }
}
