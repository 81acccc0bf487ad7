/*
 * Declares the contract screens implement so shared code can reach their root view, context,
 * loading indicators, bar heights and a check for whether UI may be updated.
 */
package com.renrato.nova.sdk.ui.base

import android.content.Context
import android.view.View
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.ext.applicationContext

/**
 * UI 组件的通用片段
 */
interface INovaSdkUiComponent {

    fun getRootView(): View

    fun requireContext(): Context

    fun showLoading()

    fun hideLoading()

    fun getStatusBarHeight(): Int

    /**
     * 工具栏的高度(不含状态栏)
     */
    fun getToolbarHeight(): Int {
        return applicationContext().resources
            .getDimensionPixelOffset(R.dimen.generic_toolbar_height)
    }

    fun <T : View> findViewById(viewId: Int): T?

    fun showLoadingView() {

    }

    /**
     * Both inline-loading hooks default to doing nothing, so implementers may skip them.
     */
    fun hideLoadingView() {

    }

    /**
     * 查看当前是否允许更新UI(当页面已销毁或者为后台时)
     */
    fun canUpdateUi(): Boolean

}
