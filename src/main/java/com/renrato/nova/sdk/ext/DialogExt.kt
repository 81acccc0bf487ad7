/*
 * Helpers that build and show dialog fragments. Each fragment is created by loading its class
 * through FragmentFactory with the context's class loader and calling its no-arg constructor. The
 * convenience overloads fill a DialogBuilder and pass it to the base overload, which shows the
 * dialog only for a FragmentActivity.
 */
package com.renrato.nova.sdk.ext

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import com.renrato.nova.sdk.callback.OnDialogBtnClickListener
import com.renrato.nova.sdk.ui.dialog.DialogBuilder
import com.renrato.nova.sdk.ui.dialog.NovaSdkAlertDialogFragment
import com.renrato.nova.sdk.ui.dialog.ProgressLoadingDialogFragment

/**
 * 展示一个AlertDialog
 */
fun showAlertDialogFragment(context: Context, dialogBuilder: DialogBuilder? = null) {
    // Any other kind of context makes this a silent no-op.
    if (context is FragmentActivity) {
        val dialogFragment =
            FragmentFactory.loadFragmentClass(context.classLoader, NovaSdkAlertDialogFragment::class.java.name)
                .getConstructor().newInstance() as NovaSdkAlertDialogFragment
        // The builder is set as a field, not put into arguments, so it is not in the fragment's
        // saved arguments.
        dialogFragment.dialogBuilder = dialogBuilder
        dialogFragment.showDialogFragment(context, "TAG_ALERT_DIALOG_FRAGMENT")
    }
}

/**
 * 展示一个AlertDialog
 */
inline fun showAlertDialogFragment(context: Context, block: DialogBuilder.() -> Unit) {
    // Created with the same context that is later passed to the base overload.
    val dialogBuilder = DialogBuilder.newBuilder(context)
    dialogBuilder.block()
    showAlertDialogFragment(context, dialogBuilder)
}

/**
 * 展示一个AlertDialog
 */
fun showAlertDialogFragment(
    context: Context,
    content: CharSequence,
    title: String? = "提示",
    confirmText: String = "我知道了",
    cancelText: String? = null,
    listener: OnDialogBtnClickListener? = null,
) {
    DialogBuilder.newBuilder(context).apply {
        dialogConfirmText = confirmText
        dialogCancelText = cancelText
        dialogTitle = title
        // Only the first two newline-separated parts are shown: "a\nb\nc" gives "a" and "b",
        // left-aligned; text without a newline stays on line one with the builder's default
        // gravity.
        if (content.contains("\n")) {
            val contents: List<CharSequence> = content.split("\n")
            dialogMessage1stLine = contents[0]
            dialogMessage2ndLine = contents[1]
            contentGravity = Gravity.START
        } else {
            dialogMessage1stLine = content
        }
        isCancelable = true
        // Back can dismiss the dialog, but a touch outside it cannot.
        isCanceledOnTouchOutside = false
        btnClickListener = listener
    }.also { showAlertDialogFragment(context, it) }
}

/**
 * Returned unshown, leaving the caller to show and dismiss it.
 */
fun createLoadingDialogFragment(context: Context): ProgressLoadingDialogFragment =
    FragmentFactory.loadFragmentClass(context.classLoader, ProgressLoadingDialogFragment::class.java.name)
        .getConstructor().newInstance() as ProgressLoadingDialogFragment

/**
 * 通过[T]创建[DialogFragment]实例并传值
 */
inline fun <reified T : DialogFragment> createDialogFragment(context: Context, arguments: Bundle? = null): T {
    val dialogFragment =
        FragmentFactory.loadFragmentClass(context.classLoader, T::class.java.name)
            .getConstructor().newInstance() as T
    // A null arguments Bundle leaves the fragment with no arguments.
    dialogFragment.arguments = arguments
    return dialogFragment
}
