/*
 * Base activity that builds its content from a layout resource or from initContentView, then
 * styles the system bars and calls the initView and initObserver hooks in that order. It owns
 * per-screen resources that onDestroy releases together: a CompositeDisposable fed by
 * addDisposable and handleClicks, a MainScope used by executeAsync, and a manager for registered
 * onActivityResult callbacks. Loading is shown either as a dialog fragment or by toggling an
 * inline view found by id. canUpdateUi lets async work check the lifecycle before touching views.
 */
package com.renrato.nova.sdk.ui.base

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.fshows.android.stark.utils.FsLogUtil
import com.gyf.immersionbar.ImmersionBar
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.callback.NovaSdkOnActivityResultCallback
import com.renrato.nova.sdk.constants.annotations.ImmersionBarStyle
import com.renrato.nova.sdk.ext.createLoadingDialogFragment
import com.renrato.nova.sdk.ext.wrap
import com.renrato.nova.sdk.ui.dialog.ProgressLoadingDialogFragment
import com.renrato.nova.sdk.utils.PermissionCompatibleHelper
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * activity基类
 */
open class NovaSdkBaseActivity @JvmOverloads constructor(
        @LayoutRes val layoutId: Int? = null) : AppCompatActivity(),
        INovaSdkUiComponent, View.OnClickListener {

    companion object {
        private const val LogTag = "NovaSdkBaseActivity"
    }

    /**
     * 当前采用的权限申请的兼容工具类
     */
    open fun getPermissionHelper(): PermissionCompatibleHelper {
        // Open so subclasses can supply another helper; the default is built lazily on first call.
        return mPermissionHelper
    }

    private val mPermissionHelper by lazy {
        PermissionCompatibleHelper.getInstance(this)
    }

    /**
     * Built only on the first showLoading or hideLoading call, so screens that never use loading
     * don't create the dialog.
     */
    private val loadingFragment: ProgressLoadingDialogFragment by lazy {
        createLoadingDialogFragment(this)
    }

    /**
     * Holds callbacks added through addActivityResultCallbacks; onActivityResult feeds them and
     * onDestroy clears them.
     */
    private val mOnActivityResultManager = NovaSdkOnActivityResultManager(lifecycle)

    /**
     * 沉浸式状态栏的样式
     */
    @ImmersionBarStyle
    open val immersionBarStyle: Int = ImmersionBarStyle.Light

    /**
     * 是否启用沉浸式状态栏的软键盘适配
     */
    open val adjustPanKeyboard: Boolean = true

    /**
     * 协程作用域, 子类均可使用
     */
    protected val mainScope: CoroutineScope by lazy {
        // MainScope pairs a SupervisorJob with the main dispatcher, so one failed child doesn't
        // cancel its siblings; onDestroy cancels the whole scope.
        MainScope()
    }

    /**
     * 内容视图的根父容器
     */
    private lateinit var mRootView: View

    /**
     * Valid only once onCreate has assigned the content container; an earlier call throws because
     * the lateinit field is still unset.
     */
    override fun getRootView(): View {
        return mRootView
    }

    /**
     * 带前缀loading区域的视图
     */
    private var mLoadingView: View? = null

    /**
     * 统一管理RxJava的订阅, 页面销毁时一并释放
     */
    private val mCompositeDisposable = CompositeDisposable()

    override fun attachBaseContext(newBase: Context?) {
        val contextWrapper = ContextWrapper(newBase)
        super.attachBaseContext(contextWrapper.wrap())
    }

    /**
     * 向当前Activity添加一个onActivityResult回调处理
     */
    fun addActivityResultCallbacks(
            callback: NovaSdkOnActivityResultCallback) {
        mOnActivityResultManager.addCallback(callback)
    }

    fun removeActivityResultCallback(callback: NovaSdkOnActivityResultCallback) {
        mOnActivityResultManager.removeCallback(callback)
    }

    /**
     * 异步执行方法， 支持协程的形式来执行
     */
    protected fun executeAsync(autoCatchEx: Boolean = false,
                               handler: CoroutineScope.() -> Unit) {
        // With autoCatchEx, an exception thrown by handler is logged and dropped; without it, the
        // exception reaches the default uncaught-exception path.
        val asyncScope = if (autoCatchEx) {
            mainScope + CoroutineExceptionHandler { _, ex ->
                FsLogUtil.warn(LogTag,
                        "自动捕获协程异常, 本地异常将忽略. $ex")
            }
        } else mainScope
        // The block runs on the IO dispatcher, so it must switch back to the main thread before
        // touching views; a launch after onDestroy has cancelled mainScope never runs it.
        asyncScope.launch(Dispatchers.IO) {
            handler()
        }
    }

    override fun getStatusBarHeight(): Int {
        return ImmersionBar.getStatusBarHeight(this)
    }

    /**
     * Reads the dimension through this activity's resources instead of the application context
     * used by the interface default.
     */
    override fun getToolbarHeight(): Int {
        return resources.getDimensionPixelOffset(R.dimen.generic_toolbar_height)
    }

    /**
     * 设置依赖的基础XML根视图。
     */
    protected open fun initContentView(): View? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        FsLogUtil.debug(LogTag,
                "onCreate: ${this.javaClass}")
        super.onCreate(savedInstanceState)
        // Without layoutId, initContentView must return a view; its default returns null and the
        // !! then throws.
        if (layoutId == null) {
            val contentRootView = initContentView()!!
            setContentView(contentRootView)
        } else {
            setContentView(layoutId)
        }
        // android.R.id.content is the platform container holding the content view.
        mRootView = findViewById<View>(android.R.id.content)!!
        // 获取带前缀loading视图对象
        mLoadingView = findViewById(R.id.cl_loading_view)
        // Runs after the content and both views are resolved, so the hooks can look up views;
        // mLoadingView stays null when the layout lacks cl_loading_view, and the inline-loading
        // methods then do nothing.
        initImmersionBar()
        initView()
        initObserver()
    }

    /**
     * init immersion bar.
     */
    protected open fun initImmersionBar() {
        val barSetter = ImmersionBar.with(this)
        // Light and Dark keep content below the bars via fitsSystemWindows and let the library
        // choose icon colour from the bar colour; FullScreenTransparent only clears both bars so
        // content draws behind them. Other values apply no style, but keyboard setup and init
        // still run.
        when (immersionBarStyle) {
            ImmersionBarStyle.Light -> {
                barSetter.fitsSystemWindows(true)
                barSetter.autoStatusBarDarkModeEnable(true)
                barSetter.autoNavigationBarDarkModeEnable(true)
                barSetter.statusBarColor(R.color.primary_color_white)
                barSetter.navigationBarColor(R.color.primary_color_white)
            }
            ImmersionBarStyle.Dark -> {
                barSetter.fitsSystemWindows(true)
                barSetter.autoStatusBarDarkModeEnable(true)
                barSetter.autoNavigationBarDarkModeEnable(true)
                barSetter.statusBarColor(R.color.black)
                barSetter.navigationBarColor(R.color.black)
            }
            ImmersionBarStyle.FullScreenTransparent -> {
                barSetter.transparentStatusBar()
                barSetter.transparentNavigationBar()
            }
        }

        // ADJUST_PAN pans the window so the focused input stays visible above the soft keyboard.
        if (adjustPanKeyboard) {
            barSetter.keyboardEnable(true) // 解决软键盘与底部输入栏之间的重叠问题
                    .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        // None of the settings above take effect until init is called.
        barSetter.init()
    }

    /**
     * 更新切换为加载中的状态视图
     */
    override fun showLoadingView() {
        mLoadingView?.visibility = View.VISIBLE
    }

    /**
     * 隐藏加载中的状态视图
     */
    override fun hideLoadingView() {
        mLoadingView?.visibility = View.GONE
    }

    /**
     * 初始化View视图
     */
    protected open fun initView() {

    }

    /**
     * 初始化绑定监听
     */
    protected open fun initObserver() {

    }

    override fun requireContext(): Context {
        return this
    }

    override fun showLoading() {
        loadingFragment.showDialogFragment(this)
    }

    override fun hideLoading() {
        loadingFragment.dismiss()
    }

    /**
     * 当前页面对应的展示的fragment组件, 返回null则表示仅为Activity类型.
     */
    protected open fun currentFragment(): Fragment? {
        return null
    }

    override fun onDestroy() {
        FsLogUtil.debug("onDestroy $this")
        // Once disposed, the CompositeDisposable disposes anything added later at once, so
        // handleClicks calls made after this point attach no listener.
        mCompositeDisposable.dispose()
        // 清空Activity注册的结果回调
        mOnActivityResultManager.clear()
        //清除协程
        mainScope.cancel()
        super.onDestroy()
    }

    protected fun Disposable.addDisposable() {
        mCompositeDisposable.add(this)
    }

    /**
     * An override that skips super leaves the registered callbacks uncalled.
     */
    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mOnActivityResultManager.runCallbacks(this, requestCode, resultCode,
                data)
    }

    /**
     * 根据一个视图动态的调整状态栏高度 默认情况下追加toolbar所占用的空间总和
     */
    protected fun dynamicResetStatusBarHeight(fitHolderView: View?): Int {
        return dynamicResetStatusBarHeight(fitHolderView, true)
    }

    /**
     * 根据一个视图动态的调整状态栏高度 默认情况下追加toolbar所占用的空间总和, 根据自定义指定是否需要追加
     */
    protected fun dynamicResetStatusBarHeight(fitHolderView: View?,
                                              hasToolbarView: Boolean): Int {
        var toolbarBarHeightPixel = 0
        // A null view changes nothing and returns 0. Otherwise a 72px status bar and a 168px
        // toolbar give 240, or 72 when hasToolbarView is false.
        fitHolderView?.also { holderView ->
            toolbarBarHeightPixel = getStatusBarHeight()
            if (hasToolbarView) {
                toolbarBarHeightPixel += getToolbarHeight()
            }
            // The view's layout params must be MarginLayoutParams or the cast throws; reassigning
            // them makes the view request a new layout.
            val localMarginLp = holderView.layoutParams as ViewGroup.MarginLayoutParams
            localMarginLp.height = toolbarBarHeightPixel
            holderView.layoutParams = localMarginLp
        }
        return toolbarBarHeightPixel
    }

    /**
     * 根据指定的时间间隔屏蔽View快速点击
     *
     * @param clickListener    点击监听事件
     * @param durationSecs 时间间隔 秒为单位
     */
    protected fun View?.handleClicks(clickListener: View.OnClickListener,
                                     durationSecs: Int) {
        // throttleFirst passes the first click in each window and drops the rest: with
        // durationSecs 1, taps at 0s, 0.4s and 1.2s fire at 0s and 1.2s. A null view does nothing,
        // and the subscription is disposed in onDestroy.
        this?.also { clickView ->
            clickView.clicks()
                    .throttleFirst(durationSecs.toLong(), TimeUnit.SECONDS)
                    .subscribe {
                        clickListener.onClick(clickView)
                    }.addDisposable()
        }
    }

    /**
     * 根据指定的时间间隔屏蔽View快速点击, 默认间隔1s
     *
     * @param clickListener    点击监听事件
     */
    protected fun View?.handleClicks(clickListener: View.OnClickListener) {
        handleClicks(clickListener, 1)
    }

    /**
     * Empty so subclasses can pass this activity to handleClicks and override only what they need.
     */
    override fun onClick(v: View?) {

    }

    override fun canUpdateUi(): Boolean {
        // A stopped screen reports CREATED and a destroyed one DESTROYED, so both give false.
        val curState = lifecycle.currentState
        return curState == Lifecycle.State.STARTED || curState == Lifecycle.State.RESUMED
    }
}
