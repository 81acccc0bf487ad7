/*
 * A loading dialog with a fixed layout that back press can cancel but an outside tap cannot.
 * initView binds tvContent. setContent waits for STARTED so the view is bound, and ignores empty
 * text, keeping the previous text. isShowing reports false when no dialog exists.
 */
package com.renrato.nova.sdk.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renrato.nova.sdk.R

class ProgressLoadingDialogFragment :
    NovaSdkBaseDialogFragment(R.layout.layout_progress_loading_dialog) {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCancelable(true)
            setCanceledOnTouchOutside(false)
        }
    }

    private lateinit var tvContent: TextView

    override fun initView() {
        super.initView()
        tvContent = findViewById(R.id.tv_content)!!
    }

    fun setContent(content: CharSequence) {
        lifecycleScope.launchWhenStarted {
            if (content.isNotEmpty()) {
                tvContent.text = content
            }
        }
    }

    fun isShowing(): Boolean {
        return dialog?.isShowing ?: false
    }

}
