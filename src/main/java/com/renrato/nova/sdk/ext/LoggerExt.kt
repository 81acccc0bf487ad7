package com.renrato.nova.sdk.ext

import android.util.Log
import com.renrato.nova.sdk.globalSdkConfig

private fun log(logLevel: Int, content: String, vararg args: Any?) {
    // content is always treated as a format pattern, even in the one-argument overloads, so a
    // literal percent sign must be written %%.
    val message = String.format(content, *args)
    // A handler receives every level unfiltered.
    if (globalSdkConfig.logHandler != null) {
        globalSdkConfig.logHandler?.invoke(logLevel, message)
    } else {
        // Without a handler, VERBOSE and DEBUG print only when debuggable, while INFO and above
        // always print.
        if (isDebuggable() || logLevel > Log.DEBUG) {
            Log.println(logLevel, "NovaSdk", message)
        }
    }
}

/**
 * 打印 DEBUG 日志
 */
fun debugLog(content: String, vararg args: Any) {
    log(Log.DEBUG, content, *args)
}

/**
 * 打印 DEBUG 日志
 */
fun debugLog(content: String) {
    // "" is a filler argument. It is ignored unless content contains a placeholder.
    log(Log.DEBUG, content, "")
}

/**
 * 打印 INFO 日志
 */
fun infoLog(content: String, vararg args: Any?) {
    log(Log.INFO, content, *args)
}

/**
 * 打印 INFO 日志
 */
fun infoLog(content: String) {
    log(Log.INFO, content, "")
}

/**
 * 打印 WARN 日志
 */
fun warnLog(content: String, vararg args: Any?) {
    log(Log.WARN, content, *args)
}

/**
 * 打印 WARN 日志
 */
fun warnLog(content: String) {
    log(Log.WARN, content, "")
}

/**
 * 打印 ERROR 日志
 */
fun errorLog(content: String, vararg args: Any?) {
    log(Log.ERROR, content, *args)
}

/**
 * 打印 ERROR 日志
 */
fun errorLog(content: String) {
    log(Log.ERROR, content, "")
}
