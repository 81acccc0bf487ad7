/*
 * Drives a quantity stepper made of a text field and minus and plus buttons, keeping the value
 * within minVal..maxVal in a private DataStore. Every change goes through the field's TextWatcher:
 * typing, the buttons, onStart and commit all set the field's text. The watcher then stores the
 * number, reports it to onQuantityChangedListener and refreshes the buttons. Input outside the
 * range is clamped and written back into the field, which runs the watcher again.
 */
package com.renrato.nova.sdk.ui.douyin.presenter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import com.fshows.android.stark.utils.FsLogUtil
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.ext.toInteger
import com.renrato.nova.sdk.ext.toJsonString
import com.renrato.nova.sdk.ui.base.NovaSdkBasePresenter
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewHolderBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 数量选择器
 */
class QuantitySelectorPresenter(context: Context, rootView: View, lifecycleOwner: LifecycleOwner) :
    NovaSdkBasePresenter(context, rootView, lifecycleOwner), View.OnClickListener {

    /**
     * 监听数量改变
     */
    var onQuantityChangedListener: ((quantity: Int) -> Unit)? = null

    /**
     * 监听录入的数量超过边界
     */
    var onQuantityInputExceedBounds : ((type :Int,exceedLimit : Boolean) -> Unit)? = null

    override fun initView() {
        // The text is set before the watcher is attached, so this first value reaches neither the
        // listener nor the button refresh.
        mBinding.etQuantityInput.apply {
            clearFocus()
            setText("${mDataBindingVm.quantity}")
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // An empty field stores 0 even when minVal is higher. The minus button is then
                    // disabled because 0 <= minVal.
                    if (s.isNullOrEmpty()) {
                        onQuantityChangedListener?.invoke(0)
                        mDataBindingVm.quantity = 0
                        updateButtonEnableState()
                    } else {
                        val text = s.toString()
                        val quantity = text.toInteger()
                        // The range is inclusive. With minVal 1 and maxVal 10, typing 10 is
                        // accepted as it is.
                        if (quantity in mDataBindingVm.range()) {
                            mDataBindingVm.quantity = quantity
                            //刷新按钮状态
                            updateButtonEnableState()
                            //监听值改变
                            onQuantityChangedListener?.invoke(quantity)
                        } else {
                            // With minVal 1 and maxVal 10, typing 25 clamps to 10 and typing 0
                            // clamps to 1.
                            mDataBindingVm.quantity = when {
                                quantity < mDataBindingVm.minVal -> {
                                    //小于指定的最小值，设置为最小值
                                    mDataBindingVm.minVal
                                }
                                quantity > mDataBindingVm.maxVal -> {
                                    //大于指定的最大值，设置为最大值
                                    mDataBindingVm.maxVal
                                }
                                else -> {
                                    quantity
                                }
                            }
                            //视窗上显示的宝贝数量同字段
                            mBinding.etQuantityInput.setText(mDataBindingVm.quantity.toString())
                            //监听值改变
                            onQuantityChangedListener?.invoke(mDataBindingVm.quantity)
                            //刷新按钮状态
                            updateButtonEnableState()
                            //光标移动到最后
                            mainScope.launch(Dispatchers.Main) {
                                mBinding.etQuantityInput.text?.let {
                                    mBinding.etQuantityInput.setSelection(it.length, it.length)
                                }
                            }
                        }
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            })
            // Tapping the field selects its whole text, so the next input replaces the number.
            setOnClickListener {
                mBinding.etQuantityInput.selectAll()
            }
        }
        mBinding.ivMinus.setOnClickListener(this)
        mBinding.ivPlus.setOnClickListener(this)
    }

    override fun initObserver() {
    }

    /**
     * 刷新按钮状态
     */
    private fun updateButtonEnableState() {
        FsLogUtil.warn(mDataBindingVm.toJsonString())
        mBinding.apply {
            // A button is disabled once the quantity reaches its bound or goes past it. With
            // quantity 1 and minVal 1, minus is disabled.
            ivMinus.isEnabled = !mDataBindingVm.exceedMinVal()
            ivPlus.isEnabled = !mDataBindingVm.exceedMaxVal()
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // An empty field is filled with minVal through the watcher, which also stores that value
        // before the listener call below.
        if (mBinding.etQuantityInput.text.isEmpty()) {
            //输入框为空时初始化为最小值
            mBinding.etQuantityInput.setText("${mDataBindingVm.minVal}")
        }
        onQuantityChangedListener?.invoke(mDataBindingVm.quantity)
        //刷新按钮状态
        updateButtonEnableState()
    }

    /**
     * The min and max setters return this so calls can be chained. They do not re-clamp the
     * current quantity or refresh the buttons; that happens on the next text change or onStart.
     */
    fun setMinValue(minValue : Int) : QuantitySelectorPresenter{
        mDataBindingVm.minVal = minValue
        return this
    }

    fun setMaxValue(maxValue : Int) : QuantitySelectorPresenter{
        mDataBindingVm.maxVal = maxValue
        return this
    }

    /**
     * 重置成minValue
     */
    fun commit() {
        // Setting the text runs the watcher, which stores minVal and notifies the listener.
        mBinding.etQuantityInput.setText("${mDataBindingVm.minVal}")
    }

    /**
     * Returns the value last stored by the watcher, or 0 while the field is empty.
     */
    val quantity get() = mDataBindingVm.quantity

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_plus -> {
                // Plus and minus change the stored value, then write it to the field, where the
                // watcher clamps it to the bounds.
                mDataBindingVm.quantity += 1
                mBinding.etQuantityInput.setText(mDataBindingVm.quantity.toString())
            }
            R.id.iv_minus -> {
                mDataBindingVm.quantity -= 1
                mBinding.etQuantityInput.setText(mDataBindingVm.quantity.toString())
            }
            else -> {
            }
        }
    }

    internal class VH(rootView: View) : NovaSdkBaseViewHolderBinding(rootView) {
        val etQuantityInput: EditText = viewById(R.id.et_quantity_input)
        val ivMinus: ImageView = viewById(R.id.iv_minus)
        val ivPlus: ImageView = viewById(R.id.iv_plus)
    }

    /**
     * The views are looked up lazily, on the first access to mBinding.
     */
    internal val mBinding: VH by lazy {
        VH(rootView)
    }
    /**
     * All three fields default to 1, so only 1 is accepted until setMaxValue raises the upper
     * bound.
     */
    private val mDataBindingVm = DataStore()

    private class DataStore {
        //最小数
        var minVal = 1

        //最大数
        var maxVal = 1

        //当前数
        var quantity = 1
        // The range is empty when minVal is greater than maxVal.
        fun range() = minVal..maxVal

        /**
         * 当前值小于等于最小值，减号按钮需灰化
         */
        fun exceedMinVal() = quantity <= minVal

        /**
         * 当前值大于等于最大值，加号按钮需灰化
         */
        fun exceedMaxVal() = quantity >= maxVal
    }
}
