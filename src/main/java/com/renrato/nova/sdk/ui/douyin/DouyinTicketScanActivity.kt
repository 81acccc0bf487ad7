/*
 * Ticket scanning screen. Each decoded code from the base scan activity goes to
 * DouyinTicketScanPresenter, which gets the activity's pause and continue functions so it can hold
 * scanning while it handles a code.
 */
package com.renrato.nova.sdk.ui.douyin

import android.content.Context
import android.content.Intent
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.ext.createViewModel
import com.renrato.nova.sdk.ui.douyin.presenter.DouyinTicketScanPresenter
import com.renrato.nova.sdk.ui.douyin.viewmodel.DouyinOpenApiViewModel
import com.renrato.nova.sdk.ui.scan.NovaSdkBaseScanActivity

class DouyinTicketScanActivity: NovaSdkBaseScanActivity(R.layout.activity_douyin_ticket_scan){

    companion object {
        fun run(context: Context) {
            val intent = Intent(context, DouyinTicketScanActivity::class.java).apply {
                putExtra("EXTRA.MODULE_NAME", "核销券")
            }
            context.startActivity(intent)
        }
    }

    /**
     * initView must already have run, because mPresenter is lateinit and is assigned only there.
     */
    override fun onScanResult(code: String) {
        mPresenter.handleScanCode(code)
    }

    private lateinit var mPresenter: DouyinTicketScanPresenter

    override fun initView() {
        super.initView()
        dynamicResetStatusBarHeight(findViewById(R.id.v_fit_place_holder), false)
        mPresenter = DouyinTicketScanPresenter(
            this,
            getRootView(),
            createViewModel<DouyinOpenApiViewModel>()
        )
        // Function references let the presenter pause and resume this activity's scanner without
        // depending on the activity's type.
        mPresenter.stopScanning = ::pauseScan
        mPresenter.startScanning = ::continueScan
    }
}
