/*
 * Connects one host WebView to SDK events. If the activity is a LifecycleOwner, the constructor
 * observes its lifecycle: onCreate registers the invoker on the SDK event bus, and onDestroy
 * unregisters it and cancels the coroutine scope. Event handlers run script in the WebView given
 * to initWebView, finish the activity, or call the token-expired hook. Script requests are dropped
 * until initWebView has run.
 */
package com.renrato.nova.sdk.web

import android.app.Activity
import android.os.Build
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.Keep
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.google.common.eventbus.Subscribe
import com.renrato.nova.sdk.createNovaSdkWrapper
import com.renrato.nova.sdk.globalSdkConfig
import com.renrato.nova.sdk.constants.enums.NotifyEventType
import com.renrato.nova.sdk.eventbus.NovaSdkEventBusManager
import com.renrato.nova.sdk.eventbus.NovaSdkNotifyEvent
import com.renrato.nova.sdk.eventbus.NovaSdkVerifySuccessEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Binds a host WebView to the SDK: wraps its client and reacts to SDK events.
 */
class NovaSdkWebViewInvoker @Keep constructor(private val activity: Activity) :
    DefaultLifecycleObserver {

    /**
     * This field is set only by initWebView, and evaluateJavascript does nothing while it is null.
     */
    private var mWebView: WebView? = null

    /**
     * Moves script calls onto the main thread. It is cancelled in onDestroy, after which nothing
     * launched in it runs.
     */
    private val mainScope = MainScope()

    init {
        if (activity is LifecycleOwner) {
            activity.lifecycle.addObserver(this)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        NovaSdkEventBusManager.register(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        NovaSdkEventBusManager.unregister(this)
        mainScope.cancel()
    }

    /**
     * Sends the page the same refresh message as a RefreshPage notify event.
     */
    @Subscribe
    @Keep
    fun onVerifySuccessEvent(event: NovaSdkVerifySuccessEvent) {
        evaluateJavascript("javascript:bridgeYesApi.dispatchMessageFromNative('refreshPage', '{}', 1)")
    }

    @Subscribe
    @Keep
    fun onNotifyEvent(event: NovaSdkNotifyEvent) {
        when (event.eventType) {
            NotifyEventType.RefreshPage -> {
                evaluateJavascript("javascript:bridgeYesApi.dispatchMessageFromNative('refreshPage', '{}', 1)")
            }
            NotifyEventType.ToReturnApp -> {
                activity.finish()
            }
            NotifyEventType.TokenExpired -> {
                // Does nothing when the host set no token-expired callback.
                globalSdkConfig.onTokenExpired?.invoke()
            }
            else -> {

            }
        }
    }

    private fun evaluateJavascript(jsScript: String, resultCallback: ValueCallback<String>? = null) {
        val webView = mWebView ?: return
        // WebView must be called on the main thread, so a call from another thread re-posts itself
        // there and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainScope.launch {
                evaluateJavascript(jsScript)
            }
            return
        }
        // The prefix check ignores case, so "JavaScript:x" is kept as it is, while "x" becomes
        // "javascript:x".
        val js = if (jsScript.startsWith("javascript:", true)) {
            jsScript
        } else {
            "javascript:$jsScript"
        }
        // Before KitKat the script is run as a javascript: URL, and no result reaches the
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js) {
                resultCallback?.onReceiveValue(it)
            }
        } else {
            webView.loadUrl(js)
        }
    }

    /**
     * Lets a host whose activity is not a LifecycleOwner drive event-bus registration from another
     * lifecycle.
     */
    fun associateLifecycleOwner(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    @Keep
    fun initWebView(webView: WebView, webViewClient: WebViewClient) {
        this.mWebView = webView
        webView.webViewClient = webViewClient.createNovaSdkWrapper(activity)
    }

}
