/*
 * Small view helpers: they check a view's id against the SDK's confirm and cancel button ids, look
 * up a color from resources, and show or hide an EditText's soft keyboard through the input method
 * service, where any thrown error is printed rather than propagated.
 */
package com.renrato.nova.sdk.ext

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import com.renrato.nova.sdk.R

/**
 * A null receiver compares null with the id, so it returns false.
 */
fun View?.isConfirmButton(): Boolean = this?.id == R.id.btn_confirm

fun View?.isCancelButton(): Boolean = this?.id == R.id.btn_cancel

fun View.getColor(@ColorRes resId: Int): Int {
    return ResourcesCompat.getColor(resources, resId, null)
}

fun EditText.showKeyboard() {
    kotlin.runCatching {
        requestFocus()
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED)
    }.onFailure {
        it.printStackTrace()
    }
}


fun EditText.hideKeyboard() {
    kotlin.runCatching {
        val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.windowToken, 0)
        clearFocus()
    }.onFailure {
        it.printStackTrace()
    }
}
