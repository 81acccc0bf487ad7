/*
 * Shows the result of redeeming a Douyin group-buy coupon. A caller uses run to pack the response
 * as JSON, plus the order number, into the intent. The activity reads both back lazily and closes
 * with a toast if either is missing. Otherwise it shows the redeemed quantity and offers two
 * buttons: one closes the page, the other reopens the scan screen.
 */
package com.renrato.nova.sdk.ui.douyin

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.renrato.nova.sdk.NovaSdkPortal
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.ext.showToast
import com.renrato.nova.sdk.ext.toJsonString
import com.renrato.nova.sdk.model.domain.response.DouyinVerifyCouponResponse
import com.renrato.nova.sdk.ui.base.NovaSdkBaseActivity
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewHolderBinding
import com.renrato.nova.sdk.widget.NovaTitleBarView

/**
 * 抖音团购券核销结果页
 */
class DouyinTicketVerifyResultActivity : NovaSdkBaseActivity(R.layout.activity_douyin_ticket_verify_result) {

    companion object {

        /**
         * The extra keys here must match the ones read by mOrderNo and mDouyinTicketVerifyResult,
         * because the response makes a round trip through toJsonString and Gson.
         */
        fun run(context: Context, orderNo: String, data: DouyinVerifyCouponResponse) {
            Intent(context, DouyinTicketVerifyResultActivity::class.java).apply {
                putExtra("EXTRA.TICKET_VERIFY_RESULT", data.toJsonString())
                putExtra("EXTRA.ORDER_ID", orderNo)
            }.run(context::startActivity)
        }
    }

    private class VH(rootView: View) : NovaSdkBaseViewHolderBinding(rootView) {
        val vTitleBar = viewById<NovaTitleBarView>(R.id.v_title_bar)
        val tvTicketVerifyDetail = viewById<TextView>(R.id.tv_ticket_verify_detail)
        val tvContinueVerify = viewById<TextView>(R.id.tv_continue_verify)
        val tvResultInfo = viewById<TextView>(R.id.tv_result_info)
    }

    private val mBinding by lazy { VH(getRootView()) }

    private val mDouyinTicketVerifyResult by lazy {
        // takeUnless turns an absent or empty extra into null, so Gson never parses an empty
        // string and initView can reject the page.
        intent.getStringExtra("EXTRA.TICKET_VERIFY_RESULT").takeUnless { it.isNullOrEmpty() }
            ?.run { Gson().fromJson(this, DouyinVerifyCouponResponse::class.java) }
    }

    /**
     * orEmpty maps a missing extra to "", which initView treats as invalid.
     */
    private val mOrderNo by lazy { intent.getStringExtra("EXTRA.ORDER_ID").orEmpty() }

    override fun initView() {
        super.initView()

        // The order number is checked first, and returning after finish keeps the listeners and
        // text from being set on a closing page.
        if (mOrderNo.isEmpty()) {
            showToast("订单号不能为空")
            finish()
            return
        }

        if (mDouyinTicketVerifyResult == null) {
            showToast("传入的DouyinVerifyCouponResponse不能为空")
            finish()
            return
        }

        mBinding.vTitleBar.onTitleBarClickListener = object : NovaTitleBarView.OnTitleBarClickListener {
            override fun onBackClick(view: View) {
                finish()
            }

            override fun onSubIconClick(view: View) {
            }

            override fun onRightIconClick(view: View) {
            }
        }

        // Passing this routes both taps to onClick below.
        mBinding.tvTicketVerifyDetail.handleClicks(this)
        mBinding.tvContinueVerify.handleClicks(this)

        mDouyinTicketVerifyResult?.run {
            // A null verifyNumber is shown as 0 in the quantity hint.
            mBinding.tvResultInfo.text = resources.getString(R.string.verify_ticket_quantity_hint, verifyNumber ?: 0)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_ticket_verify_detail -> finish()

            R.id.tv_continue_verify -> {
                // 继续核销
                NovaSdkPortal.startDouyinTicketScanActivity(this)
                // Finishing after starting the scanner removes this result page from the back
                // stack.
                finish()
            }
        }
    }
}
