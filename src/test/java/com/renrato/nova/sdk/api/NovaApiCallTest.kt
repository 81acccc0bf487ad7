/*
 * Exercises the SDK's Volley request path against the stub server: signing, unwrapping data,
 * mapping errors, cancelling through a ViewModel and resolving URLs. send() records the callback
 * order in events and waits for "finish", so each outcome is read only after the call ends. setUp
 * starts a fresh server for each test, and tearDown restores the salt that one test changes.
 */
package com.renrato.nova.sdk.api

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.renrato.nova.sdk.TestHost
import com.renrato.nova.sdk.ui.douyin.viewmodel.DouyinOpenApiViewModel
import com.renrato.nova.sdk.model.domain.request.NovaSdkInputScanRequest
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse
import novaapi.NovaApiStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NovaApiCallTest {
    private lateinit var server: NovaApiStubServer
    /**
     * Shared by every send() in a test and cleared by hand between calls, so events[1] is always
     * the entry after "start".
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        server = TestHost.startApi()
        TestHost.initSdk(server.url)
    }

    @After
    fun tearDown() {
        server.stop()
        // System properties outlive the test, so the salt changed below is put back for the next
        // test's server.
        System.setProperty("nova-sdk.salt", TestHost.SALT)
    }

    private fun send(code: String): DouyinScanCodeResponse? {
        var result: DouyinScanCodeResponse? = null
        val request = NovaSdkVolleyRequest(InputCouponApi()).request(
            NovaSdkInputScanRequest(code),
            NovaSdkResponseCallback(
                { result = it; events += "success" },
                { errCode, errMsg -> events += "failure $errCode $errMsg" },
                { events += "start" },
                { events += "finish" })
        )
        globalRequestQueue.add(request)
        // The test expects "finish" after both success and failure, so waiting for it covers every
        // outcome.
        TestHost.waitUntil { events.lastOrNull() == "finish" }
        return result
    }

    @Test
    fun aSignedPostIsAnsweredAndItsDataUnwrapped() {
        val logs = mutableListOf<String?>()
        // Re-initialises with a logHandler; one request is expected to produce exactly one tracker
        // log line, with the method path and HTTP code.
        TestHost.initSdk(server.url) { logHandler = { _, message -> logs += message } }
        val result = send("DP20241201004")

        // Callbacks fire in the order start, success, finish.
        assertEquals(listOf("start", "success", "finish"), events)
        assertEquals("精选午餐套餐", result?.goods?.productName)
        assertEquals(2, result?.goods?.verifyNumber)
        assertEquals("点评测试门店", result?.storeInfo?.storeName)
        assertTrue(logs.single()!!.startsWith("NovaApiTracker >> Method=/auth-provider-coupon/input-coupon^Code=200^"))
    }

    @Test
    fun businessErrorsKeepTheServersCodeAndTransportErrorsMapToMinus9999() {
        // An unknown code gives no result, and the failure keeps the server's own business code
        // and message.
        assertNull(send("NOPE0000"))
        assertEquals("failure 40401 券码不存在", events[1])

        events.clear()
        // Changing the salt after the server has started makes the signature check fail with
        // 40100.
        System.setProperty("nova-sdk.salt", "another-salt")
        send("DP20241201004")
        assertEquals("failure 40100 签名校验失败", events[1])

        events.clear()
        // With the server gone, the transport error maps to -9999 and its fixed no-network
        // message.
        server.stop()
        send("DP20241201004")
        assertEquals("failure -9999 当前无网络，请打开网络后重试", events[1])
    }

    @Test
    fun requestsStillQueuedAreCancelledWhenTheirViewModelIsCleared() {
        val store = ViewModelStore()
        val viewModel = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[DouyinOpenApiViewModel::class.java]
        val request = NovaSdkVolleyRequest(InputCouponApi()).request(NovaSdkInputScanRequest("DP20241201004"))
        viewModel.addToRequestQueue(request)
        // Clearing the store clears the ViewModel, which is expected to cancel a request it added
        // that has not yet been answered.
        store.clear()
        assertTrue(request.isCanceled)
    }

    @Test
    fun aRelativePathResolvesAgainstApiUrlAndAnAbsoluteOneIsKept() {
        TestHost.initSdk("https://nova.test:8443/base")
        assertEquals("https://nova.test:8443/api/x", GsonPostRequest.getApiUrl("/api/x"))
        assertEquals("http://other.test/api/y", GsonPostRequest.getApiUrl("http://other.test/api/y"))
    }
}
