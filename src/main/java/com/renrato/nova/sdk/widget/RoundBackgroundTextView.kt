/*
 * Shows a TextView with centered text and a rounded background built as a GradientDrawable. The
 * fill color, corner radius, stroke width and stroke color come from XML attributes. Colors
 * default to transparent and sizes to 0 when attributes are absent. setViewBackgroundByColorResId
 * rebuilds the drawable with a new fill color while keeping the stored radius and stroke.
 */
package com.renrato.nova.sdk.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import com.renrato.nova.sdk.R

class RoundBackgroundTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var backgroundSolidColor: Int = Color.TRANSPARENT

    private var backgroundRadius: Float = 0f

    private var backgroundStrokeWidth: Float = 0f

    private var backgroundStrokeColor: Int = Color.TRANSPARENT

    init {
        initView(context, attrs)

    }

    /**
     * Without attrs, every field keeps its default, but gravity and the background are still set.
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.RoundBackgroundTextView)
            backgroundRadius = ta.getDimension(
                R.styleable.RoundBackgroundTextView_rbTvBgRadius,
                backgroundRadius
            )

            backgroundSolidColor = ta.getColor(
                R.styleable.RoundBackgroundTextView_rbTvBgSolidColor,
                backgroundSolidColor
            )

            backgroundStrokeWidth = ta.getDimension(
                R.styleable.RoundBackgroundTextView_rbTvBgStokeWidth,
                backgroundStrokeWidth
            )

            backgroundStrokeColor = ta.getColor(
                R.styleable.RoundBackgroundTextView_rbTvBgStokeColor,
                backgroundStrokeColor
            )
            ta.recycle()
        }
        // Runs after the superclass constructor has applied XML attributes, so it takes precedence
        // over any gravity declared in layout.
        gravity = Gravity.CENTER
        setViewBackground(null)
    }

    /**
     * Builds a new drawable on each call. Null means the stored solid color is used. The stroke
     * width is truncated to whole pixels, so 2.7f becomes 2.
     */
    private fun setViewBackground(@ColorInt backgroundColor: Int?) {
        ViewCompat.setBackground(this, GradientDrawable().apply {
            this.cornerRadius = backgroundRadius
            this.setStroke(backgroundStrokeWidth.toInt(), backgroundStrokeColor)
            this.setColor(backgroundColor ?: backgroundSolidColor)
        })
    }

    fun setViewBackgroundByColorResId(@ColorRes colorResId: Int) {
        // Resolved without a theme. backgroundSolidColor is left unchanged, so a later
        // setViewBackground(null) would return to the XML color.
        val backgroundColor = ResourcesCompat.getColor(resources, colorResId, null)
        setViewBackground(backgroundColor)
    }

}
