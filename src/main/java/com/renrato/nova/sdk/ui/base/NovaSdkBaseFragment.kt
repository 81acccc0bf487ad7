/*
 * Inflates a layout chosen by subclasses, keeps its root view and an optional inline loading view,
 * then runs initView and initObserver once the view exists. Throttled RxBinding click streams are
 * collected in one container that is cleared when the view is destroyed. A MainScope coroutine
 * scope lasts until the fragment itself is destroyed. Loading is shown either as a lazily made
 * dialog fragment or as the inline view found by id, and helpers finish the host activity,
 * optionally with a result.
 */
package com.renrato.nova.sdk.ui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.fshows.android.stark.utils.FsLogUtil
import com.gyf.immersionbar.ImmersionBar
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.ext.createLoadingDialogFragment
import com.renrato.nova.sdk.ui.dialog.ProgressLoadingDialogFragment
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import java.util.concurrent.TimeUnit

open class NovaSdkBaseFragment : Fragment(), INovaSdkUiComponent, View.OnClickListener {
    companion object {
        private const val LogTag: String = "NovaBaseFragment"
    }

    /**
     * Collects subscriptions from handleClicks and addDisposable so onDestroyView can end them
     * together.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Lazy, so the scope is created on first use; onDestroy reads it to cancel it, which creates
     * it if nothing else did.
     */
    protected val mainScope: CoroutineScope by lazy { MainScope() }

    private var mLoadingView: View? = null

    /**
     * Built on the first showLoading or hideLoading call; requireContext throws if the fragment is
     * not attached at that moment.
     */
    private val loadingFragment: ProgressLoadingDialogFragment by lazy {
        createLoadingDialogFragment(requireContext())
    }

    /**
     * If left null, onCreateView returns null and mRootView is never set, so getRootView and
     * findViewById must not be called.
     */
    protected open val layoutId: Int? = null

    private lateinit var mRootView: View

    override fun getRootView(): View {
        return mRootView
    }

    /**
     * @return status bar height in pixels.
     */
    override fun getStatusBarHeight(): Int {
        return ImmersionBar.getStatusBarHeight(this)
    }

    /**
     * Toolbar view height in pixels.
     */
    override fun getToolbarHeight(): Int {
        return resources.getDimensionPixelOffset(R.dimen.generic_toolbar_height)
    }

    /**
     * return the resetHeight in pixel
     */
    protected fun dynamicResetStatusBarHeight(fitHolderView: View?, hasToolbarView: Boolean = true): Int {
        var heightPixel = 0
        fitHolderView?.run {
            // Example: a 24 px status bar plus a 48 px toolbar gives a top padding of 72, which is
            // also returned; a null view leaves the result at 0 and changes nothing.
            heightPixel = getStatusBarHeight() + if (hasToolbarView) {
                getToolbarHeight()
            } else {
                0
            }
            setPadding(
                paddingLeft,
                heightPixel,
                paddingRight,
                paddingBottom
            )
        }
        return heightPixel
    }

    protected open fun initImmersionBar() {

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        FsLogUtil.debug(LogTag, "onCreateView, ${this.javaClass}")
        return layoutId?.let { layoutId ->
            inflater.inflate(layoutId, container, false).also { rootView ->
                mRootView = rootView
                // Null when the layout has no cl_loading_view, in which case showLoadingView and
                // hideLoadingView do nothing.
                mLoadingView = mRootView.findViewById(R.id.cl_loading_view)
                // Inflating with attachToRoot false normally leaves no parent; if one exists, the
                // view is detached so the fragment manager can attach it.
                if (mRootView.parent is ViewGroup) {
                    (mRootView.parent as ViewGroup).removeView(mRootView)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        FsLogUtil.debug(LogTag, "onViewCreated, ${this.javaClass}")
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserver()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FsLogUtil.debug(LogTag, "onCreate, ${this.javaClass.name}")
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine launched in mainScope; coroutines launched on it afterwards are
        // cancelled at once.
        mainScope.cancel()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear, not dispose: a view made again, even after the fragment is re-added, adds its
        // click subscriptions again.
        compositeDisposable.clear()
        // Releases the ImmersionBar state tied to this fragment together with its view.
        ImmersionBar.destroy(this)
    }

    override fun <T : View> findViewById(viewId: Int): T? {
        return mRootView.findViewById(viewId)
    }

    protected open fun initView() {
    }

    protected open fun initObserver() {
    }

    override fun showLoading() {
        loadingFragment.showDialogFragment(requireContext())
    }

    override fun hideLoading() {
        loadingFragment.dismissDialog()
    }

    //*****公共的主动出和需要处理的事件********//

    /**
     * default invoke `requireActivity().finish()`
     */
    fun finishActivity() {
        requireActivity().finish()
    }

    fun finishActivity(resultCode: Int, data: Intent? = null) {
        with(requireActivity()) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun showLoadingView() {
        mLoadingView?.visibility = View.VISIBLE
    }

    override fun canUpdateUi(): Boolean {
        // False in CREATED, for example after onStop, so callers can skip UI updates while the
        // fragment is not visible.
        return lifecycle.currentState == Lifecycle.State.STARTED ||
                lifecycle.currentState == Lifecycle.State.RESUMED
    }

    /**
     * default have put the set operation into checker `if(mLoadingView?.visibility == View.VISIBLE)` to avoid unneeded repeat set operation.
     */
    override fun hideLoadingView() {
        if (mLoadingView?.visibility == View.VISIBLE) {
            mLoadingView?.visibility = View.GONE
        }
    }

    /**
     * Helper method to easily handle click event in a reliable way.
     *
     * * @param view view
     * * @param clickListener [View.OnClickListener]
     * * @param durationSecs throttleFirst duration
     */
    fun handleClicks(view: View?, clickListener: View.OnClickListener, durationSecs: Int) {
        view?.let {
            // With durationSecs 1, taps at 0 s and 0.5 s deliver only the first, while a tap at
            // 1.2 s passes; the listener always receives the original view.
            it.clicks()
                .throttleFirst(durationSecs.toLong(), TimeUnit.SECONDS)
                .subscribe {
                    clickListener.onClick(view)
                }.addDisposable()
        }
    }

    override fun onClick(v: View?) {
    }


    fun handleClicks(view: View?, clickListener: View.OnClickListener) {
        // Uses a one-second throttle window.
        handleClicks(view, clickListener, 1)
    }

    /**
     * Ties any subscription to the view's lifetime through the clear in onDestroyView.
     */
    protected fun Disposable.addDisposable() {
        compositeDisposable.add(this)
    }
}
