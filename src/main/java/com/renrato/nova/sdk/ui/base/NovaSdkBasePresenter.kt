/*
 * A base presenter that ties a root view and an optional lifecycle owner into a self-starting UI
 * component. Construction runs initPresenter from the init block. It adopts the context as the
 * loading and status-bar delegate when the context implements INovaSdkUiComponent. It then
 * launches a coroutine on mainScope that calls initView, registers the presenter as a lifecycle
 * observer, and calls initObserver and initData, in that order. Rx subscriptions registered
 * through addDisposable and all coroutines on mainScope are torn down together in onDestroy.
 * Because launch dispatches to the main thread instead of running inline, the init hooks run after
 * every subclass field has been initialized.
 */
package com.renrato.nova.sdk.ui.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.fshows.android.stark.utils.FsLogUtil
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.ext.applicationContext
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Nova领域的基类。
 *
 * 构造的时候会自动触发各个流程。
 *
 * @param mContext  上下文
 * @param mRootView 根视图，主要来自于LayoutInflate生成
 * @param mLifecycleOwner 生命周期持有者
 */
abstract class NovaSdkBasePresenter(
    val mContext: Context,
    private val mRootView: View,
    val mLifecycleOwner: LifecycleOwner?,
) : INovaSdkUiComponent, DefaultLifecycleObserver, View.OnClickListener {

    /**
     * Uses the activity as both the context and the lifecycle owner.
     */
    constructor(activity: FragmentActivity,
                rootView: View
    ) : this(activity, rootView, activity)
    /**
     * requireContext throws if the fragment is not attached. The fragment itself becomes the
     * owner, so onDestroy follows the fragment's lifecycle rather than its view's.
     */
    constructor(fragment: Fragment,
                rootView: View
    ) : this(fragment.requireContext(), rootView, fragment)

    protected fun getResources(): Resources = mContext.resources

    /**
     * This is set only when mContext implements INovaSdkUiComponent. Otherwise the loading calls
     * do nothing and the status-bar height falls back to a dimension resource.
     */
    private var mUiComponentDelegate: INovaSdkUiComponent? = null

    /**
     * It is disposed once, in onDestroy. After that, anything added to a disposed
     * CompositeDisposable is disposed immediately.
     */
    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * MainScope combines a SupervisorJob with Dispatchers.Main, so one failing child does not
     * cancel its siblings. The scope is cancelled in onDestroy.
     */
    protected val mainScope : CoroutineScope by lazy {
        MainScope()
    }

    /**
     * Throws a NullPointerException when the presenter was built without an owner.
     */
    protected fun requireLifecycleOwner() = mLifecycleOwner!!
    /**
     * Throws a ClassCastException when the context is not an Activity.
     */
    protected fun requireActivity() = mContext as Activity

    init {
        initPresenter()
    }

    protected fun initPresenter() {
        if (mContext is INovaSdkUiComponent) {
            mUiComponentDelegate = mContext
        }

        mainScope.launch {

            FsLogUtil.debug("init ${this@NovaSdkBasePresenter.javaClass.name} in mainScope..")

            initView()

            // A newly added observer is replayed the events up to the owner's current state, so
            // onCreate still fires when the owner is already started.
            mLifecycleOwner?.lifecycle?.addObserver(this@NovaSdkBasePresenter)

            initObserver()

            initData()

        }
    }

    /**
     * 运行在[Dispatchers.IO]上面的协程域。
     *
     * 注意此域会受该Presenter生命周期的影响。小心使用导致内存泄露
     *
     * @param runnable
     */
    protected fun runOnSelfIoCoroutine(runnable: Runnable) {

        // Logs the failure instead of letting it crash the app.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            FsLogUtil.warn(
                    ":= NovaBasePresenter", "runOnSelfIoCoroutine 异常兜底: %$throwable")
        }

        // The combined scope keeps mainScope's job, so onDestroy cancels this work too. Because
        // run() never suspends, cancellation only stops a block that has not started yet.
        val scope = mainScope + exceptionHandler
        // 依附此领域对象的生命周期执行
        scope.launch(Dispatchers.IO) {
            runnable.run()
        }
    }

    abstract fun initView()

    abstract fun initObserver()

    open fun initData() { }

    override fun getRootView(): View = mRootView

    override fun requireContext(): Context = mContext

    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(viewId: Int): T? = mRootView.findViewById(viewId)

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Both the Rx subscriptions and the coroutines end here, once per destroy event.
        mCompositeDisposable.dispose()
        mainScope.cancel()
    }

    fun Disposable.addDisposable() {
        mCompositeDisposable.add(this)
    }

    override fun showLoading() {
        mUiComponentDelegate?.showLoading()
    }

    override fun hideLoading() {
        mUiComponentDelegate?.hideLoading()
    }

    /**
     * The delegate's value wins. Without a delegate, the toolbar-height dimension is read from the
     * application context.
     */
    override fun getStatusBarHeight(): Int {
        return mUiComponentDelegate?.getStatusBarHeight() ?:
        applicationContext().resources.getDimensionPixelOffset(R.dimen.generic_toolbar_height)
    }

    /**
     * Returns true only in the STARTED or RESUMED state, and false when there is no owner.
     */
    override fun canUpdateUi(): Boolean {
        return mLifecycleOwner?.lifecycle?.currentState == Lifecycle.State.STARTED
                || mLifecycleOwner?.lifecycle?.currentState == Lifecycle.State.RESUMED
    }

    /**
     * The body is empty; subclasses override it to react to clicks.
     */
    override fun onClick(v: View?) {

    }

    /**
     * 关闭当前宿主Activity
     */
    open fun finishCurrentActivity() {
        // Does nothing when the context is not an Activity.
        if (mContext is Activity) {
            mContext.finish()
        }
    }

    /**
     * 关闭当前宿主Activity
     */
    fun finishCurrentActivity(resultCode: Int, data: Intent? = null) {
        if (mContext is Activity) {
            mContext.setResult(resultCode, data)
            mContext.finish()
        }
    }

    /**
     * 简单的集合rxBinding处理各种点击事件
     * @param clickListener 不能为空
     * @param durationSecs 防抖时间
     */
    @JvmOverloads
    fun View?.handleClicks(clickListener: View.OnClickListener, durationSecs: Int = 1) {
        // A null view is ignored, so callers may pass views that findViewById did not find.
        if (null == this) return

        // throttleFirst lets the first click in each window through. For example, with
        // durationSecs 1, taps at 0s, 0.4s and 1.2s fire at 0s and 1.2s only.
        this.clicks()
            .throttleFirst(durationSecs.toLong(), TimeUnit.SECONDS)
            .subscribe {
                // Passes the clicked view itself to the listener.
                clickListener.onClick(this)
            }.addDisposable()
    }
}
