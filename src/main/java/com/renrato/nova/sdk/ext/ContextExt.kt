/*
 * Top-level helpers built on the global application context and SDK config: string lookup, toasts,
 * debug flag, a font-scale-locked context wrapper and assets loading. Toasts and the debug flag
 * read `globalSdkConfig`; the other helpers resolve resources through
 * `NovaSdkInitializer.applicationContext`, so that context must be set before any of them runs.
 */
package com.renrato.nova.sdk.ext

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.LayoutInflater
import androidx.annotation.StringRes
import com.google.common.io.ByteStreams
import com.hjq.toast.Toaster
import com.renrato.nova.sdk.NovaSdkInitializer
import com.renrato.nova.sdk.constants.NovaSdkConstants
import com.renrato.nova.sdk.globalSdkConfig

/**
 * 获取全局唯一的 [Context] 对象
 */
fun applicationContext(): Context {
    return NovaSdkInitializer.applicationContext
}

/**
 * 获取一个包裹层，它使用 [ContextWrapper] 包裹了 [ContextWrapper.getBaseContext]
 */
@SuppressLint("ObsoleteSdkInt")
@Suppress("DEPRECATION")
fun ContextWrapper.wrap(): ContextWrapper {
    // fontScale is written onto the base resources' configuration object, which both branches
    // below then apply.
    val configuration = baseContext.resources.configuration
    // 不允许APP字体随系统字体大小改变更改
    configuration.fontScale = NovaSdkConstants.Config.DefaultFontScale
    // From API 17 a separate context carries the fixed font scale; on older versions the base
    // resources are updated in place instead.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        ContextWrapper(baseContext.createConfigurationContext(configuration))
    } else {
        baseContext.resources.updateConfiguration(configuration, baseContext.resources.displayMetrics)
        ContextWrapper(baseContext)
    }
}

/**
 * Reads the flag from the global SDK config rather than from the app's manifest.
 */
fun isDebuggable(): Boolean = globalSdkConfig.debuggable

/**
 * 通过[resId]获取字符串资源
 */
fun getResString(@StringRes resId: Int): String {
    // Uses the application context, so the string follows the application's resources, not any
    // activity's configuration.
    return applicationContext().getString(resId)
}

/**
 * 通过[resId]获取字符串资源
 */
fun getResString(@StringRes resId: Int, vararg formatArg: Any): String {
    return applicationContext().getString(resId, *formatArg)
}

/**
 * 展示 [Toast] 消息
 * 1. 如果有自定义 ToastMaker 则调用该方法。
 * 2. 否则，使用 `com.hjq:toast` 工具方法展示。
 */
fun showToast(content: String) {
    // A custom toastMaker always takes priority; Toaster is used only when none is configured.
    if (globalSdkConfig.toastMaker != null) {
        globalSdkConfig.toastMaker?.invoke(content)
    } else {
        Toaster.show(content)
    }
}

/**
 * 展示 [Toast] 消息
 * @see[showToast]
 */
fun showToast(@StringRes resId: Int) {
    val content = getResString(resId)
    showToast(content)
}

/**
 * 获取当前 [Context] 的 [LayoutInflater]
 */
fun Context.getLayoutInflater(): LayoutInflater {
    return LayoutInflater.from(this)
}

/**
 * 内部 assets/ 目录下的文件可以通过 [Assets.open ] 加载对应的 [ByteArray]
 * @return 返回文件的内容，可能为空或加载失败
 */
fun String.loadAssetsAsText(): String =
    runCatching {
        // The whole asset is read into memory and decoded as UTF-8; any failure, such as a missing
        // file, yields "", so a missing file and an empty one look the same.
        applicationContext().assets
            .open(this).use { inputStream ->
                String(ByteStreams.toByteArray(inputStream))
            }
    }.getOrDefault("")


/**
 * 内部 assets/ 目录下的文件可以通过 [Assets.open ] 加载对应的 [ByteArray]
 * @return 返回文件的byte[]，可能为空或加载失败
 */
fun String.loadAssetsAsByteArray(): ByteArray? =
    runCatching {
        // Unlike the text variant, failure returns null, so it can be told apart from an empty
        // file.
        applicationContext().assets
            .open(this).use { inputStream ->
                ByteStreams.toByteArray(inputStream)
            }
    }.getOrNull()
