/*
 * Runs a screen that confirms and submits a coupon verification for a scanned code. initView reads
 * the channel and a JSON scan result from the launching intent, closes the screen if either is
 * missing or the result fails validate(), and otherwise fills the views and sets up a quantity
 * selector whose range comes from the goods' verifyNumber. The confirm button opens a dialog, and
 * only that dialog's confirm button calls submitVerify, which disables the button and asks the
 * view model to verify. initObserver handles the view model's LiveData: success opens the result
 * screen and closes this one, an error re-enables the button and offers a rescan, and coupon info
 * fills in the expiration date.
 */
package com.renrato.nova.sdk.ui.douyin.presenter

import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.renrato.nova.sdk.NovaSdkPortal
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.globalSdkConfig
import com.renrato.nova.sdk.callback.OnDialogBtnClickListener
import com.renrato.nova.sdk.constants.annotations.StateIconType
import com.renrato.nova.sdk.constants.enums.OrderChannelType
import com.renrato.nova.sdk.eventbus.NovaSdkVerifyRescanEvent
import com.renrato.nova.sdk.eventbus.publish
import com.renrato.nova.sdk.ext.centToAmountStr
import com.renrato.nova.sdk.ext.getResString
import com.renrato.nova.sdk.ext.isCancelButton
import com.renrato.nova.sdk.ext.isConfirmButton
import com.renrato.nova.sdk.ext.showAlertDialogFragment
import com.renrato.nova.sdk.ext.showToast
import com.renrato.nova.sdk.model.domain.response.DouyinCouponInfoQueryResponse
import com.renrato.nova.sdk.model.domain.response.DouyinScanCodeResponse
import com.renrato.nova.sdk.model.domain.response.GenericScanCodeResponse
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewHolderBinding
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewModelPresenter
import com.renrato.nova.sdk.ui.dialog.DialogBuilder
import com.renrato.nova.sdk.ui.douyin.viewmodel.DouyinOpenApiViewModel
import com.renrato.nova.sdk.widget.NovaSdkSpannableString
import com.renrato.nova.sdk.widget.NovaTitleBarView
import com.renrato.nova.sdk.widget.RoundBackgroundTextView

class DouyinExecuteTicketVerifyPresenter(
    activity: FragmentActivity,
    rootView: View,
    viewModel: DouyinOpenApiViewModel,
) : NovaSdkBaseViewModelPresenter<DouyinOpenApiViewModel>(activity, rootView, viewModel) {

    /**
     * Created on first access from the presenter's root view, and every view reference in this
     * class goes through it.
     */
    private val mBinding: VH by lazy { VH(getRootView()) }

    /**
     * If the extra is absent or is not an OrderChannelType, the cast throws and runCatching falls
     * back to UnKnown, which initView treats as a reason to close the screen.
     */
    private val scanCodeChannel: OrderChannelType? by lazy {
        runCatching { activity.intent.getSerializableExtra("EXTRA.SCAN_CODE_CHANNEL") as OrderChannelType }
            .getOrDefault(OrderChannelType.UnKnown)
    }

    /**
     * Holds the intent as it was at construction, so a later change of the activity's intent is
     * not seen here.
     */
    private val intent: Intent = activity.intent

    /**
     * Created in initView only after the scan result passes validation, and setCouponData and
     * submitVerify read it, so neither may run before that point.
     */
    private lateinit var mQuantitySelectorPresenter: QuantitySelectorPresenter

    /**
     * T is reified so that T::class.java names the concrete response class at each call site; a
     * null or empty extra gives null instead of parsing.
     */
    private inline fun <reified T : GenericScanCodeResponse<*>> getScanCodeResult(): T? {
        val scanCodeResultJson = intent.getStringExtra("EXTRA.SCAN_CODE_RESULT")
        return if (scanCodeResultJson.isNullOrEmpty()) {
            null
        } else {
            Gson().fromJson(scanCodeResultJson, T::class.java)
        }
    }

    /**
     * Assigned in initView only once a non-null result has been parsed; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scanCodeResult: GenericScanCodeResponse<*>

    /**
     * Reads the selector's quantity at submit time and disables confirm so repeated taps cannot
     * submit again while the request runs; the button is enabled again only by the
     * ticketVerifyErrorResult observer.
     */
    private fun submitVerify() {
        val scanCodeData = scanCodeResult
        val quantity = mQuantitySelectorPresenter.quantity
        mBinding.tvConfirm.isEnabled = false
        if(scanCodeData is DouyinScanCodeResponse){
            mViewModel.verifyCouponTicket(quantity, scanCodeData)
        }
    }

    /**
     * Checks run in a fixed order (channel, presence of the scan result, then its validate()), and
     * the first failure shows a toast, finishes the activity and returns before any view is wired.
     */
    override fun initView() {
        if (scanCodeChannel == null || scanCodeChannel == OrderChannelType.UnKnown) {
            showToast("未知的券码类型，请重试")
            finishCurrentActivity()
            return
        }
        val scanCodeData = getScanCodeResult<DouyinScanCodeResponse>()
        if (scanCodeData == null) {
            showToast("缺少验券结果参数，请传入验券结果后重试")
            finishCurrentActivity()
            return
        }
        scanCodeResult = scanCodeData

        if (!scanCodeData.validate()) {
            showToast("券数据错误，请检查后重试")
            finishCurrentActivity()
            return
        }

        mBinding.vTitleBar.onTitleBarClickListener = object : NovaTitleBarView.OnTitleBarClickListener {
            override fun onBackClick(view: View) {
                finishCurrentActivity()
            }

            override fun onSubIconClick(view: View) {}

            override fun onRightIconClick(view: View) {}
        }

        // Must be built before setCouponData, which sets the selector's minimum and maximum;
        // mLifecycleOwner is asserted non-null here.
        mQuantitySelectorPresenter = QuantitySelectorPresenter(mContext, mBinding.vQuantitySelector, mLifecycleOwner!!)

        setCouponData(scanCodeData)

        // Confirm stays enabled only while at least one ticket is selected; for example, a
        // quantity of 0 disables it.
        mQuantitySelectorPresenter.onQuantityChangedListener = {
            mBinding.tvConfirm.isEnabled = it > 0
        }

        // A tap shows only the confirmation dialog, which displays the quantity at tap time, while
        // submitVerify reads the quantity again when the dialog is confirmed.
        mBinding.tvConfirm.handleClicks({
            showConfirmAlertDialog(mQuantitySelectorPresenter.quantity) {
                submitVerify()
            }
        })
    }

    /**
     * Runs on every resume, but queryCouponInfo returns at once after an expiration date has been
     * shown.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        queryCouponInfo()
    }

    /**
     * Set by the couponInfoResponse observer when a non-empty validEndTime arrives, so later
     * resumes stop querying.
     */
    @Volatile
    private var acquiredExpirationDate = false

    /**
     * Picks the source of the expiration date from the result's own orderChannelType.
     * DouyinOpenLoop, Alipay and FubeiQyk ask the view model to query by order id and item order
     * id. DouyinClosedLoop posts the coupon's expireTime directly, and other channels do nothing.
     * Every path reaches the screen only through the couponInfoResponse observer.
     */
    private fun queryCouponInfo() {
        if (acquiredExpirationDate) return
        val resultData = scanCodeResult

        if (resultData is DouyinScanCodeResponse) {
            when(resultData.orderChannelType){
                OrderChannelType.DouyinOpenLoop -> {
                    // 通过开放生活券主动查询过期时间
                    mViewModel.queryCouponInfo(scanCodeResult.getOrderId(), scanCodeResult.getItemOrderId())
                }
                OrderChannelType.DouyinClosedLoop -> {
                    // 闭环券code中分自带的有过期时间
                    resultData.coupon?.let {
                        // Setting the LiveData value directly sends the embedded date through the
                        // same observer path as a queried one; nothing is posted when coupon is
                        // null.
                        mViewModel.couponInfoResponse.value = DouyinCouponInfoQueryResponse(null, it.expireTime)
                    }
                }
                OrderChannelType.Alipay -> {
                    // 支付宝券查询券有效期
                    mViewModel.queryCouponInfo(scanCodeResult.getOrderId(), scanCodeResult.getItemOrderId())
                }
                OrderChannelType.FubeiQyk -> {
                    // 付呗轻柚卡查询券有效期
                    mViewModel.queryCouponInfo(scanCodeResult.getOrderId(), scanCodeResult.getItemOrderId())
                }
                else -> {
                    // 未知
                }
            }
        }
    }

    /**
     * Fills the header and goods views from the scan result, and the extraInfo labels are applied
     * last, so they replace the channel text, logo and ticket label set above.
     */
    private fun setCouponData(data: GenericScanCodeResponse<*>) {
        // set group buy chanel
        mBinding.apply {
            scanCodeChannel?.let {
                tvGroupBuyingChannel.setText(it.channelName)
                ivGroupBuyingChannel.setImageResource(it.channelLogo)
            }
            // Falls back first to the SDK-wide thirdStoreName, then to the channel name followed
            // by a fixed suffix.
            tvStoreName.text = data.storeInfo?.storeName ?: globalSdkConfig.thirdStoreName
            ?: "${scanCodeChannel?.channelName}门店"

            data.goods?.apply {
                tvGoodsName.text = productName
                tvTicketPrice.text = actualAmount.centToAmountStr(true)
                ivGoodsImg.setImageURI(imageUrl)
                lvGroupBuyingTicketLabel.text = productTypeDesc

                // A missing verifyNumber counts as one ticket, so the selector range becomes 1..1.
                val mVerifyNumber = verifyNumber ?: 1
                // 设置选择器范围
                mQuantitySelectorPresenter.setMinValue(1).setMaxValue(mVerifyNumber)
                // 设置有效券说明
                val mValidTicketCountText = getResString(R.string.total_valid_ticket_count, mVerifyNumber)
                // The highlighted span runs between the first and last space characters of the
                // formatted text; for example, for "A 3 B" the indices are 1 and 3, covering " 3
                // ".
                val startIndex = mValidTicketCountText.indexOfFirst { Character.isSpaceChar(it) }
                val endIndex = mValidTicketCountText.indexOfLast { Character.isSpaceChar(it) }
                val range = startIndex..endIndex
                tvTicketTotal.text = NovaSdkSpannableString(mValidTicketCountText)
                    .range(range.first, range.last)
                    .textColor(R.color.aux_color_red)
                    .sizeByRes(R.dimen.size_32)
            }

            // 用扩展标签覆盖渠道信息和券标签
            data.extraInfo?.labels?.takeUnless { it.isNullOrEmpty() }?.forEachIndexed { index, labelInfo ->
                when (index) {
                    // The first label replaces the channel logo with its icon URI and the channel
                    // name with its text.
                    0 -> {
                        ivGroupBuyingChannel.setImageURI(labelInfo.icon)
                        tvGroupBuyingChannel.text = labelInfo.label
                    }
                    // The second label replaces the ticket label, and any labels after the second
                    // are ignored.
                    1 -> {
                        lvGroupBuyingTicketLabel.text = labelInfo.label
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Observers are registered only when a lifecycle owner exists, and they stay bound to its
     * lifecycle.
     */
    override fun initObserver() {
        val lifecycleOwner = mLifecycleOwner ?: return
        mViewModel.ticketVerifyResult.observe(lifecycleOwner) {
            // A null order id is passed to the result screen as an empty string.
            val orderId = scanCodeResult.getOrderId() ?: ""
            NovaSdkPortal.startDouyinVerifyResult(mContext, orderId, it)
            finishCurrentActivity()
        }

        // Shows the error and enables the confirm button again, which submitVerify disabled.
        mViewModel.ticketVerifyErrorResult.observe(lifecycleOwner) {
            showErrorAlertDialog(it)
            mBinding.tvConfirm.isEnabled = true
        }

        mViewModel.couponInfoResponse.observe(lifecycleOwner) {
            // A null or empty validEndTime is ignored, so the flag stays false and the next resume
            // queries again.
            if (!it.validEndTime.isNullOrEmpty()) {
                acquiredExpirationDate = true
                mBinding.tvExpirationDate.text = getResString(R.string.expired_at, it.validEndTime)
                mBinding.tvExpirationDate.startAnimation(
                    AnimationUtils.loadAnimation(
                        mContext,
                        android.R.anim.fade_in
                    )
                )
            }
        }
    }

    /**
     * Builds a dialog that back presses and outside taps cannot dismiss, and its title passes the
     * count string to all() for red, larger styling. Only the confirm button runs confirmHandler;
     * the click listener does nothing for the other buttons.
     */
    private fun showConfirmAlertDialog(ticketCount: Int, confirmHandler: Runnable) {
        val context = mContext

        val dialogBuilder = DialogBuilder.newBuilder(context)

        dialogBuilder.dialogTitle = NovaSdkSpannableString("确定核销 $ticketCount 张券？")
            .all(ticketCount.toString())
            .textColor(R.color.aux_color_red)
            .sizeByRes(R.dimen.size_40)
        dialogBuilder.dialogMessage1stLine = "核销前请再次与消费者确认核销券数"
        dialogBuilder.dialogConfirmText = getResString(R.string.common_dialog_confirm)
        dialogBuilder.dialogCancelText = getResString(R.string.common_dialog_cancel)
        dialogBuilder.isCancelable = false
        dialogBuilder.isCanceledOnTouchOutside = false
        dialogBuilder.btnClickListener = object : OnDialogBtnClickListener {
            override fun onClickButton(view: View?, name: String) {
                when {
                    view.isConfirmButton() -> {
                        confirmHandler.run()
                    }
                }
            }
        }
        showAlertDialogFragment(context, dialogBuilder)
    }

    /**
     * Back presses and outside taps cannot dismiss this dialog either. Both buttons finish this
     * screen and publish NovaSdkVerifyRescanEvent, and confirm also opens the ticket scan activity
     * for a new attempt.
     */
    private fun showErrorAlertDialog(error: String) {
        val context = mContext

        val dialogBuilder = DialogBuilder.newBuilder(context)

        dialogBuilder.dialogTitle = "券码核销失败"
        dialogBuilder.iconType = StateIconType.StateError
        dialogBuilder.dialogConfirmText = "继续核销"
        dialogBuilder.dialogCancelText = "返回订单页"
        dialogBuilder.dialogMessage1stLine = error
        dialogBuilder.isCancelable = false
        dialogBuilder.isCanceledOnTouchOutside = false
        dialogBuilder.btnClickListener = object : OnDialogBtnClickListener {
            override fun onClickButton(view: View?, name: String) {
                when {
                    view.isConfirmButton() -> {
                        finishCurrentActivity()
                        NovaSdkVerifyRescanEvent().publish()
                        NovaSdkPortal.startDouyinTicketScanActivity(mContext)
                    }
                    view.isCancelButton() -> {
                        finishCurrentActivity()
                        NovaSdkVerifyRescanEvent().publish()
                    }
                }
            }
        }
        showAlertDialogFragment(context, dialogBuilder)
    }

    /**
     * Each field is looked up with viewById once, when the holder is constructed, so the layout
     * must contain every one of these ids.
     */
    private class VH(rootView: View) : NovaSdkBaseViewHolderBinding(rootView) {
        val vTitleBar: NovaTitleBarView = viewById(R.id.v_title_bar)
        val vQuantitySelector: View = viewById(R.id.v_quantity_selector)
        val tvConfirm: TextView = viewById(R.id.tv_confirm)
        val ivGroupBuyingChannel: SimpleDraweeView = viewById(R.id.iv_group_buying_channel)
        val tvGroupBuyingChannel: TextView = viewById(R.id.tv_group_buying_channel)
        val tvStoreName: TextView = viewById(R.id.tv_store_name)
        val tvGoodsName: TextView = viewById(R.id.tv_goods_name)
        val tvTicketPrice: TextView = viewById(R.id.tv_ticket_price)
        val ivGoodsImg: SimpleDraweeView = viewById(R.id.iv_goods_img)
        val tvTicketTotal: TextView = viewById(R.id.tv_ticket_total)
        val tvExpirationDate: TextView = viewById(R.id.tv_expiration_date)
        val lvGroupBuyingTicketLabel: RoundBackgroundTextView = viewById(R.id.lv_group_buying_ticket_label)
    }
}
