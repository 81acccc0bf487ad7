/*
 * Opens the ticket verification screen for a scanned code and gives the screen's root view and a
 * DouyinOpenApiViewModel to a presenter that does the work. The companion's run checks the scan
 * response first, then passes its channel type and its JSON form as intent extras.
 */
package com.renrato.nova.sdk.ui.douyin

import android.content.Context
import android.content.Intent
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.ext.createViewModel
import com.renrato.nova.sdk.ext.showToast
import com.renrato.nova.sdk.ext.toJsonString
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse
import com.renrato.nova.sdk.ui.base.NovaSdkBaseActivity
import com.renrato.nova.sdk.ui.douyin.presenter.DouyinExecuteTicketVerifyPresenter
import com.renrato.nova.sdk.ui.douyin.viewmodel.DouyinOpenApiViewModel

class DouyinExecuteTicketVerifyActivity : NovaSdkBaseActivity(R.layout.activity_douyin_execute_ticket_verify){

    companion object {
        fun run(
            context: Context,
            scanCodeResp: DouyinScanCodeResponse
        ) {
            // An invalid response only shows a toast, and no screen is started.
            if (!scanCodeResp.validate()) {
                showToast("券数据错误，请检查券码后重试")
                return
            }
            val intent = Intent(context, DouyinExecuteTicketVerifyActivity::class.java)
            intent.putExtra("EXTRA.SCAN_CODE_CHANNEL", scanCodeResp.orderChannelType)
            // The whole response is sent as a JSON string, so the receiving side must parse it
            // back from this extra.
            intent.putExtra("EXTRA.SCAN_CODE_RESULT", scanCodeResp.toJsonString())
            context.startActivity(intent)
        }
    }

    private lateinit var mPresenter: DouyinExecuteTicketVerifyPresenter

    override fun initView() {
        super.initView()
        mPresenter = DouyinExecuteTicketVerifyPresenter(
            this,
            getRootView(),
            createViewModel<DouyinOpenApiViewModel>()
        )
    }
}
