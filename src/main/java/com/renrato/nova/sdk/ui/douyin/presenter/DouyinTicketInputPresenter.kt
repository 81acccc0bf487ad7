/*
 * Drives a screen where a ticket code is typed by hand and submitted for verification. initView
 * wires the back button, enables the confirm button only while the field holds text, and routes
 * clicks to submitVerifyInputCode, which trims the code and sends non-Amap codes to the view
 * model. The view model's scan result is passed on to NovaSdkPortal to run the verification, and
 * its error message is shown as a toast. The presenter registers on the event bus in onCreate and
 * unregisters in onDestroy, closing the screen when a verify-success or rescan event arrives.
 */
package com.renrato.nova.sdk.ui.douyin.presenter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import com.fshows.android.stark.utils.FsLogUtil
import com.google.common.eventbus.Subscribe
import com.renrato.nova.sdk.NovaSdkPortal
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.constants.enums.OrderChannelType
import com.renrato.nova.sdk.eventbus.NovaSdkEventBusManager
import com.renrato.nova.sdk.eventbus.NovaSdkVerifyRescanEvent
import com.renrato.nova.sdk.eventbus.NovaSdkVerifySuccessEvent
import com.renrato.nova.sdk.ext.getResString
import com.renrato.nova.sdk.ext.hideKeyboard
import com.renrato.nova.sdk.ext.showKeyboard
import com.renrato.nova.sdk.ext.showToast
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewHolderBinding
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewModelPresenter
import com.renrato.nova.sdk.ui.douyin.TicketCodeHelper
import com.renrato.nova.sdk.ui.douyin.viewmodel.DouyinOpenApiViewModel
import com.renrato.nova.sdk.widget.NovaTitleBarView

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DouyinTicketInputPresenter(
    activity: FragmentActivity,
    rootView: View,
    viewModel: DouyinOpenApiViewModel
) : NovaSdkBaseViewModelPresenter<DouyinOpenApiViewModel>(activity, rootView, viewModel) {
    /**
     * Lazy, so the view lookups run once on first use and the same holder is reused by every later
     * access.
     */
    private val mBinding: VH by lazy { VH(rootView) }

    private class VH(rootView: View) : NovaSdkBaseViewHolderBinding(rootView) {
        val vTitleBar: NovaTitleBarView = viewById(R.id.v_title_bar)
        val etDouyinTicketCode: EditText = viewById(R.id.et_douyin_ticket_code)
        val btnConfirm: TextView = viewById(R.id.btn_confirm)
    }

    override fun initView() {
        mBinding.apply {
            vTitleBar
                .onTitleBarClickListener = object : NovaTitleBarView.OnTitleBarClickListener {
                    override fun onBackClick(view: View) {
                        // Hide the keyboard before finishing so it does not stay open after the
                        // screen closes.
                        etDouyinTicketCode.hideKeyboard()
                        finishCurrentActivity()
                    }

                    override fun onRightIconClick(view: View) {
                    }

                    override fun onSubIconClick(view: View) {
                    }
                }

            etDouyinTicketCode.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, st: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, st: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        // Any non-empty text enables the button, including whitespace only;
                        // submitVerifyInputCode still trims and rejects such a code.
                        btnConfirm.isEnabled = it.toString().isNotEmpty()
                    }
                }
            })

            btnConfirm.handleClicks({
                submitVerifyInputCode()
            })
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Registration lets the @Subscribe handlers below receive events, and it is paired with
        // the unregister in onDestroy.
        NovaSdkEventBusManager.register(this@DouyinTicketInputPresenter)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        mainScope.launch {
            // Wait 300 ms after resume before asking for the keyboard, so the request comes once
            // the resumed window is in place.
            delay(300)
            mBinding.etDouyinTicketCode.showKeyboard()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Hide the keyboard and unregister before super runs, while the field and the registration
        // are still live.
        mBinding.etDouyinTicketCode.hideKeyboard()
        NovaSdkEventBusManager.unregister(this@DouyinTicketInputPresenter)
        super.onDestroy(owner)
    }

    @Subscribe
    fun handleVerifySuccessEvt(event: NovaSdkVerifySuccessEvent) {
        FsLogUtil.debug("handleVerifySuccessEvt")
        // A successful verification reported on the bus closes this input screen.
        finishCurrentActivity()
    }

    @Subscribe
    fun handleRescanSuccessEvt(event: NovaSdkVerifyRescanEvent) {
        FsLogUtil.debug("handleRescanSuccessEvt")
        finishCurrentActivity()
    }

    override fun initObserver() {
        // Observers are attached only when a lifecycle owner is present; when it is null, neither
        // scan results nor errors are observed.
        mLifecycleOwner?.let {
            mViewModel.ticketScanResult
                .observe(it, { scanData ->
                    NovaSdkPortal.startExecuteVerifyDouyinTicket(mContext, scanData)
                })

            // Each error message is inserted into the verify_scan_error string and shown as a
            // toast.
            mViewModel.ticketScanErrorResult
                .observe(it) { errorMsg: String ->
                    showToast(getResString(R.string.verify_scan_error, errorMsg))
                }
        }
    }

    private fun submitVerifyInputCode() {
        // Trimming makes a code of only spaces count as empty, e.g. "  " becomes "" and hits the
        // toast below.
        val code = mBinding.etDouyinTicketCode.text.toString().trim()
        if (code.isEmpty()) {
            showToast("请输入核券券码")
            return
        }
        mBinding.etDouyinTicketCode.hideKeyboard()

        // 查询券码类型
        val ticketType = TicketCodeHelper.getOrderChannelTypeByTicketCode(code)
        // Codes classified as Amap are not passed to the view model; every other type goes to the
        // Douyin open-loop input call.
        if (ticketType == OrderChannelType.Amap) {
            // 高德闭环
        } else {
            // 抖音团购
            mViewModel.douyinOpenLoopTicketInput(code)
        }
    }
}
