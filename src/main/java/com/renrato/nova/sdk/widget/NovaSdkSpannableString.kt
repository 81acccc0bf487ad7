/*
 * Builds a SpannableString by chaining calls: a selector such as first, last, all, range, ranges
 * or between replaces the current list of character ranges, and each styling call then sets one
 * new span on every range in that list. Until a selector runs, the list holds the whole text, so
 * styling applies to all of it. The selection persists across styling calls, so
 * first("x").bold().underline() styles the same match twice. Every method returns the same
 * instance, and spans accumulate in the order the calls are made.
 */
package com.renrato.nova.sdk.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.renrato.nova.sdk.ext.applicationContext

/**
 * Extends SpannableString, so an instance can be handed directly to a TextView; the context is
 * used to resolve colors, dimensions and drawables.
 */
class NovaSdkSpannableString(private val context: Context, text: CharSequence) :
        SpannableString(text) {

    /**
     * With exclusive-exclusive spans, text inserted right at either edge of a range does not pick
     * up that range's style.
     */
    private val spanMode: Int = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE

    /**
     * Half-open ranges: the second value is the end index and is not included. Every selector
     * clears this list before refilling it.
     */
    private val rangeList = mutableListOf(Pair(0, text.length))

    /**
     * Uses the context from applicationContext(), and a null text becomes an empty string.
     */
    constructor(text: CharSequence?) : this(applicationContext(), text ?: "")

    constructor(@StringRes stringResId: Int) :
            this(applicationContext(), applicationContext().getText(stringResId))

    /**
     * Holds the ColorInt resolved by the most recent textColor call, which bullet falls back to;
     * it stays 0 until textColor runs.
     */
    private var textColor = 0

    fun first(target: String): NovaSdkSpannableString {
        rangeList.clear()
        val range = Pair(toString().indexOf(target), toString().indexOf(target) + target.length)
        // An absent target selects nothing, as in all.
        if (range.first >= 0) rangeList.add(range)
        return this
    }

    /**
     * Selects only the final occurrence of target, found with lastIndexOf.
     */
    fun last(target: String): NovaSdkSpannableString {
        rangeList.clear()
        val range =
                Pair(toString().lastIndexOf(target), toString().lastIndexOf(target) + target.length)
        if (range.first >= 0) rangeList.add(range)
        return this
    }

    /**
     * Marks every occurrence of target, and matches may overlap; "aaa" with "aa" yields [0,2) and
     * [1,3).
     */
    fun all(target: String): NovaSdkSpannableString {
        rangeList.clear()
        val indexes = indexesOf(toString(), target)
        indexes.forEach {
            val range = Pair(it, it + target.length)
            rangeList.add(range)
        }
        return this
    }

    fun indexesOf(src: String, target: String): List<Int> {
        val positions = mutableListOf<Int>()
        var index = src.indexOf(target)
        while (index >= 0) {
            positions.add(index)
            // The search restarts one character after the previous hit rather than after its end,
            // which is why overlapping matches are found.
            index = src.indexOf(target, index + 1)
        }
        return positions
    }

    fun range(from: Int, to: Int): NovaSdkSpannableString {
        rangeList.clear()
        // The to argument is inclusive, so range(2, 4) becomes [2,5) and covers characters 2, 3
        // and 4.
        val range = Pair(from, to + 1)
        rangeList.add(range)
        return this
    }

    /**
     * Takes the pairs as given, as half-open [start, end) ranges, with no adjustment or checks.
     */
    fun ranges(ranges: List<Pair<Int, Int>>): NovaSdkSpannableString {
        rangeList.clear()
        rangeList.addAll(ranges)
        return this
    }

    fun between(startText: String, endText: String): NovaSdkSpannableString {
        rangeList.clear()
        // Skips one extra character after startText and before the last endText; for "Name: Bob ."
        // with ":" and ".", start is 4+1+1=6 and end is 10-1=9, giving "Bob".
        val range = Pair(
                toString().indexOf(startText) + startText.length + 1,
                toString().lastIndexOf(endText) - 1
        )
        rangeList.add(range)
        return this
    }

    /**
     * Passing true to AbsoluteSizeSpan makes it read the value as dp, so the size scales with
     * screen density.
     */
    fun size(dp: Int): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    AbsoluteSizeSpan(dp, true),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    /**
     * applyDimension converts the size to pixels first, which is why the span is given false
     * (pixels); for example, 14 sp at a scaled density of 2.0 becomes 28 px.
     */
    fun sizeSpecUnit(size: Int, unit: Int = TypedValue.COMPLEX_UNIT_SP): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    AbsoluteSizeSpan(
                            TypedValue.applyDimension(
                                    unit,
                                    size.toFloat(),
                                    context.resources.displayMetrics
                            )
                                            .toInt(), false
                    ),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    /**
     * getDimensionPixelSize returns the resource already in whole pixels, so the span again takes
     * it as pixels.
     */
    fun sizeByRes(@DimenRes resourceId: Int): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    AbsoluteSizeSpan(context.resources.getDimensionPixelSize(resourceId), false),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    /**
     * RelativeSizeSpan multiplies the surrounding text size, and proportion is an integer, so 2
     * doubles the size.
     */
    fun scaleSize(proportion: Int): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    RelativeSizeSpan(proportion.toFloat()),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    fun bold(): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    StyleSpan(Typeface.BOLD),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    fun italic(): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    StyleSpan(Typeface.ITALIC),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    /**
     * A NORMAL StyleSpan is layered over any spans already set; it does not remove earlier bold or
     * italic spans.
     */
    fun normal(): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    StyleSpan(Typeface.NORMAL),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    fun bold_italic(): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    StyleSpan(Typeface.BOLD_ITALIC),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    /**
     * TypefaceSpan takes a font family name such as "monospace" or "serif".
     */
    fun font(font: String): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    TypefaceSpan(font),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    fun strikethrough(): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    StrikethroughSpan(),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    fun underline(): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    UnderlineSpan(),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    /**
     * A null color makes the bullet use the color stored by the last textColor call, so calling
     * textColor first gives matching bullets.
     */
    fun bullet(dp: Int, @ColorInt colorRes: Int?): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    BulletSpan(dp, colorRes ?: textColor),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    fun textColor(@ColorRes colorRes: Int): NovaSdkSpannableString {
        // Resolves the resource ID to a ColorInt once, both for this span and for later bullet
        // calls.
        textColor = ContextCompat.getColor(context, colorRes)
        rangeList.forEach {
            setSpan(
                    ForegroundColorSpan(textColor),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    fun subscript(): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    SubscriptSpan(),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    fun superscript(): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    SuperscriptSpan(),
                    it.first,
                    it.second,
                    spanMode
            )
        }
        return this
    }

    fun onClick(
            textView: TextView,
            onTextClickListener: () -> Unit,
            disableUnderLine: Boolean = true,
    ): NovaSdkSpannableString {
        rangeList.forEach {
            setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            onTextClickListener()
                        }

                        // super is not called, so the default link color is never applied; the
                        // text keeps its own color, and only the underline is controlled here.
                        override fun updateDrawState (ds: TextPaint) {
                            ds.isUnderlineText = !disableUnderLine
                        }

                    },
                    it.first,
                    it.second,
                    spanMode
            )
        }
        // Hides the highlight that LinkMovementMethod draws behind a span while it is being
        // pressed.
        textView.highlightColor = Color.TRANSPARENT
        // ClickableSpans receive taps only through LinkMovementMethod. This call does not set the
        // text, so the string must still be set as this TextView's text.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    /**
     * A two-argument call resolves to this overload, which keeps the underline hidden.
     */
    fun onClick(
            textView: TextView,
            onTextClickListener: () -> Unit,
    ): NovaSdkSpannableString {
        return onClick(textView, onTextClickListener, true)
    }

    /**
     * 设置文字后面跟icon
     */

    fun setTextIcon(resourceId: Int): NovaSdkSpannableString {

        val drawable: Drawable? = ContextCompat.getDrawable(context, resourceId)
        drawable?.apply {
            // The bounds are fixed pixel values, so the icon is not scaled to the text size.
            setBounds(8, 0, 25, 30)
        }

        if (drawable != null) {
            val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
            // The image is attached to the last character, so it is drawn in place of that
            // character rather than after it, aligned to the text baseline; this ignores the
            // current selection.
            setSpan(imageSpan, length - 1, length, spanMode)
        }

        return this
    }


}
