package com.renrato.nova.sdk.ui

import android.Manifest
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.TestHost
import com.renrato.nova.sdk.ui.douyin.DouyinExecuteTicketVerifyActivity
import com.renrato.nova.sdk.ui.douyin.DouyinTicketScanActivity
import novaapi.NovaApiStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DouyinTicketScanActivityTest {
    private lateinit var server: NovaApiStubServer

    @Before
    fun setUp() {
        server = TestHost.startApi()
        TestHost.initSdk(server.url)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() = server.stop()

    private fun open(): DouyinTicketScanActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DouyinTicketScanActivity::class.java)
            .putExtra("EXTRA.MODULE_NAME", "核销券")
        val activity = Robolectric.buildActivity(DouyinTicketScanActivity::class.java, intent).setup().get()
        TestHost.waitUntil { true }
        return activity
    }

    private fun FragmentActivity.clickDialog(buttonId: Int) {
        val dialog = supportFragmentManager.findFragmentByTag("TAG_ALERT_DIALOG_FRAGMENT") as DialogFragment
        dialog.dialog!!.findViewById<Button>(buttonId).performClick()
        TestHost.waitUntil { true }
    }

    @Test
    fun aScannedCodeIsSentAndAGoodAnswerOpensTheVerifyScreen() {
        val activity = open()
        activity.clickDialog(R.id.btn_confirm)

        activity.mScanResultCode.value = "DP20241201004"

        TestHost.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DouyinExecuteTicketVerifyActivity::class.java.name, next.component?.className)
        assertEquals("1.0.3.3.20240805", activity.findViewById<TextView>(R.id.tv_sdk_version)!!.text.toString())
    }
}
