/*
 * Checks the client that NovaSdkWebViewInvoker installs on a WebView. The SDK client handles
 * nova-sdk links itself, by opening SDK screens, evaluating page JavaScript or raising config
 * callbacks, and passes every other URL and page event to the host's own client. setUp wires the
 * invoker to a started ComponentActivity. The tests then call the installed client directly with
 * handmade requests. After the activity is destroyed, published verify events must no longer reach
 * the page.
 */
package com.renrato.nova.sdk.web

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import com.renrato.nova.sdk.NovaSdkConfig
import com.renrato.nova.sdk.NovaSdkInitializer
import com.renrato.nova.sdk.eventbus.NovaSdkVerifySuccessEvent
import com.renrato.nova.sdk.eventbus.publish
import com.renrato.nova.sdk.ui.douyin.DouyinTicketScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NovaSdkWebViewTest {
    /**
     * The JavaScript the SDK is expected to evaluate for a refreshPage notify event and after a
     * verify success.
     */
    private val refreshScript = "javascript:bridgeYesApi.dispatchMessageFromNative('refreshPage', '{}', 1)"
    private val hostCalls = mutableListOf<String>()
    private var tokenExpired = 0
    private lateinit var controller: ActivityController<ComponentActivity>
    private lateinit var webView: WebView

    /**
     * Returns false so the WebView would load the link itself, and records every call so the test
     * can see what the SDK passed through.
     */
    private val hostClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            hostCalls += "override ${request.url}"
            return false
        }

        override fun onPageFinished(view: WebView, url: String?) {
            hostCalls += "finished $url"
        }
    }

    @Before
    fun setUp() {
        // Counts onTokenExpired calls so the test can check the callback fires exactly once.
        NovaSdkInitializer.init(RuntimeEnvironment.getApplication(), NovaSdkConfig().apply { onTokenExpired = { tokenExpired++ } })
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        webView = WebView(controller.get())
        // initWebView installs the SDK's own client; the tests reach it through
        // shadowOf(webView).webViewClient, never through hostClient directly.
        NovaSdkWebViewInvoker(controller.get()).initWebView(webView, hostClient)
    }

    /**
     * Builds a minimal main-frame GET request and hands it to the installed client, returning
     * whether the client claimed the URL.
     */
    private fun load(url: String): Boolean {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)
    }

    @Test
    fun novaSdkLinksGoToTheSdkAndOtherLinksToTheHostClient() {
        // startapp with appId coupon-verify must start the scan screen from the hosting activity.
        assertTrue(load("nova-sdk://platformapi/startapp?appId=coupon-verify&poiId=p-1"))
        assertEquals(DouyinTicketScanActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity.component?.className)

        assertTrue(load("nova-sdk://notify-event?type=refreshPage"))
        assertEquals(refreshScript, shadowOf(webView).lastEvaluatedJavascript)

        // Any nova-sdk link is claimed even when nothing handles it, so it never reaches the host.
        // An https link returns false and shows up in hostCalls, as does onPageFinished.
        assertTrue(load("nova-sdk://something-else"))
        assertFalse(load("https://shop.example/page"))
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://shop.example/page")
        assertEquals(listOf("override https://shop.example/page", "finished https://shop.example/page"), hostCalls)
    }

    @Test
    fun notifyEventsExpireTheTokenOrCloseThePageAndNothingArrivesAfterDestroy() {
        load("nova-sdk://notify-event?type=tokenExpired")
        // An unknown type is ignored, so the counter stays at 1.
        load("nova-sdk://notify-event?type=unknown")
        assertEquals(1, tokenExpired)

        load("nova-sdk://notify-event?type=toReturnApp")
        assertTrue(controller.get().isFinishing)

        // After destroy the page must no longer receive refresh events, so lastEvaluatedJavascript
        // stays null.
        controller.destroy()
        NovaSdkVerifySuccessEvent().publish()
        assertNull(shadowOf(webView).lastEvaluatedJavascript)
    }

    @Test
    fun aVerifySuccessRefreshesThePage() {
        // Publishing a verify success while the activity is alive must evaluate the refresh script
        // on the page.
        NovaSdkVerifySuccessEvent().publish()
        assertEquals(refreshScript, shadowOf(webView).lastEvaluatedJavascript)
    }
}
