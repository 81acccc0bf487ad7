/*
 * Creates NovaSdkBaseViewModel instances for the SDK's activities, fragments, dialog fragments and
 * presenters, and styles the system bars with ImmersionBar. Each component variant picks a
 * lifecycle owner and ViewModelStoreOwner and delegates to the INovaSdkUiComponent version, which
 * builds the model reflectively and drives showLoading and hideLoading from its loadingStatus.
 */
package com.renrato.nova.sdk.ext

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.gyf.immersionbar.ImmersionBar
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.constants.annotations.LoadingStatus
import com.renrato.nova.sdk.ui.base.INovaSdkUiComponent
import com.renrato.nova.sdk.ui.base.NovaSdkBaseActivity
import com.renrato.nova.sdk.ui.base.NovaSdkBaseFragment
import com.renrato.nova.sdk.ui.base.NovaSdkBasePresenter
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewModel
import com.renrato.nova.sdk.ui.dialog.NovaSdkBaseDialogFragment

/**
 * 创建[NovaSdkBaseViewModel]
 */
inline fun <reified T : NovaSdkBaseViewModel> INovaSdkUiComponent.createViewModel(lifecycleOwner: LifecycleOwner,
    vmStoreOwner: ViewModelStoreOwner): T {
  // If vmStoreOwner already holds a T, ViewModelProvider returns it and skips the factory, yet a
  // new loadingStatus observer is still added on every call.
  val viewModel = ViewModelProvider(vmStoreOwner,
      object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: Class<V>): V {
          // T needs a public no-argument constructor, or newInstance throws at runtime.
          return modelClass.newInstance()
        }
      })[T::class.java]
  // 监听默认的loadingStatus状态：0 显示加载，1 隐藏加载
  viewModel.loadingStatus.observe(lifecycleOwner, { status ->
    when (status) {
      // Any other status value is ignored.
      LoadingStatus.ShowLoading -> showLoading()
      LoadingStatus.HideLoading -> hideLoading()
    }
  })
  return viewModel
}

/**
 * 创建[NovaSdkBaseViewModel]，注意仅[NovaSdkBaseActivity]有效
 */
inline fun <reified T : NovaSdkBaseViewModel> NovaSdkBaseActivity.createViewModel(): T {
  return createViewModel(this, this)
}

/**
 * 创建[NovaSdkBaseViewModel]，注意仅[NovaSdkBaseFragment]有效
 */
inline fun <reified T : NovaSdkBaseViewModel> NovaSdkBaseFragment.createViewModel(): T {
  return createViewModel(this, this)
}

/**
 * 创建[NovaSdkBaseViewModel]，注意仅[NovaSdkBaseDialogFragment]有效
 */
inline fun <reified T : NovaSdkBaseViewModel> NovaSdkBaseDialogFragment.createViewModel(): T {
  return createViewModel(this, this)
}

/**
 * 创建[NovaSdkBaseViewModel]，注意仅[NovaSdkBasePresenter]有效，
 * 其中拥有者必须是继承[NovaSdkBaseFragment]、[NovaSdkBaseActivity]、[NovaSdkBaseDialogFragment]
 * 的其中之一，否则报错
 */
inline fun <reified T : NovaSdkBaseViewModel> NovaSdkBasePresenter.createViewModel(): T {
  // The model is stored in the presenter's context, so it is shared with anything else using that
  // store; if either check fails, an exception is thrown instead.
  return if (mLifecycleOwner != null && mContext is ViewModelStoreOwner) {
    createViewModel(mLifecycleOwner!!, mContext as ViewModelStoreOwner)
  } else {
    throw Exception("参数错误，Presenter无法创建ViewModel")
  }
}

/**
 * 设置状态栏为透明
 * @param fitSystemWindows 是否避开状态栏
 * @param statusBarDarkFont 状态栏字体颜色是否为深色
 */
fun Activity.setStatusBarTransparent(
    fitSystemWindows: Boolean = false,
    statusBarDarkFont: Boolean = true) {
  // Content draws under the status bar unless fitSystemWindows is true; the navigation bar is set
  // white with dark icons.
  ImmersionBar.with(this)
      .apply {
        fitsSystemWindows(fitSystemWindows)
        statusBarDarkFont(statusBarDarkFont)
        transparentStatusBar()
        navigationBarColor(R.color.primary_color_white)
        navigationBarDarkIcon(true)
      }.init()
}

/**
 * 设置状态栏为白色
 * @param fitSystemWindows 是否避开状态栏
 * @param statusBarDarkFont 状态栏字体颜色是否为深色
 */
fun Activity.setStatusBarWhite(
    fitSystemWindows: Boolean = true,
    statusBarDarkFont: Boolean = true) {
  ImmersionBar.with(this)
      .apply {
        fitsSystemWindows(fitSystemWindows)
        statusBarDarkFont(statusBarDarkFont)
        // Unlike the transparent variant, fills the status bar white and by default keeps content
        // below it.
        statusBarColor(R.color.primary_color_white)
        navigationBarColor(R.color.primary_color_white)
        navigationBarDarkIcon(true)
      }.init()
}
