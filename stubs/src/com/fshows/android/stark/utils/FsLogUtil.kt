// Stand-in for the unpublished com.fshows.android.stark foundation library: the logging forms the SDK
// calls, written to android.util.Log. "{}" placeholders take the arguments in order.
package com.fshows.android.stark.utils

import android.util.Log

object FsLogUtil {
    private const val DefaultTag = "FsLog"

    private fun format(msg: String, args: Array<out Any?>): String =
        args.fold(msg) { text, arg -> text.replaceFirst("{}", arg.toString()) }

    @JvmStatic fun debug(msg: String) { Log.d(DefaultTag, msg) }
    @JvmStatic fun debug(tag: String, msg: String, vararg args: Any?) { Log.d(tag, format(msg, args)) }
    @JvmStatic fun info(tag: String, msg: String) { Log.i(tag, msg) }
    @JvmStatic fun warn(msg: String) { Log.w(DefaultTag, msg) }
    @JvmStatic fun warn(tag: String, msg: String) { Log.w(tag, msg) }
    @JvmStatic fun error(msg: String) { Log.e(DefaultTag, msg) }
    @JvmStatic fun error(tag: String, msg: String) { Log.e(tag, msg) }
}
