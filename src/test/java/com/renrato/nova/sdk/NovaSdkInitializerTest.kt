/*
 * Checks under Robolectric that NovaSdkInitializer.init keeps the host's own config object and
 * registers an action for coupon-verify links. It also checks that NovaSdkPortal.handleScheme
 * copies a link's query into the shared config and starts the scan screen. Each test calls init
 * itself, so neither test relies on state left by the other.
 */
package com.renrato.nova.sdk

import android.app.Activity
import com.fshows.android.stark.scheme.SchemeDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NovaSdkInitializerTest {

    @Test
    fun initKeepsTheHostConfigAndRegistersTheCouponVerifyAction() {
        val app = RuntimeEnvironment.getApplication()
        val config = NovaSdkConfig().apply { appId = "host-app"; thirdStoreName = "一号店" }
        NovaSdkInitializer.init(app, config)

        // assertSame requires the very instance the host passed, so later writes by the host or by
        // a link are seen through both references.
        assertSame(config, NovaSdkInitializer.sdkConfig)
        assertSame(config, globalSdkConfig)
        // The screen width is taken from the application's display metrics at init time.
        assertEquals(app.resources.displayMetrics.widthPixels, NovaSdkInitializer.screenWidth)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // True means the dispatcher found the action that init registered; the link carries
        // nothing beyond appId and poiId.
        assertTrue(SchemeDispatcher.getInstance().onNewScheme(host, "nova-sdk://platformapi/startapp?appId=coupon-verify&poiId=1"))
    }

    @Test
    fun aCouponVerifyLinkFillsTheConfigAndOpensTheScanScreen() {
        NovaSdkInitializer.init(RuntimeEnvironment.getApplication(), NovaSdkConfig())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // thirdStoreName is percent-encoded UTF-8 and is expected back decoded in the config.
        val link = "nova-sdk://platformapi/startapp?appId=coupon-verify&novaAppId=nova-1&poiId=poi-9" +
            "&thirdStoreId=s-7&thirdUid=u-3&thirdStoreName=%E4%B8%83%E5%8F%B7%E5%BA%97&thirdOperatorId=op-5&thirdOperatorName=Li"

        assertTrue(NovaSdkPortal.handleScheme(host, link))

        with(globalSdkConfig) {
            // The config's appId comes from novaAppId, while the link's own appId only selects the
            // action.
            assertEquals("nova-1", appId)
            assertEquals("poi-9", poiId)
            assertEquals("s-7", thirdStoreId)
            assertEquals("u-3", thirdUid)
            assertEquals("七号店", thirdStoreName)
            assertEquals("op-5", thirdOperatorId)
            assertEquals("Li", thirdOperatorName)
        }
        val started = shadowOf(host).nextStartedActivity
        // A handled link opens the scan screen and passes a module name extra to it.
        assertEquals("com.renrato.nova.sdk.ui.douyin.DouyinTicketScanActivity", started.component?.className)
        assertEquals("核销券", started.getStringExtra("EXTRA.MODULE_NAME"))
        // A link with any other appId is not taken, and handleScheme returns false.
        assertFalse(NovaSdkPortal.handleScheme(host, "nova-sdk://platformapi/startapp?appId=other-app"))
    }
}
