/*
 * Shows a centred alert dialog whose style, title, message lines, state icon, buttons and width
 * all come from a DialogBuilder. onCreateDialog builds the window from the builder's style and
 * cancel flags, creating a default builder if none was set. initView then fills and lays out the
 * inflated views through the lazily bound VH holder and wires throttled button clicks. Every click
 * and, when cancelable, the back key dismiss the dialog. The window is resized to wrap its content
 * once the fragment resumes and again on each change to landscape.
 */
package com.renrato.nova.sdk.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope

import com.fshows.android.stark.extensions.setVisible
import com.fshows.android.stark.extensions.setVisibleGone
import com.fshows.android.stark.utils.FsLogUtil
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.constants.annotations.StateIconType
import com.renrato.nova.sdk.ext.getResString
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewHolderBinding
import com.renrato.nova.sdk.widget.IconStateView
import com.jakewharton.rxbinding3.view.clicks

import java.util.concurrent.TimeUnit

/**
 * 自定义弹窗
 * 包括一些默认样式的封装的弹窗
 *
 */
open class NovaSdkAlertDialogFragment : NovaSdkBaseDialogFragment(R.layout.layout_generic_alert_dialog_v2),
    DialogInterface.OnKeyListener, View.OnClickListener {
    /**
     * Bound lazily, so the first access (in initView) must come after the root view exists; each
     * later access reuses the same view lookups.
     */
    private val mBinding: VH by lazy {
        VH(getRootView())
    }

    private var root: View? = null

    private var dialogTag = ""

    /**
     * Set by callers before the dialog is shown; if it is still null, onCreateDialog stores a
     * default builder here.
     */
    var dialogBuilder: DialogBuilder? = null

    /**
     * The base dialog is discarded, and a plain Dialog is built with the builder's style resource
     * and cancel flags instead.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        FsLogUtil.debug("onCreateDialog: ${javaClass.canonicalName}")
        // Storing the default builder keeps later reads of dialogBuilder consistent with the style
        // and cancel flags used here.
        val fixBuilder = dialogBuilder ?: run {
            val builder = DialogBuilder.newBuilder(requireContext())
            dialogBuilder = builder
            builder
        }

        //指定Dialog样式
        val dialog = Dialog(requireContext(), fixBuilder.dialogStyleRes)
        //是否可以取消Dialog
        dialog.setCancelable(fixBuilder.isCancelable)
        dialog.setCanceledOnTouchOutside(fixBuilder.isCanceledOnTouchOutside)
        // Routes key events to onKey, which decides how the back key behaves.
        dialog.setOnKeyListener(this)
        return dialog
    }

    /**
     * A transparent window background lets the layout's own shape show, and WRAP_CONTENT sizes the
     * window to the content instead of the style's width.
     */
    private fun adjustDialogSize() {
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.CENTER)
            val params: WindowManager.LayoutParams = it.attributes
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }
    }

    /**
     * Only a change to landscape re-applies the window size; a change back to portrait keeps
     * whatever attributes the window already has.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adjustDialogSize()
        }
    }

    protected override fun initView() {
        super<NovaSdkBaseDialogFragment>.initView()


        dialogBuilder?.let { builder ->
            mBinding.tvTitle.text = if (builder.dialogTitle.isNullOrEmpty()) getResString(R.string.common_dialog_title) else builder.dialogTitle
            mBinding.tvTitle.visibility = if (builder.isShowTitle) View.VISIBLE else View.GONE
            // positiveBtnTextColor holds a color resource id and is resolved here, not used as a
            // raw color.
            builder.positiveBtnTextColor?.let {
                mBinding.btnConfirm.setTextColor(ResourcesCompat.getColor(resources, it, null))
            }
        }

        //用户点击事件
        val btnArray = arrayOf(mBinding.btnConfirm, mBinding.btnCancel)
        for (btn in btnArray) {
            // throttleFirst passes the first tap and drops any further taps on the same button
            // within the next second, so a double tap cannot fire onClick twice; each subscription
            // is registered through addDisposable.
            btn.clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    onClick(btn)
                }.addDisposable()
        }


        dialogBuilder?.let { builder ->
            dialogTag = builder.dialogTag
            mBinding.tvDialogContent.text = builder.dialogMessage1stLine
            mBinding.tvDialogContent.gravity = builder.contentGravity

            dialogBuilder?.dialogMessage2ndLine?.let {
                // A non-empty second line shows the second text view, moves the first line to a
                // dip_40 top margin and shrinks it to size_28 pixels; a null or empty second line
                // leaves the first-line layout untouched.
                if (it.isNotEmpty()) {
                    //缩小文本内容的size,margin
                    (mBinding.tvDialogContent.layoutParams as MarginLayoutParams).let { marginLayoutParams ->
                        marginLayoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.dip_40)
                        mBinding.tvDialogContent.layoutParams = marginLayoutParams
                    }
                    mBinding.tvDialogContentL2.visibility = View.VISIBLE
                    mBinding.tvDialogContentL2.gravity = builder.contentGravity
                    mBinding.tvDialogContentL2.text = builder.dialogMessage2ndLine
                    mBinding.tvDialogContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.size_28).toFloat())
                }
            }



            mBinding.ivStateIcon.setIconState(builder.iconType, false)

            // This runs after the second-line block, so with no icon the content's top margin ends
            // at dip_32 even when a second line set it to dip_40.
            if (builder.iconType == StateIconType.StateNull) {
                //显示标题，但是没有icon，需要修改content,title的上下边距
                (mBinding.tvTitle.layoutParams as MarginLayoutParams).let {
                    it.topMargin = 0
                    mBinding.tvTitle.layoutParams = it
                }
                (mBinding.tvDialogContent.layoutParams as MarginLayoutParams).let {
                    it.topMargin = resources.getDimensionPixelOffset(R.dimen.dip_32)
                    mBinding.tvDialogContent.layoutParams = it
                }
            }
            //处理按钮形态
            when {
                // Both texts null or empty: both buttons show with the default cancel and confirm
                // strings, split by the divider line.
                builder.dialogConfirmText.isNullOrEmpty() && builder.dialogCancelText.isNullOrEmpty() -> {
                    //取消，确定都为空时，取默认值
                    mBinding.btnCancel.setVisible(true)
                    mBinding.btnCancel.background = ContextCompat.getDrawable(requireContext(), R.drawable.selector_common_dialog_bl_button)
                    mBinding.btnCancel.text = getResString(R.string.common_dialog_cancel)
                    mBinding.btnConfirm.setVisible(true)
                    mBinding.btnConfirm.background = ContextCompat.getDrawable(requireContext(), R.drawable.selector_common_dialog_br_button)
                    mBinding.btnConfirm.text = getResString(R.string.common_dialog_confirm)
                    mBinding.diButtonLine.setVisible(true)
                }
                // Both texts set: both buttons use the builder's texts with left and right corner
                // backgrounds.
                !builder.dialogCancelText.isNullOrEmpty() && !builder.dialogConfirmText.isNullOrEmpty() -> {
                    //取消，确定都有自定义内容
                    mBinding.btnCancel.setVisible(true)
                    mBinding.btnCancel.background = ContextCompat.getDrawable(requireContext(), R.drawable.selector_common_dialog_bl_button)
                    mBinding.btnCancel.text = builder.dialogCancelText
                    mBinding.btnConfirm.setVisible(true)
                    mBinding.btnConfirm.background = ContextCompat.getDrawable(requireContext(), R.drawable.selector_common_dialog_br_button)
                    mBinding.btnConfirm.text = builder.dialogConfirmText
                    mBinding.diButtonLine.setVisible(true)
                }
                // Reached only when exactly one text is set; for example, cancel "No" with confirm
                // "" lands here and shows cancel alone with a full-width background and no
                // divider.
                builder.dialogConfirmText.isNullOrEmpty() -> {
                    //仅取消按钮有自定义内容
                    mBinding.btnConfirm.setVisibleGone(true)
                    mBinding.btnCancel.setVisible(true)
                    mBinding.btnCancel.background = ContextCompat.getDrawable(requireContext(), R.drawable.selector_common_dialog_button)
                    mBinding.btnCancel.text = builder.dialogCancelText
                    mBinding.diButtonLine.setVisibleGone(true)
                }
                else -> {
                    //仅确定按钮有自定义内容
                    mBinding.btnCancel.setVisibleGone(true)
                    mBinding.btnConfirm.setVisible(true)
                    mBinding.btnConfirm.background = ContextCompat.getDrawable(requireContext(), R.drawable.selector_common_dialog_button)
                    mBinding.btnConfirm.text = builder.dialogConfirmText
                    mBinding.diButtonLine.setVisibleGone(true)
                }
            }
            //处理宽度
            if (builder.largeDialogWidth) {
                mBinding.clDialog.layoutParams.width = resources.getDimensionPixelOffset(R.dimen.dip_640)
                (mBinding.clDialog.layoutParams as MarginLayoutParams).let {
                    it.topMargin = resources.getDimensionPixelOffset(R.dimen.dip_38)
                    it.bottomMargin = resources.getDimensionPixelOffset(R.dimen.dip_48)
                    it.leftMargin = resources.getDimensionPixelOffset(R.dimen.dip_48)
                    it.rightMargin = resources.getDimensionPixelOffset(R.dimen.dip_48)
                    mBinding.clDialog.layoutParams = it
                }
                // TextView.setLineHeight exists only from API 28, so older devices keep the
                // default line height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mBinding.tvDialogContent.setLineHeight(resources.getDimensionPixelOffset(R.dimen.dip_48))
                }
            }
        }
        // The builder's dismiss listener is handed to the base class before initData runs.
        dismissListener = dialogBuilder?.onDialogDismissListener
        initData()
        // The window size is applied once the fragment reaches the resumed state, after the dialog
        // window has been set up.
        lifecycleScope.launchWhenResumed {
            adjustDialogSize()
        }
    }

    /**
     * 初始化数据源
     */
    protected open fun initData() {
    }

    /**
     * The back key is always consumed, so it never falls through to the dialog's own cancel
     * handling; it dismisses only when the builder says cancelable, and other keys pass through.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialogBuilder?.isCancelable == true) {
                dismissDialog()
            }
            return true
        }
        return false
    }

    /**
     * The dialog is dismissed before the listener runs, and the listener receives the clicked view
     * and this fragment's tag.
     */
    override fun onClick(v: View?) {
        dismissDialog()
        dialogBuilder?.btnClickListener?.onClickButton(v, tag)
    }

    //region 对应的VIewHolder

    private class VH(rootView: View) : NovaSdkBaseViewHolderBinding(rootView) {
        /**
         * Each field is looked up by id once, when the holder is created from the root view.
         */
        val clDialog: LinearLayoutCompat = viewById(R.id.cl_dialog)
        val tvDialogContent: TextView = viewById(R.id.tv_dialog_content)
        val tvTitle: TextView = viewById(R.id.tv_title)
        val btnConfirm: Button = viewById(R.id.btn_confirm)
        val btnCancel: Button = viewById(R.id.btn_cancel)
        val tvDialogContentL2: TextView = viewById(R.id.tv_dialog_content_l2)
        val diButtonLine: View = viewById(R.id.di_button_line)
        val ivStateIcon: IconStateView = viewById(R.id.iv_state_icon)
    }
    //endregion

    companion object {

        private const val LogTag = "nova-app:BaseAlertDialogFragment"
    }
}
