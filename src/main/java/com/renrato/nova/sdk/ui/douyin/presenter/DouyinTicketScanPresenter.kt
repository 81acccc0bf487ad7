/*
 * Runs the ticket-scanning screen. Each scanned code goes into handleScanCode, which pauses the
 * scanner, sorts the code by channel, and either asks the view model to look it up or shows an
 * error. Scan results observed from the view model start the verification flow through
 * NovaSdkPortal. Scan errors are shown for two seconds while scanning resumes. The presenter is on
 * the SDK event bus between onCreate and onDestroy and closes the screen on a verify-success or
 * rescan event. The host sets stopScanning and startScanning; while they are null, pausing and
 * resuming do nothing.
 */
package com.renrato.nova.sdk.ui.douyin.presenter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.fshows.android.stark.utils.FsLogUtil
import com.google.common.eventbus.Subscribe
import com.renrato.nova.sdk.NovaSdkPortal
import com.renrato.nova.sdk.BuildConfig
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.constants.enums.OrderChannelType
import com.renrato.nova.sdk.eventbus.NovaSdkEventBusManager
import com.renrato.nova.sdk.eventbus.NovaSdkVerifyRescanEvent
import com.renrato.nova.sdk.eventbus.NovaSdkVerifySuccessEvent
import com.renrato.nova.sdk.ext.getResString
import com.renrato.nova.sdk.ext.toJsonString
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewHolderBinding
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewModelPresenter
import com.renrato.nova.sdk.ui.douyin.DouyinModuleHelper
import com.renrato.nova.sdk.ui.douyin.TicketCodeHelper
import com.renrato.nova.sdk.ui.douyin.viewmodel.DouyinOpenApiViewModel
import com.renrato.nova.sdk.widget.NovaTitleBarView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 抖音券扫描 业务代码实现
 */
class DouyinTicketScanPresenter constructor(
    activity: FragmentActivity,
    rootView: View,
    viewModel: DouyinOpenApiViewModel,
) : NovaSdkBaseViewModelPresenter<DouyinOpenApiViewModel>(activity, rootView, viewModel) {

    /**
     * 暂停扫描
     */
    var stopScanning: (() -> Unit)? = null

    /**
     * 恢复扫描
     */
    var startScanning: (() -> Unit)? = null

    /**
     * Lazy, so the views inside rootView are looked up on first use rather than at construction.
     */
    private val mBinding: VH by lazy { VH(rootView) }
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Without this registration the @Subscribe handlers below never receive events; onDestroy
        // undoes it.
        NovaSdkEventBusManager.register(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        NovaSdkEventBusManager.unregister(this)
        // Cancels a pending two-second hint reset so it cannot write to views after the screen is
        // destroyed.
        errorDisposable?.dispose()
    }

    override fun initView() {
        // 对应业务相关的数据与UI初始化
        mBinding.vTitleBar.onTitleBarClickListener = object : NovaTitleBarView.OnTitleBarClickListener {
            override fun onBackClick(view: View) {
                finishCurrentActivity()
            }

            override fun onSubIconClick(view: View) {}

            override fun onRightIconClick(view: View) {}
        }
        // Sends taps on the manual-entry area to onClick below.
        mBinding.clVerifyCode.handleClicks(this)

        // 显示 SDK 版本号
        mBinding.tvSdkVersion.text = BuildConfig.SDK_VERSION
    }

    override fun initObserver() {
        // Both observers are attached only when a lifecycle owner is present; with a null owner no
        // scan result or error reaches this presenter.
        mLifecycleOwner?.let { owner ->
            // 扫描券码 结果检验与处理
            mViewModel.ticketScanResult.observe(owner) {
                // Starts ticket verification for each emitted result; its outcome returns as a
                // success or rescan event that closes this page.
                NovaSdkPortal.startExecuteVerifyDouyinTicket(mContext, it)
            }
        }

        mLifecycleOwner?.let { owner ->
            // 扫描券码验证失败 提示 信息
            mViewModel.ticketScanErrorResult.observe(owner) {
                showLastScanError(it)
            }
        }
    }

    @Subscribe
    fun handleVerifySuccessEvt(event: NovaSdkVerifySuccessEvent) {
        FsLogUtil.debug(":= $LogTag", "handleVerifySuccessEvt: {}", event.toJsonString())
        // 接收到核销成功的事件, 直接关闭此页面
        finishCurrentActivity()
    }

    /**
     * The event's contents are not read; any rescan event closes the page.
     */
    @Subscribe
    fun handleRescanSuccessEvt(event: NovaSdkVerifyRescanEvent) {
        // 关闭此页面
        finishCurrentActivity()
    }

    // 扫描验证错失败提示信息
    private fun showLastScanError(errorMsg: String) {
        // 显示 错误消息 2s后 切换到初始状态, [预提示]
        startScanning?.invoke() // 恢复扫描
        // The previous timer is cancelled first, so after two quick errors only the latest one
        // resets the hint, a full two seconds after it appeared.
        errorDisposable?.dispose()
        mBinding.tvScanCodeHint.text = getResString(R.string.verify_scan_error, errorMsg)
        // The hint returns to its default on the main thread; scanning was already resumed above,
        // so the scanner is live while the error text is still visible.
        errorDisposable = Observable.timer(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mBinding.tvScanCodeHint.text = getResString(R.string.ticket_scan_hint)
            }
    }

    // 处理 扫描得到的码值
    fun handleScanCode(code: String) {
        FsLogUtil.info(LogTag, "handleScanCode >> $code")

        // Stays paused until an error path calls showLastScanError; a code sent to the view model
        // leaves scanning paused while the lookup runs.
        stopScanning?.invoke() // 暂停扫描

        // 判断是什么形式的券码
        when (TicketCodeHelper.getOrderChannelTypeByTicketCode(code)) {
            // Open-loop Douyin codes are parsed as URLs and must pass douyinValidate before their
            // encrypted data and outOrderNo are sent.
            OrderChannelType.DouyinOpenLoop -> {
                val entity = DouyinModuleHelper.parseUrlToDouyinTicketEntity(code)
                if (entity.douyinValidate()) { // 数据校验 通过
                    mViewModel.douyinOpenLoopTicketScan(entity.encryptedData, entity.outOrderNo)
                } else {
                    showLastScanError(getResString(R.string.scan_correct_ticket_code))
                }
            }

            // Closed-loop Douyin codes are rejected on this screen with the Douyin-specific
            // message.
            OrderChannelType.DouyinClosedLoop -> {
                showLastScanError(getResString(R.string.scan_correct_ticket_code))
            }
            // Parsed and sent the same way as open-loop Douyin codes, but checked with
            // alipayValidate and rejected with the common message.
            OrderChannelType.Alipay -> {
                val entity = DouyinModuleHelper.parseUrlToDouyinTicketEntity(code)
                if (entity.alipayValidate()) { // 数据校验 通过
                    mViewModel.douyinOpenLoopTicketScan(entity.encryptedData, entity.outOrderNo)
                } else {
                    showLastScanError(getResString(R.string.common_scan_correct_ticket_code))
                }
            }
            // Fubei and MeiTuan codes are sent unparsed through the input request, with true as
            // the second argument.
            OrderChannelType.FubeiQyk -> {
                mViewModel.douyinOpenLoopTicketInput(code, true)
            }
            OrderChannelType.MeiTuan -> {
                mViewModel.douyinOpenLoopTicketInput(code, true)
            }
            else -> {
                // Any other channel is accepted only if it matches the common coupon pattern.
                if (TicketCodeHelper.isCommonCouponPattern(code)) {
                    mViewModel.douyinOpenLoopTicketInput(code, true)
                } else {
                    showLastScanError(getResString(R.string.common_scan_correct_ticket_code))
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view or any other id is ignored.
        when (v?.id) {
            // 点击 手动输入券码
            R.id.cl_verify_code -> NovaSdkPortal.startDouyinTicketInputActivity(mContext)
        }
    }

    private class VH(rootView: View) : NovaSdkBaseViewHolderBinding(rootView) {
        val vTitleBar = viewById<NovaTitleBarView>(R.id.v_title_bar)
        val tvScanCodeHint = viewById<TextView>(R.id.tv_scan_code_hint)
        val clVerifyCode = viewById<ConstraintLayout>(R.id.cl_verify_code)

        val tvSdkVersion = viewById<TextView>(R.id.tv_sdk_version)
    }

    /**
     * The pending hint-reset timer; null until the first error is shown.
     */
    private var errorDisposable: Disposable? = null

    companion object {
        /**
         * Logging tag; the debug line in handleVerifySuccessEvt prefixes it with ":= ".
         */
        private const val LogTag = "DouyinTicketScanPresenter"
    }
}
