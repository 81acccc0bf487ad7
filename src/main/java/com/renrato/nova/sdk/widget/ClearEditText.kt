/*
 * An edit text that shows a clear icon in its right compound slot only while it has focus and
 * holds text, and empties itself when that area is tapped. The text watcher and the focus listener
 * both go through setClearIconVisible and share the hasFocus flag set on focus changes. setStatus
 * swaps the border background and starts a shake for Error, and each finished text change is
 * passed to afterTextChangedListener.
 */
package com.renrato.nova.sdk.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.callback.TextWatcherAdapter
import kotlin.jvm.JvmOverloads

/**
 * 支持X按钮的输入框
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {
    private var mClearDrawable: Drawable? = null  // 清空按钮图标
    private var hasFocus = false  // 控件是否有焦点
    private var mClearDrawableWidth = 0 // 清空按钮图标的宽度

    // 监听输入框内容变化，动态显示、隐藏“清空按钮”
    private val mTextChangeListener: TextWatcherAdapter = object : TextWatcherAdapter() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (hasFocus) {
                // The hasFocus check keeps text set while the field is unfocused from showing the
                // icon.
                setClearIconVisible(s != null && s.isNotEmpty())
            }
        }

        override fun afterTextChanged(s: Editable?) {
            afterTextChangedListener?.invoke(s)
        }
    }

    private fun initView(context: Context) {
        // Index 2 is the right drawable, so one given in XML is used instead of the default icon.
        mClearDrawable = compoundDrawables[2]
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_icon_default_delete)
        }
        mClearDrawableWidth = resources.getDimensionPixelOffset(R.dimen.dip_30)
        // setCompoundDrawables uses the drawable's own bounds, so they are fixed here as a square
        // of the dip_30 size.
        mClearDrawable?.setBounds(0, 0, mClearDrawableWidth, mClearDrawableWidth)
        setClearIconVisible(false)
        compoundDrawablePadding = 20

        // The lambda's hasFocus parameter shadows the field, and onFocusChange copies it over.
        onFocusChangeListener = OnFocusChangeListener { view, hasFocus -> onFocusChange(view, hasFocus) }
        addTextChangedListener(mTextChangeListener)
    }

    /*
     * 实现点击输入框内的清除按钮，清除输入框内容
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            compoundDrawables[2]?.let {
                // A tap counts only while the icon is shown, and only between the right padding
                // and the inner edge of totalPaddingRight, which covers the icon and its drawable
                // padding. Example: width 300, paddingRight 10 and totalPaddingRight 60 clear the
                // text for x strictly between 240 and 290.
                if (event.x > width - totalPaddingRight && event.x < width - paddingRight) {
                    // The empty text fires onTextChanged, which hides the icon again.
                    setText("")
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 判断是否需要显示的“清空按钮”图标
     * 值为 true 时，显示；值为 false 时，隐藏。
     */
    private fun setClearIconVisible(visible: Boolean) {
        val rightDrawable = if (visible) mClearDrawable else null
        // The left, top and bottom slots are passed back unchanged, so only the right one is
        // swapped.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], rightDrawable, compoundDrawables[3])
    }

    /**
     * 输入框焦点变化时回调的方法
     */
    private fun onFocusChange(view: View, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        setClearIconVisible(hasFocus && !text.isNullOrEmpty())
    }

    /**
     * 设置输入框状态
     */
    fun setStatus(status: EditTextStatus) {
        // Both states set the same hint and text colours. They differ in background, in the
        // isTextChanged flag and in the shake on Error.
        when (status) {
            EditTextStatus.Default -> {
                isTextChanged = true
                background = ContextCompat.getDrawable(context, R.drawable.bg_clear_et_border_default)
                setHintTextColor(ContextCompat.getColor(context, R.color.generic_color_font_extra_light))
                setTextColor(ContextCompat.getColor(context, R.color.generic_color_font_normal))
            }
            EditTextStatus.Error -> {
                isTextChanged = false
                background = ContextCompat.getDrawable(context, R.drawable.bg_clear_et_border_selected)
                setHintTextColor(ContextCompat.getColor(context, R.color.generic_color_font_extra_light))
                setTextColor(ContextCompat.getColor(context, R.color.generic_color_font_normal))
                setShakeAnimation()
            }
        }
    }

    /**
     * 抖动
     */
    fun setShakeAnimation() {
        this.animation = shakeAnimation(5)
    }

    /**
     * 创建抖动动画
     */
    private fun shakeAnimation(counts: Int): Animation {
        // Moves up to 10 px along x. With counts 5 over 1000 ms, each cycle lasts 200 ms.
        val translateAnimation = TranslateAnimation(0f, 10f, 0f, 0f)
        translateAnimation.interpolator = CycleInterpolator(counts.toFloat())
        translateAnimation.duration = 1000
        return translateAnimation
    }

    // 动态设置提示文字的大小
    fun setEditTextHintSize(hintText: String?, size: Int, dip: Boolean) {
        val ss = SpannableString(hintText)
        val ass = AbsoluteSizeSpan(size, dip)
        // The span covers the whole hint, and with dip true the size is read in dip rather than
        // pixels.
        ss.setSpan(ass, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        hint = SpannedString(ss)
    }

    fun setEditTextHintSize(hintText: String?, size: Int) {
        setEditTextHintSize(hintText, size, true)
    }

    private var isTextChanged = false
    var afterTextChangedListener: ((s: Editable?) -> Unit)? = null

    enum class EditTextStatus {
        Default, Error
    }

    /**
     * Kotlin runs initializers and init blocks in source order, so this block stays after the
     * properties. mTextChangeListener must exist before initView registers it.
     */
    init {
        initView(context)
    }
}
