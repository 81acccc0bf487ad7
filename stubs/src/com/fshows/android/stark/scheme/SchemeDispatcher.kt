// Stand-in for the unpublished com.fshows.android.stark foundation library: a scheme dispatcher.
// An action takes a URL that starts with its scheme; its handler gets the URL's query parameters.
package com.fshows.android.stark.scheme

import android.content.Context
import android.net.Uri

class SchemeData(val data: Map<String, String>?)

open class SimpleSchemeAction(
    val scheme: String,
    private val handler: (Context, SchemeData?) -> Unit
) {
    open fun handle(context: Context, url: String): Boolean {
        if (!url.startsWith(scheme)) return false
        val uri = Uri.parse(url)
        val params = uri.queryParameterNames.associateWith { uri.getQueryParameter(it).orEmpty() }
        handler(context, SchemeData(params))
        return true
    }
}

class SchemeDispatcher private constructor() {
    private val actions = mutableListOf<SimpleSchemeAction>()

    @Synchronized
    fun registerAction(action: SimpleSchemeAction) {
        // One action per scheme: registering again replaces the earlier one.
        actions.removeAll { it.scheme == action.scheme }
        actions.add(action)
    }

    fun onNewScheme(context: Context, url: String): Boolean =
        actions.toList().any { it.handle(context, url) }

    companion object {
        private val instance = SchemeDispatcher()

        @JvmStatic
        fun getInstance(): SchemeDispatcher = instance
    }
}
