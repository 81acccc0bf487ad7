/*
 * Hosts manual ticket entry. run starts the screen with no extras, and initView builds a
 * DouyinTicketInputPresenter from the activity, its root view and a DouyinOpenApiViewModel, and
 * that presenter then drives the screen.
 */
package com.renrato.nova.sdk.ui.douyin

import android.content.Context
import android.content.Intent
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.ext.createViewModel
import com.renrato.nova.sdk.ui.base.NovaSdkBaseActivity
import com.renrato.nova.sdk.ui.douyin.presenter.DouyinTicketInputPresenter
import com.renrato.nova.sdk.ui.douyin.viewmodel.DouyinOpenApiViewModel

class DouyinTicketInputActivity : NovaSdkBaseActivity(R.layout.activity_douyin_ticket_input){

    companion object {
        fun run(
            context: Context
        ) {
            val intent = Intent(context, DouyinTicketInputActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only in initView, so reading it before initView runs throws.
     */
    private lateinit var mPresenter: DouyinTicketInputPresenter

    override fun initView() {
        super.initView()
        mPresenter = DouyinTicketInputPresenter(
            this,
            getRootView(),
            createViewModel<DouyinOpenApiViewModel>()
        )
    }
}
