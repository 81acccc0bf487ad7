/*
 * An image view that shows one of three state icons or hides itself. The state code comes from the
 * iconState XML attribute or from setIconState and its three shorthand setters, with an optional
 * fade-in.
 */
package com.renrato.nova.sdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.constants.annotations.StateIconType
import kotlin.jvm.JvmOverloads

/**
 * 控制小图标图标状态的View
 */
class IconStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.IconStateView)
            // An unset attribute reads -1 and goes through the same mapping as any other code.
            val iconState = ta.getInteger(R.styleable.IconStateView_iconState, -1)
            setIconState(iconState)
            ta.recycle()
        }
    }

    /**
     * 根据不同的状态，设置显示不同的图片
     * 1：成功，2：错误，3：警告，其他值隐藏
     */
    fun setIconState(@StateIconType stateCode: Int = StateIconType.StateNull, showAnimation: Boolean = false) {
        // A code other than the three constants yields 0, which means GONE without changing the
        // current image.
        val drawableResId = when (stateCode) {
            StateIconType.StateSuccess -> R.mipmap.ic_icon_state_success
            StateIconType.StateError -> R.mipmap.ic_icon_state_error
            StateIconType.StateWarning -> R.mipmap.ic_icon_state_warning
            else -> 0
        }
        // VISIBLE is set each time, so a view hidden by an earlier call reappears.
        if (drawableResId != 0) {
            setImageResource(drawableResId)
            visibility = VISIBLE
        } else {
            visibility = GONE
        }
        // The fade-in runs only when an icon was just shown, never for a hidden view.
        if (showAnimation && (drawableResId != 0)) {
            startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
        }
    }

    /**
     * 设置Icon的“成功”状态
     */
    fun setIconSuccess(showAnimation: Boolean = false) {
        setIconState(StateIconType.StateSuccess, showAnimation)
    }

    /**
     * 设置Icon的“警告”状态
     */
    fun setIconWarning(showAnimation: Boolean = false) {
        setIconState(StateIconType.StateWarning, showAnimation)
    }

    /**
     * 设置Icon的“错误”状态
     */
    fun setIconError(showAnimation: Boolean = false) {
        setIconState(StateIconType.StateError, showAnimation)
    }
}
