package com.renrato.nova.sdk.web

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

/**
 * Wraps a host WebViewClient and forwards every callback to it unchanged, so the host keeps its
 * own behaviour. The one exception is the request-based shouldOverrideUrlLoading, which lets
 * UrlHandler act first.
 */
internal class NovaSdkWebViewClientDelegate<T : WebViewClient>(
    private val activity: Activity,
    private val webViewClient: T,
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView,
        url: String?,
    ): Boolean {
        return webViewClient.shouldOverrideUrlLoading(view, url)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        // The full string form is needed because UrlHandler matches on string prefixes.
        val url = request.url.toString()
        return if (UrlHandler.handle(activity, url)) {
            true
        } else {
            webViewClient.shouldOverrideUrlLoading(view, request)
        }
    }

    override fun onPageStarted(
        view: WebView,
        url: String?,
        favicon: Bitmap?,
    ) {
        webViewClient.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(
        view: WebView,
        url: String?,
    ) {
        webViewClient.onPageFinished(view, url)
    }

    override fun onLoadResource(
        view: WebView,
        url: String?,
    ) {
        webViewClient.onLoadResource(view, url)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onPageCommitVisible(
        view: WebView,
        url: String?,
    ) {
        webViewClient.onPageCommitVisible(view, url)
    }

    /**
     * This deprecated overload is still forwarded so a wrapped client that overrides only it keeps
     * receiving calls.
     */
    @Suppress("DEPRECATION")
    override fun shouldInterceptRequest(
        view: WebView,
        url: String?,
    ): WebResourceResponse? {
        return webViewClient.shouldInterceptRequest(view, url)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest?,
    ): WebResourceResponse? {
        return webViewClient.shouldInterceptRequest(view, request)
    }

    override fun onTooManyRedirects(
        view: WebView,
        cancelMsg: Message?,
        continueMsg: Message?,
    ) {
        webViewClient.onTooManyRedirects(view, cancelMsg, continueMsg)
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        webViewClient.onReceivedError(view, errorCode, description, failingUrl)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest?,
        error: WebResourceError?,
    ) {
        webViewClient.onReceivedError(view, request, error)
    }

    @RequiresApi(android.os.Build.VERSION_CODES.M)
    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?,
    ) {
        webViewClient.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onFormResubmission(
        view: WebView,
        dontResend: Message?,
        resend: Message?,
    ) {
        webViewClient.onFormResubmission(view, dontResend, resend)
    }

    override fun doUpdateVisitedHistory(
        view: WebView,
        url: String?,
        isReload: Boolean,
    ) {
        webViewClient.doUpdateVisitedHistory(view, url, isReload)
    }

    /**
     * The decision to proceed or cancel is left entirely to the wrapped client. If it does not
     * override this, its default cancels the load.
     */
    override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler?,
        error: SslError?,
    ) {
        webViewClient.onReceivedSslError(view, handler, error)
    }

    override fun onReceivedClientCertRequest(
        view: WebView,
        request: ClientCertRequest?,
    ) {
        webViewClient.onReceivedClientCertRequest(view, request)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?,
    ) {
        webViewClient.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    override fun shouldOverrideKeyEvent(
        view: WebView,
        event: KeyEvent?,
    ): Boolean {
        return webViewClient.shouldOverrideKeyEvent(view, event)
    }

    /**
     * Notify the host application that a key was not handled by the WebView.
     *
     * @param view The WebView that is initiating the callback.
     * @param event The key event.
     */
    override fun onUnhandledKeyEvent(
        view: WebView,
        event: KeyEvent?,
    ) {
        webViewClient.onUnhandledKeyEvent(view, event)
    }

    /**
     * Notify the host application that the scale applied to the WebView has
     * changed.
     *
     * @param view  The WebView that is initiating the callback.
     * @param oldScale The old scale factor
     * @param newScale The new scale factor
     */
    override fun onScaleChanged(
        view: WebView,
        oldScale: Float,
        newScale: Float,
    ) {
        webViewClient.onScaleChanged(view, oldScale, newScale)
    }

    /**
     * Notify the host application that a request to automatically log in the
     * user has been processed.
     *
     * @param view The WebView requesting the login.
     * @param realm The account realm used to look up accounts.
     * @param account An optional account.
     * @param args Authenticator specific arguments used to log in the user.
     */
    override fun onReceivedLoginRequest(
        view: WebView,
        realm: String?,
        account: String?,
        args: String?,
    ) {
        webViewClient.onReceivedLoginRequest(view, realm, account, args)
    }

    /**
     * Report the [android.os.RenderProcess] responsible for rendering
     * web contents in this [android.webkit.WebView] has crashed or was killed by the system.
     *
     * @param view The [android.webkit.WebView] hosting the renderer
     * @param detail The reason why it exited.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
        // Returning false here lets the platform kill the app after a renderer loss, so the
        // wrapped client must return true if it recovers.
        return webViewClient.onRenderProcessGone(view, detail)
    }

    /**
     * This method is called when an attempt to load a web resource was deemed unsafe,
     * per WebView's SafeBrowsing policy. The client response will determine whether
     * to block the resource, or continue loading. In the case that the resource was
     * deemed unsafe but the request's frame is not the main frame, the default action
     * will be to block the resource and allow the load to continue. Otherwise, the
     * default action is to terminate this web page and display an error page. This
     * callback will be invoked on UI thread.
     *
     * @param view            The WebView that hit the resource
     * @param request         The resource request that was deemed unsafe for loading
     * @param threatType      The reason the resource was caught by SafeBrowsing, such as
     * [SafeBrowsingResponse.SAFE_BROWSING_THREAT_MALWARE]
     * or [SafeBrowsingResponse.SAFE_BROWSING_THREAT_PHISHING]. Data
     * uri's in particular will be reported as [SafeBrowsingResponse.SAFE_BROWSING_THREAT_UNKNOWN]
     * @param callback        Applications must invoke one of the callback methods
     */
    @RequiresApi(Build.VERSION_CODES.O_MR1)
    override fun onSafeBrowsingHit(
        view: WebView,
        request: WebResourceRequest?,
        threatType: Int,
        callback: SafeBrowsingResponse?,
    ) {
        webViewClient.onSafeBrowsingHit(view, request, threatType, callback)
    }
}
