/*
 * Keeps one Volley request queue for the whole process, created on first use with OkHttpStack as
 * its transport, and ties Volley debug logging to debuggability.
 */
package com.renrato.nova.sdk.api

import com.android.volley.RequestQueue
import com.android.volley.VolleyLog
import com.android.volley.toolbox.Volley
import com.renrato.nova.sdk.api.compatiable.OkHttpStack
import com.renrato.nova.sdk.ext.applicationContext
import com.renrato.nova.sdk.ext.isDebuggable

/**
 * The lazy delegate builds the queue once, on first read, so applicationContext() must work by
 * then.
 */
val globalRequestQueue: RequestQueue by lazy {
    Volley.newRequestQueue(applicationContext(), OkHttpStack())
}

fun checkVolleyDebugLogEnable() {
    VolleyLog.DEBUG = isDebuggable()
}
