/*
 * A layout whose inflated ImageView sits inside a larger tappable area sized from XML attributes.
 * The init block reads icon size, margins, limit flags and source, sizes the icon, then sizes the
 * outer layout from those values. It also centres the icon on any axis that is not limited. With
 * no attribute set the layout stays as inflated, and the image can still be changed later through
 * the two setters.
 */
package com.renrato.nova.sdk.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.updateLayoutParams
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewHolderBinding
import kotlin.jvm.JvmOverloads

/**
 * description：扩大图片的点击范围。
 */
class HotZoneImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {
    /**
     * Lazy, so the views are looked up only after inflate has added them in init.
     */
    private val mBinding: VH by lazy { VH(this) }

    init {
        inflate(context, R.layout.layout_widget_hot_zone_image_view, this)
        attrs?.let { set ->
            // 初始化配置
            val ta = context.obtainStyledAttributes(set, R.styleable.HotZoneImageView)
            // Unset sizes read MATCH_PARENT, which is negative and so fails the iconWidth >= 0 and
            // iconHeight >= 0 checks below.
            val iconWidth = ta.getDimensionPixelSize(R.styleable.HotZoneImageView_hzImageWidth, LayoutParams.MATCH_PARENT)
            val iconHeight = ta.getDimensionPixelSize(R.styleable.HotZoneImageView_hzImageHeight, LayoutParams.MATCH_PARENT)
            val marginTop = ta.getDimensionPixelSize(R.styleable.HotZoneImageView_hzPaddingTop, 0)
            val marginBottom = ta.getDimensionPixelSize(R.styleable.HotZoneImageView_hzPaddingBottom, 0)
            val marginLeft = ta.getDimensionPixelSize(R.styleable.HotZoneImageView_hzPaddingLeft, 0)
            val marginRight = ta.getDimensionPixelSize(R.styleable.HotZoneImageView_hzPaddingRight, 0)
            mBinding.ivIcon.run {
                layoutParams = LayoutParams(iconWidth, iconHeight).apply {
                    // Only positive margins are applied. The others keep the new LayoutParams'
                    // default.
                    if (marginTop > 0) this.topMargin = marginTop
                    if (marginBottom > 0) this.bottomMargin = marginBottom
                    if (marginLeft > 0) this.leftMargin = marginLeft
                    if (marginRight > 0) this.rightMargin = marginRight
                }
            }
            val limitHeight = ta.getBoolean(R.styleable.HotZoneImageView_hzLimitHeight,true)
            val limitWidth = ta.getBoolean(R.styleable.HotZoneImageView_hzLimitWidth,true)
            // The outer layout is the tap target. When limited and the icon size is set, it is the
            // icon size plus margins on that axis; otherwise it matches the parent. Example: a 24 px
            // icon with 12 px left and right margins gives a width of 48.
            mBinding.root.run {
                // Params are set first so updateLayoutParams has a RelativeLayout.LayoutParams to
                // cast and change.
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                updateLayoutParams<LayoutParams> {
                    width = if (limitWidth && iconWidth >= 0) iconWidth + marginLeft + marginRight else LayoutParams.MATCH_PARENT
                    height = if (limitHeight && iconHeight >= 0) iconHeight + marginTop + marginBottom else LayoutParams.MATCH_PARENT
                }
            }
            // Without a height limit the tap area fills the parent, so the icon is centred
            // vertically in it. The width case below does the same horizontally.
            if (!limitHeight) {
                mBinding.ivIcon.updateLayoutParams<LayoutParams> {
                    addRule(CENTER_VERTICAL)
                }
            }
            if (!limitWidth) {
                mBinding.ivIcon.updateLayoutParams<LayoutParams> {
                    addRule(CENTER_HORIZONTAL)
                }
            }
            // A missing hzImageSrc reads as 0 and is passed to setImageResource as it is.
            val id = ta.getResourceId(R.styleable.HotZoneImageView_hzImageSrc,0)
            mBinding.ivIcon.setImageResource(id)
            ta.recycle()
        }
    }

    private class VH (rootView: View) : NovaSdkBaseViewHolderBinding(rootView){
        val root: View = rootView
        val ivIcon: ImageView = viewById(R.id.iv_icon)
    }

    fun setImageDrawable(iconDrawable: Drawable?) {
        mBinding.ivIcon.setImageDrawable(iconDrawable)
    }

    fun setImageResourceId(iconResId: Int?) {
        // A null id is passed on as 0.
        mBinding.ivIcon.setImageResource(iconResId ?: 0)
    }
}
