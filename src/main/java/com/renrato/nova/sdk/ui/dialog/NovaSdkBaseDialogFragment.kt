/*
 * A base dialog fragment that inflates an optional layout, sizes its window and manages click
 * subscriptions. showDialogFragment adds the fragment to the activity. onCreate applies a theme
 * chosen by isBottomDialog, and onCreateView inflates layoutId into mRootView. onViewCreated then
 * runs initView and then initObserver. initView schedules changeDialogSize, which sets gravity and
 * the height from getLayoutParams. Throttled clicks registered through handleClicks share one
 * CompositeDisposable, which is cleared in onDestroyView, while mainScope is cancelled in
 * onDestroy.
 */
package com.renrato.nova.sdk.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.fshows.android.stark.utils.FsLogUtil
import com.gyf.immersionbar.ImmersionBar
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.callback.OnDialogDismissListener
import com.renrato.nova.sdk.ui.base.INovaSdkUiComponent
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import java.util.concurrent.TimeUnit

/**
 * With a null layoutId, onCreateView returns null, so a subclass must inflate its own view and
 * assign mRootView, which findViewById and getRootView read.
 */
open class NovaSdkBaseDialogFragment @JvmOverloads constructor(
    @LayoutRes private val layoutId: Int? = null
) : DialogFragment(), INovaSdkUiComponent, View.OnClickListener {
    var dismissListener: OnDialogDismissListener? = null

    /**
     * Created on first access and cancelled in onDestroy, so coroutines launched here end with the
     * fragment, not with its view.
     */
    protected val mainScope by lazy { MainScope() }

    /**
     * Dialog高度
     */
    @DimenRes
    protected open val dialogHeightResId: Int = 0

    protected lateinit var mRootView: View
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * 是否是底部pop显示
     */
    protected open val isBottomDialog = false

    /**
     * Read once by setStyle in onCreate, so overriding isBottomDialog changes both the theme and
     * the gravity set in changeDialogSize.
     */
    open val dialogThemeResId: Int
        get() = if (isBottomDialog) R.style.AppGenericBottomDialogTheme else R.style.AppGenericAlertDialogTheme

    /**
     * Does nothing if the context is not a FragmentActivity or the fragment is already added. With
     * no tag, the tag is "FRAGMENT_TAG_" followed by the canonical class name.
     * commitAllowingStateLoss avoids the exception thrown after state is saved, and any failure is
     * only logged.
     */
    fun showDialogFragment(context: Context, tag: String? = null) {
        if (context !is FragmentActivity) {
            return
        }
        if (!isAdded && !isVisible) {
            kotlin.runCatching {
                val fragmentManager = context.supportFragmentManager
                val fragmentTag = tag ?: "FRAGMENT_TAG_${javaClass.canonicalName}"
                val transaction = fragmentManager.beginTransaction()
                transaction.remove(this)
                transaction.add(this, fragmentTag)
                transaction
                    .show(this)
                    .commitAllowingStateLoss()
            }.onFailure {
                FsLogUtil.error("NovaBaseDialogFragment.showDialogFragment >> 失败，失败原因:$it")
            }
        }
    }

    /**
     * Searches mRootView, so it can only be called after onCreateView has assigned it.
     */
    override fun <T : View> findViewById(viewId: Int): T? {
        return mRootView.findViewById(viewId)
    }

    protected open fun changeDialogSize() {
        // Returns early while no dialog or window exists. The attributes are assigned back so that
        // the window applies the new size.
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setGravity(if (isBottomDialog) Gravity.BOTTOM else Gravity.CENTER)
        val attributes = window.attributes
        getLayoutParams(attributes)
        window.attributes = attributes
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a change to landscape reapplies the size; returning to portrait does not call
        // changeDialogSize.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeDialogSize()
        }
    }

    /**
     * Mutates and returns the same object: the width fills the parent and the height is the
     * resource's pixel size.
     */
    protected open fun getLayoutParams(layoutParams: WindowManager.LayoutParams): WindowManager.LayoutParams {
        val dialogHeight = if (0 != dialogHeightResId) {
            resources.getDimensionPixelSize(dialogHeightResId)
        } else {
            resources.getDimensionPixelSize(R.dimen.generic_bottom_dialog_height)
        }
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = dialogHeight
        return layoutParams
    }

    open fun dismissDialog() {
        // Skipped unless the fragment is added and attached; exceptions from the dismissal are
        // swallowed.
        if (isAdded && !isDetached) {
            kotlin.runCatching {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun showLoading() {
    }

    override fun hideLoading() {
    }

    override fun getStatusBarHeight(): Int {
        return ImmersionBar.getStatusBarHeight(this)
    }

    override fun getToolbarHeight(): Int {
        return resources.getDimensionPixelOffset(R.dimen.generic_toolbar_height)
    }

    override fun canUpdateUi(): Boolean =
        lifecycle.currentState === Lifecycle.State.RESUMED || lifecycle.currentState === Lifecycle.State.STARTED

    override fun getRootView(): View {
        return mRootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FsLogUtil.debug(":= NovaBaseDialogFragment", "dialogFragment onCreate => ${javaClass.name}")
        // Must run before onCreateDialog builds the dialog, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, dialogThemeResId)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 只有在有布局资源的直接返回，没有布局资源的可能是复杂子定义的布局页面会在派生类的onCreateView做处理
        return layoutId?.let {
            mRootView = inflater.inflate(it, container, false)
            // This return exits onCreateView itself with the inflated view.
            return mRootView
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserver()
    }

    @CallSuper
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // isCancelable governs both back-press and outside-touch cancelling.
        dialog.setCancelable(isCancelable)
        dialog.setCanceledOnTouchOutside(isCancelable)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path, including back press and dismissDialog.
        dismissListener?.onDismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
        mainScope.cancel()
    }

    @CallSuper
    override fun onDestroyView() {
        super.onDestroyView()
        // clear, not dispose: a disposed CompositeDisposable disposes anything added to it later
        // right away, and a dialog shown again adds its click subscriptions again.
        mCompositeDisposable.clear()
    }

    @CallSuper
    protected open fun initView() {
        // 设置高度
        lifecycleScope.launchWhenStarted {
            changeDialogSize()
        }
    }

    protected open fun initObserver() {
    }

    override fun onClick(v: View?) {
    }

    /**
     * A null receiver is ignored. throttleFirst passes the first click and drops the rest of the
     * window; with 1, taps in the second after a click are ignored. The subscription is cleared in
     * onDestroyView.
     */
    protected fun View?.handleClicks(clickListener: View.OnClickListener, durationSecs: Int) {
        this?.let { v ->
            v.clicks()
                .throttleFirst(durationSecs.toLong(), TimeUnit.SECONDS)
                .subscribe { clickListener.onClick(v) }
                .addDisposable()
        }
    }

    protected fun View?.handleClicks(clickListener: View.OnClickListener) {
        handleClicks(clickListener, 1)
    }

    /**
     * Ties the subscription to mCompositeDisposable, which is cleared in onDestroyView.
     */
    protected fun Disposable.addDisposable() {
        mCompositeDisposable.add(this)
    }

}
