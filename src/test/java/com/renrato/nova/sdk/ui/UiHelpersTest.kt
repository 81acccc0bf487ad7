/*
 * Exercises the SDK's shared UI helpers on Robolectric activities: alert dialogs, the loading
 * dialog driven by a view model, the permission helper, the tag-aware event bus, the base screen
 * classes, and activity-result callbacks. Most tests build a plain FragmentActivity in setUp and
 * then find SDK fragments in its fragment manager by tag or type. Between UI steps the tests call
 * TestHost.waitUntil with a condition that is already true before they inspect fragments. The
 * small nested classes are the least code that can still subclass each base class.
 */
package com.renrato.nova.sdk.ui

import android.Manifest
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.common.eventbus.Subscribe
import com.renrato.nova.sdk.NovaSdkConfig
import com.renrato.nova.sdk.NovaSdkInitializer
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.TestHost
import com.renrato.nova.sdk.callback.NovaSdkOnActivityResultCallback
import com.renrato.nova.sdk.callback.OnDialogBtnClickListener
import com.renrato.nova.sdk.eventbus.NovaSdkEventBusManager
import com.renrato.nova.sdk.ext.showAlertDialogFragment
import com.renrato.nova.sdk.ui.base.NovaSdkBaseActivity
import com.renrato.nova.sdk.ui.base.NovaSdkBaseFragment
import com.renrato.nova.sdk.ui.dialog.DialogBuilder
import com.renrato.nova.sdk.ui.dialog.NovaSdkBaseDialogFragment
import com.renrato.nova.sdk.ui.dialog.ProgressLoadingDialogFragment
import com.renrato.nova.sdk.ui.douyin.DouyinTicketInputActivity
import com.renrato.nova.sdk.ui.douyin.viewmodel.DouyinOpenApiViewModel
import com.renrato.nova.sdk.utils.PermissionCompatibleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiHelpersTest {
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        NovaSdkInitializer.init(RuntimeEnvironment.getApplication(), NovaSdkConfig())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /**
     * Returns null once the alert has been dismissed, which the tests use to check that a click or
     * a back press closed it.
     */
    private fun shownDialog(): DialogFragment? {
        TestHost.waitUntil { true }
        return activity.supportFragmentManager.findFragmentByTag("TAG_ALERT_DIALOG_FRAGMENT") as DialogFragment?
    }

    /**
     * Looks inside the dialog's window rather than the fragment's view; both !! make a missing
     * dialog or view id fail the test at once.
     */
    private fun DialogFragment.view(id: Int): TextView = dialog!!.findViewById(id)!!

    @Test
    fun alertDialogsShowTheirLinesButtonsAndReportTheClickedButton() {
        val clicked = mutableListOf<Int>()
        // Newline-separated content is expected to be split across the content rows, one line per
        // row, and a null cancel text is expected to hide the cancel button.
        showAlertDialogFragment(activity, "第一行\n第二行\n第三行", "标题", "好", null,
            OnDialogBtnClickListener { view, _ -> clicked += view.id })
        val dialog = shownDialog()!!
        assertEquals("标题", dialog.view(R.id.tv_title).text.toString())
        assertEquals("第一行", dialog.view(R.id.tv_dialog_content).text.toString())
        assertEquals("第二行", dialog.view(R.id.tv_dialog_content_l2).text.toString())
        assertEquals("好", dialog.view(R.id.btn_confirm).text.toString())
        assertEquals(View.GONE, dialog.view(R.id.btn_cancel).visibility)
        dialog.view(R.id.btn_confirm).performClick()
        assertNull(shownDialog())
        assertEquals(listOf(R.id.btn_confirm), clicked)

        // Builder-lambda overload: only a cancel text is given, so the confirm button is expected
        // to be hidden and the default title used. iconType 2 shows the state icon, and
        // isCancelable false must make the back key do nothing.
        showAlertDialogFragment(activity) { dialogCancelText = "只取消"; iconType = 2; isCancelable = false }
        val cancelOnly = shownDialog()!!
        assertEquals("提示", cancelOnly.view(R.id.tv_title).text.toString())
        assertEquals(View.GONE, cancelOnly.view(R.id.btn_confirm).visibility)
        assertEquals(View.VISIBLE, cancelOnly.dialog!!.findViewById<View>(R.id.iv_state_icon).visibility)
        // The dialog must survive a back press because it was made non-cancelable; the cancel
        // click afterwards removes it before the next case.
        cancelOnly.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertNotNull(shownDialog())
        cancelOnly.view(R.id.btn_cancel).performClick()

        // A builder with no settings gives the default confirm and cancel texts, no state icon,
        // and a dialog that the back key closes.
        showAlertDialogFragment(activity, DialogBuilder.newBuilder(activity))
        val defaults = shownDialog()!!
        assertEquals("确定", defaults.view(R.id.btn_confirm).text.toString())
        assertEquals(View.VISIBLE, defaults.view(R.id.btn_cancel).visibility)
        assertEquals("取消", defaults.view(R.id.btn_cancel).text.toString())
        assertEquals(View.GONE, defaults.dialog!!.findViewById<View>(R.id.iv_state_icon).visibility)
        defaults.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertNull(shownDialog())
    }

    @Test
    fun aViewModelsLoadingStatusShowsAndHidesTheLoadingDialog() {
        // A real SDK screen is used because the loading dialog is expected to appear in the
        // fragment manager of the screen that owns the view model.
        val screen = Robolectric.buildActivity(DouyinTicketInputActivity::class.java,
            Intent(activity, DouyinTicketInputActivity::class.java)).setup().get()
        // Fetched from the screen's own ViewModelProvider, so this is the same instance the screen
        // holds.
        val viewModel = ViewModelProvider(screen)[DouyinOpenApiViewModel::class.java]
        // singleOrNull gives null when no loading dialog is present and also when there are two,
        // so the !! after showLoading also fails if dialogs stack up.
        fun loading() = screen.supportFragmentManager.fragments.filterIsInstance<ProgressLoadingDialogFragment>().singleOrNull()

        viewModel.showLoading()
        TestHost.waitUntil { true }
        assertTrue(loading()!!.isShowing())
        viewModel.hideLoading()
        TestHost.waitUntil { true }
        assertNull(loading())
    }

    @Test
    fun thePermissionHelperAsksOncePerFunctionThenTheSystem() {
        // The function name is the key for the prompt-once rule; the later check with another name
        // must answer false even after the system has granted the camera.
        val helper = PermissionCompatibleHelper.getInstance(activity).setFuncName("拍照")
        val answers = mutableListOf<Boolean>()
        // Asking for two permissions shows a tip dialog that names both. Cancelling it emits false
        // without any system request.
        helper.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe { answers += it }
        val tip = shownDialog()!!
        assertTrue(tip.view(R.id.tv_dialog_content).text.contains("相机、录制音频"))
        TestHost.clickAlertButton(activity, R.id.btn_cancel)
        assertEquals(listOf(false), answers)

        // Confirming the tip leads to a system request for the camera alone. The answer arrives
        // only after onRequestPermissionsResult is fed the result.
        helper.requestCamera().subscribe { answers += it }
        TestHost.clickAlertButton(activity, R.id.btn_confirm)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // intArrayOf(0) is PackageManager.PERMISSION_GRANTED for the single requested permission.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        TestHost.waitUntil { true }
        assertEquals(listOf(false, true), answers)
        assertTrue(helper.checkPermissionsIsGranted2("拍照", Manifest.permission.CAMERA))
        assertFalse(helper.checkPermissionsIsGranted2("扫码", Manifest.permission.CAMERA))

        // Third request: the camera is already granted for this function name, so no tip appears
        // and true is emitted at once.
        helper.requestCamera().subscribe { answers += it }
        assertNull(shownDialog())
        assertEquals(listOf(false, true, true), answers)
    }

    /**
     * Guava's Subscribe annotation marks on as the handler, so a listener records every String
     * published on the bus.
     */
    class Listener {
        val got = mutableListOf<String>()

        @Subscribe
        fun on(event: String) {
            got += event
        }
    }

    @Test
    fun theEventBusDeliversUntilUnregisteredBySubscriberOrTag() {
        val first = Listener()
        val second = Listener()
        // Both listeners share the tag, so the later unregister by tag removes whichever of them
        // is still registered under it.
        NovaSdkEventBusManager.register(first, "page")
        NovaSdkEventBusManager.register(second, "page")
        NovaSdkEventBusManager.publish("a")
        NovaSdkEventBusManager.unregister(first)
        NovaSdkEventBusManager.publish("b")
        // Trace: a reaches both listeners, b reaches only second because first was removed, and c
        // reaches neither once the tag is removed.
        NovaSdkEventBusManager.unregister(tagName = "page")
        NovaSdkEventBusManager.publish("c")
        assertEquals(listOf("a"), first.got)
        assertEquals(listOf("a", "b"), second.got)
    }

    /**
     * The smallest base activity possible; its content is a bare TextView, used to check where the
     * base class places the root view.
     */
    class ViewOnlyActivity : NovaSdkBaseActivity() {
        override fun initContentView(): View = TextView(this)
    }

    class ClickFragment : NovaSdkBaseFragment() {
        /**
         * Borrows the loading dialog layout only because it has a tv_content view to click.
         */
        override val layoutId: Int? = R.layout.layout_progress_loading_dialog
        var clicks = 0
        /**
         * handleClicks is expected to bind again each time initView runs, and the detach/attach
         * step below depends on that.
         */
        override fun initView() = handleClicks(findViewById(R.id.tv_content), { clicks++ })
    }

    class ClickDialog : NovaSdkBaseDialogFragment(R.layout.layout_progress_loading_dialog) {
        var clicks = 0
        override fun initView() {
            super.initView()
            findViewById<View>(R.id.tv_content).handleClicks { clicks++ }
        }
    }

    @Test
    fun baseScreensBuildTheirViewsAndKeepTheirClicksWhenAViewIsMadeAgain() {
        val controller = Robolectric.buildActivity(ViewOnlyActivity::class.java)
        // The theme is set on the unstarted activity so the base class builds its views with the
        // SDK styles.
        controller.get().setTheme(R.style.NovaSdkTheme)
        assertEquals(android.R.id.content, controller.setup().get().getRootView().id)

        val fragment = ClickFragment()
        val fragments = activity.supportFragmentManager
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.findViewById<View>(R.id.tv_content)!!.performClick()
        // Detach and attach tear down and rebuild the fragment's view, so the second click counts
        // only if the listener was bound again on the new view.
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        fragment.findViewById<View>(R.id.tv_content)!!.performClick()
        assertEquals(2, fragment.clicks)

        val dialog = ClickDialog()
        // The same dialog instance is shown twice; a total of exactly 2 clicks means each showing
        // binds the listener once, neither losing it nor doubling it.
        repeat(2) {
            dialog.showDialogFragment(activity)
            TestHost.waitUntil { true }
            dialog.findViewById<View>(R.id.tv_content)!!.performClick()
            dialog.dismissDialog()
            TestHost.waitUntil { true }
        }
        assertEquals(2, dialog.clicks)
    }

    @Test
    fun activityResultCallbacksRunOnResultAndAreDroppedOnDestroy() {
        val controller = Robolectric.buildActivity(DouyinTicketInputActivity::class.java,
            Intent(activity, DouyinTicketInputActivity::class.java)).setup()
        val results = mutableListOf<Int>()
        // The callback records only request codes, which is enough to tell the two results apart.
        controller.get().addActivityResultCallbacks(object : NovaSdkOnActivityResultCallback {
            override fun onActivityResult(context: android.content.Context, requestCode: Int, resultCode: Int, data: Intent?) {
                results += requestCode
            }
        })
        val request = Intent(activity, FragmentActivity::class.java)
        controller.get().startActivityForResult(request, 3)
        // A result code of 0 is Activity.RESULT_CANCELED; the callback is still expected to run
        // for it.
        shadowOf(controller.get()).receiveResult(request, 0, null)
        assertEquals(listOf(3), results)
        controller.get().startActivityForResult(request, 4)
        // After destroy the callbacks are expected to be dropped, so the result for request 4 must
        // not be recorded.
        controller.pause().stop().destroy()
        shadowOf(controller.get()).receiveResult(request, 0, null)
        assertEquals(listOf(3), results)
    }
}
