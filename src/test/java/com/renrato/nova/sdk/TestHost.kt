/*
 * Shared test fixture. startApi sets the signing salt and starts the stub server, and initSdk
 * builds a config aimed at that server and initialises the SDK. waitUntil drives Robolectric's
 * main looper while replies arrive on network threads. fetchCoupon and clickAlertButton are built
 * on waitUntil, and callers run startApi and then initSdk before using them.
 */
package com.renrato.nova.sdk

import android.os.Looper
import com.renrato.nova.sdk.api.InputCouponApi
import com.renrato.nova.sdk.api.NovaSdkResponseCallback
import com.renrato.nova.sdk.api.NovaSdkVolleyRequest
import com.renrato.nova.sdk.api.globalRequestQueue
import com.renrato.nova.sdk.model.domain.request.NovaSdkInputScanRequest
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import novaapi.NovaApiStubServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/**
 * What a host app does before using the SDK, plus waiting for the SDK's background work.
 */
object TestHost {
    /**
     * NovaApiCallTest changes the salt property and restores this value afterwards.
     */
    const val SALT = "test-salt"

    fun startApi(): NovaApiStubServer {
        // Set before the server starts, because a salt that differs between request and server
        // check ends in a signature error (code 40100 in NovaApiCallTest).
        System.setProperty("nova-sdk.salt", SALT)
        return NovaApiStubServer().start()
    }

    fun initSdk(apiUrl: String, configure: NovaSdkConfig.() -> Unit = {}): NovaSdkConfig {
        val config = NovaSdkConfig().apply {
            appId = "host-app"
            poiId = "poi-1"
            thirdStoreId = "store-1"
            thirdUid = "uid-1"
            // this. is needed because the parameter named apiUrl would otherwise hide the config
            // property.
            this.apiUrl = apiUrl
            // Runs last, so a test's block overrides these defaults, for example thirdStoreName.
            configure()
        }
        NovaSdkInitializer.init(RuntimeEnvironment.getApplication(), config)
        // The scan screen's scanner line restarts its animation forever, so frames come only as
        // waitUntil moves the clock.
        ShadowChoreographer.setPaused(true)
        return config
    }

    /** Asks the API stand-in about a typed code, as the input screen does. */
    fun fetchCoupon(code: String): DouyinScanCodeResponse {
        var result: DouyinScanCodeResponse? = null
        // Only the success lambda is given, so a failed call leaves result null and ends in
        // waitUntil's timeout.
        globalRequestQueue.add(NovaSdkVolleyRequest(InputCouponApi()).request(NovaSdkInputScanRequest(code), NovaSdkResponseCallback({ result = it })))
        waitUntil { result != null }
        // Not null here, because waitUntil returns only once result is set and otherwise throws.
        return result!!
    }

    /** Clicks a button of the alert dialog that the SDK shows in [activity]. */
    fun clickAlertButton(activity: FragmentActivity, buttonId: Int) {
        // One looper pass first, so that a dialog the SDK has just posted is attached before it is
        // looked up.
        waitUntil { true }
        val dialog = activity.supportFragmentManager.findFragmentByTag("TAG_ALERT_DIALOG_FRAGMENT") as DialogFragment
        dialog.dialog!!.findViewById<View>(buttonId).performClick()
        // A second pass lets the click's effects run before the caller checks them.
        waitUntil { true }
    }

    /** Runs the main looper until [done] holds, for network replies that arrive on other threads. */
    fun waitUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
        // Each pass advances the looper clock by 20 ms and also sleeps 20 ms of real time so
        // network threads can deliver. done is checked before the deadline, so a result that lands
        // on the last pass still counts. With the default 10 000 ms this gives at most about 500
        // passes.
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
