/*
 * Builds the SDK's custom views on a themed FragmentActivity, either in code or from attribute
 * sets made with Robolectric, and checks what each view does with its attributes. The title bar
 * must report clicks on its three buttons and show or hide its right menu. The clear-text field
 * must show its clear icon only while focused with text. The small views must turn attributes into
 * visibility, backgrounds and sizes. NovaSdkSpannableString must attach spans to exactly the
 * ranges its selectors pick.
 */
package com.renrato.nova.sdk.widget

import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.renrato.nova.sdk.NovaSdkConfig
import com.renrato.nova.sdk.NovaSdkInitializer
import com.renrato.nova.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        NovaSdkInitializer.init(RuntimeEnvironment.getApplication(), NovaSdkConfig())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setTheme(R.style.NovaSdkTheme)
    }

    /**
     * Builds an AttributeSet from pairs of attribute id and raw value string, the same strings a
     * layout file would hold.
     */
    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    @Test
    fun theTitleBarReadsItsAttributesAndReportsClicks() {
        // A right menu text is set but no right icon, so the text menu must show while the icon
        // stays gone.
        val bar = NovaTitleBarView(activity, attrs(R.attr.mainTitle to "核销券", R.attr.rightMenuText to "记录",
            R.attr.startSubIconDrawable to "@mipmap/ic_ticket_logo"))
        val clicks = mutableListOf<String>()
        bar.setTitleBarClickListener2({ clicks += "back" }, { clicks += "sub" }, { clicks += "right" })

        assertEquals("核销券", bar.getTitle())
        assertEquals(View.VISIBLE, bar.findViewById<View>(R.id.rl_right_menu).visibility)
        assertEquals(View.GONE, bar.findViewById<View>(R.id.iv_right_btn).visibility)
        bar.findViewById<View>(R.id.iv_start_icon).performClick()
        bar.findViewById<View>(R.id.iv_start_sub_icon).performClick()
        // The right icon reports clicks only once it has an image set.
        bar.setRightIconMenuImgId(R.mipmap.ic_alipay_logo)
        bar.findViewById<View>(R.id.iv_right_btn).performClick()
        assertEquals(listOf("back", "sub", "right"), clicks)

        // Clearing both the text and the icon hides the whole right menu container.
        bar.rightMenuText = ""
        bar.setRightIconMenuImgId(null)
        assertEquals(View.GONE, bar.findViewById<View>(R.id.rl_right_menu).visibility)
    }

    @Test
    fun theClearIconShowsOnlyWhileFocusedWithTextAndClearsOnTap() {
        val edit = ClearEditText(activity)
        activity.setContentView(edit)
        edit.setText("abc")
        // compoundDrawables[2] is the right drawable; none shows before focus, even with text
        // present.
        assertNull(edit.compoundDrawables[2])
        edit.requestFocus()
        assertNotNull(edit.compoundDrawables[2])

        // x lies one pixel inside the right padding edge, over the clear icon, so the up event
        // must clear the text, and with the text gone the icon goes too.
        val x = (edit.width - edit.paddingRight - 1).toFloat()
        edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1f, 0))
        assertEquals("", edit.text.toString())
        assertNull(edit.compoundDrawables[2])

        // Error status is expected to start an animation on the field.
        edit.setStatus(ClearEditText.EditTextStatus.Error)
        assertNotNull(edit.animation)
    }

    @Test
    fun stateIconsRoundBackgroundsAndHotZonesFollowTheirAttributes() {
        // iconState 3 gives a visible view and 7 hides it.
        assertEquals(View.VISIBLE, IconStateView(activity, attrs(R.attr.iconState to "3")).visibility)
        assertEquals(View.GONE, IconStateView(activity, attrs(R.attr.iconState to "7")).visibility)

        // A 4px radius stays 4 after conversion, and the solid colour ends up as the default of
        // the GradientDrawable's colour list.
        val label = RoundBackgroundTextView(activity, attrs(R.attr.rbTvBgSolidColor to "#FF0000", R.attr.rbTvBgRadius to "4px"))
        val background = label.background as GradientDrawable
        assertEquals(0xFFFF0000.toInt(), background.color!!.defaultColor)
        assertEquals(4f, background.cornerRadius)

        val hotZone = HotZoneImageView(activity, attrs(R.attr.hzImageSrc to "@mipmap/ic_ticket_logo", R.attr.hzImageWidth to "10px"))
        val icon = hotZone.findViewById<ImageView>(R.id.iv_icon)
        assertNotNull(icon.drawable)
        assertEquals(10, icon.layoutParams.width)
    }

    @Test
    fun spannableStringsStyleTheSelectedRanges() {
        // all styles every occurrence: in this string the two 12s span 5–7 and 11–13.
        val text = NovaSdkSpannableString("确定核销 12 张券，12 张")
            .all("12").textColor(R.color.aux_color_red)
        val colors = text.getSpans(0, text.length, ForegroundColorSpan::class.java).map { text.getSpanStart(it) to text.getSpanEnd(it) }
        assertEquals(listOf(5 to 7, 11 to 13), colors.sortedBy { it.first })
        // between selects only the text between the delimiters, with the surrounding spaces left
        // out, so the size span must cover exactly value.
        val pair = NovaSdkSpannableString("key = value ;").between("=", ";").sizeByRes(R.dimen.size_32)
        val size = pair.getSpans(0, pair.length, AbsoluteSizeSpan::class.java).single()
        assertEquals("value", pair.subSequence(pair.getSpanStart(size), pair.getSpanEnd(size)).toString())

        // range(1, 1) must still attach exactly one span once the text is set on the TextView.
        val textView = TextView(activity).apply { this.text = NovaSdkSpannableString("a b").range(1, 1).underline() }
        assertEquals(1, (textView.text as Spanned).getSpans(0, 3, Any::class.java).size)
        // first and last find no x in the text, so neither underline attaches a span.
        val absent = NovaSdkSpannableString("a b").first("x").underline().last("x").underline()
        assertEquals(0, absent.getSpans(0, 3, Any::class.java).size)
    }
}
