/*
 * Handles taps on the verify result screen. Both the rescan and finish buttons close the
 * presenter's activity and publish a NovaSdkVerifyRescanEvent, and only rescan then opens the scan
 * screen again. A view that is neither button is ignored.
 */
package app.visibility

import android.view.View

import com.renrato.nova.sdk.NovaSdkPortal
import com.renrato.nova.sdk.eventbus.NovaSdkVerifyRescanEvent
import com.renrato.nova.sdk.eventbus.publish
import com.renrato.nova.sdk.ui.douyin.presenter.DouyinExecuteTicketVerifyPresenter

import listener.ViewActionListener

import util.isFinishButton
import util.isRescanButton

/**
 * # **描述：**
 * **券核销点击事件处理器**
 */
class TicketVerifyClickHandler(
    private val presenter: DouyinExecuteTicketVerifyPresenter
) : ViewActionListener {

    override fun onRescanAction(view: View, actionTag: String?) {
        // The rescan check comes first, so a view that passes both checks takes the rescan branch.
        when {
            view.isRescanButton() -> {
                presenter.finishActivity()
                NovaSdkVerifyRescanEvent().publish()
                // The new scan screen is started after finishing, using the presenter's context.
                NovaSdkPortal.startDouyinTicketScanActivity(presenter.context)
            }

            view.isFinishButton() -> {
                presenter.finishActivity()
                NovaSdkVerifyRescanEvent().publish()
            }
        }
    }
}
