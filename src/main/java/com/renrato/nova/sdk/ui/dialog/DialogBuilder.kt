/*
 * Holds the settings for one dialog as mutable properties with defaults: cancelable, not cancelled
 * by an outside touch, title and cancel button shown, content centred and height-limited, normal
 * width and no state icon. The constructor is private, so instances come only from newBuilder, and
 * callers then set the fields directly.
 */
package com.renrato.nova.sdk.ui.dialog

import android.content.Context
import android.view.Gravity

import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.callback.OnDialogBtnClickListener
import com.renrato.nova.sdk.callback.OnDialogDismissListener
import com.renrato.nova.sdk.constants.annotations.StateIconType

class DialogBuilder private constructor(val context: Context) {

    /**
     * 弹窗标题
     */
    var dialogTitle: CharSequence? = null
    /**
     * 弹窗内容：第一行
     */
    var dialogMessage1stLine: CharSequence? = null
    /**
     * 弹窗内容：第二行
     */
    var dialogMessage2ndLine: CharSequence? = null
    /**
     * 弹窗确认按钮
     */
    var dialogConfirmText: String? = null
    /**
     * 弹窗取消按钮
     */
    var dialogCancelText: String? = null
    /**
     * 弹窗确认按钮字体颜色
     */
    var positiveBtnTextColor: Int? = null

    /**
     * 是否可取消弹窗
     */
    var isCancelable = true
    /**
     * 是否点击外部时能取消弹窗
     */
    var isCanceledOnTouchOutside = false
    /**
     * 是否显示弹窗标题
     */
    var isShowTitle = true
    /**
     * 是否显示弹窗取消按钮
     */
    var isShowCancelButton = true
    /**
     * 弹窗的样式
     */
    var dialogStyleRes = R.style.AppGenericAlertDialogTheme
    /**
     * 弹窗内容是否限制高度
     */
    var isLimitHeight: Boolean = true
    /**
     * 弹窗内容文字位置
     */
    var contentGravity: Int = Gravity.CENTER
    /**
     * 弹窗按钮监听事件
     */
    var btnClickListener: OnDialogBtnClickListener? = null
    /**
     * 弹窗TAG信息
     */
    var dialogTag = ""
    /**
     * 是否使用加宽的弹窗宽度
     */
    var largeDialogWidth: Boolean = false
    /**
     * 弹窗dismiss回调
     */
    var onDialogDismissListener: OnDialogDismissListener? = null
    /**
     * The annotation limits values to the StateIconType constants, and StateNull is the default.
     */
    @StateIconType
    var iconType: Int = StateIconType.StateNull

    companion object {

        /**
         * JvmStatic lets Java callers write DialogBuilder.newBuilder(context) without going
         * through Companion.
         */
        @JvmStatic
        fun newBuilder(context: Context) = DialogBuilder(context)
    }
}
