/*
 * Shows a title bar made of a back icon, an optional sub icon, a title, and a right menu that
 * holds text and/or an icon. The constructor inflates the layout, applies the XML attributes, then
 * routes every child click through this view's onClick. onClick forwards clicks to whichever
 * OnTitleBarClickListener is set. The right-menu container's visibility is derived state. Both
 * rightMenuText and setRightIconMenuImgId recompute it after changing their own child, so the
 * container is hidden whenever neither child is visible.
 */
package com.renrato.nova.sdk.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.ext.getColor
import com.renrato.nova.sdk.ui.base.NovaSdkBaseViewHolderBinding

class NovaTitleBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Lazy, so child views are looked up on first access. In init, that access comes after inflate
     * has added the layout.
     */
    private val mBinding: VH by lazy { VH(rootView) }

    /**
     * Only onBackClick must be implemented; sub-icon and right-icon clicks default to doing
     * nothing.
     */
    interface OnTitleBarClickListener {
        fun onBackClick(view: View)
        fun onSubIconClick(view: View) {}

        fun onRightIconClick(view: View) {}
    }

    var onTitleBarClickListener: OnTitleBarClickListener? = null

    //右侧菜单文字
    var rightMenuText: CharSequence?
        get() = mBinding.tvTextMenu.text
        set(value) {
            // Null or empty text hides the label. For example, setting "" makes isVisible false.
            mBinding.tvTextMenu.isVisible = !value.isNullOrEmpty()
            mBinding.tvTextMenu.text = value
            // Must run after the label's visibility changes so the container matches it.
            this.updateRightMenuVisibleState()
        }

    init {
        inflate(context, R.layout.layout_widget_generic_title_bar, this)
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.NovaTitleBarView)
            // If the attribute is absent, the background falls back to white.
            mBinding.vRoot.background =
                ColorDrawable(
                    ta.getColor(
                        R.styleable.NovaTitleBarView_titleBarBackground,
                        getColor(R.color.white)
                    )
                )

            mBinding.tvTitle.text = ta.getString(R.styleable.NovaTitleBarView_mainTitle)
            mBinding.tvTitle.setTextColor(
                ta.getColor(
                    R.styleable.NovaTitleBarView_mainTitleColor,
                    getColor(R.color.black)
                )
            )

            ta.getDrawable(R.styleable.NovaTitleBarView_startIconDrawable)?.let { drawable ->
                mBinding.ivStartIcon.setImageDrawable(drawable)
            }

            // The sub icon is shown only when a drawable is given; otherwise it is set to GONE.
            ta.getDrawable(R.styleable.NovaTitleBarView_startSubIconDrawable)?.let { drawable ->
                mBinding.ivStartSubIcon.setImageDrawable(drawable)
                mBinding.ivStartSubIcon.isVisible = true
            } ?: kotlin.run {
                mBinding.ivStartSubIcon.isGone = true
            }

            // Assigned through the property setter so that text visibility and the container state
            // are updated too.
            rightMenuText = ta.getString(R.styleable.NovaTitleBarView_rightMenuText)
            mBinding.tvTextMenu.setTextColor(
                ta.getColor(
                    R.styleable.NovaTitleBarView_mainTitleColor,
                    getColor(R.color.black)
                )
            )

            // With no attribute the id is 0, which hides the right icon and updates the container.
            setRightIconMenuImgId(
                ta.getResourceId(
                    R.styleable.NovaTitleBarView_rightIconResId,
                    0
                )
            )
            // Recycled only after every attribute has been read.
            ta.recycle()
        }
        // Runs whether or not attrs were given, so clicks are wired in every case.
        initView()
    }

    /**
     * Replaces any earlier listener, and only back clicks reach block. Sub-icon and right-icon
     * clicks get the interface's empty defaults.
     */
    inline fun setTitleBarClickListener(crossinline block: (View) -> Unit) {
        this.onTitleBarClickListener = object : OnTitleBarClickListener {
            override fun onBackClick(view: View) {
                block.invoke(view)
            }
        }
    }

    /**
     * Replaces any earlier listener. A null subBlock or rightIconBlock means that click is
     * ignored.
     */
    fun setTitleBarClickListener2(
        block: (View) -> Unit,
        subBlock: ((View) -> Unit)? = null,
        rightIconBlock: ((View) -> Unit)? = null
    ) {
        this.onTitleBarClickListener = object : OnTitleBarClickListener {
            override fun onBackClick(view: View) {
                block.invoke(view)
            }

            override fun onSubIconClick(view: View) {
                subBlock?.invoke(view)
            }

            override fun onRightIconClick(view: View) {
                rightIconBlock?.invoke(view)
            }
        }
    }

    //右侧菜单图标
    fun setRightIconMenuImgId(@DrawableRes imgId: Int?) {
        mBinding.ivRightBtn.apply {
            // Null is treated as 0, so both null and 0 hide the icon. Any other id shows it.
            this.isVisible = (imgId ?: 0) != 0
            this.setImageResourceId(imgId)
        }
        this.updateRightMenuVisibleState()
    }

    fun getTitle(): CharSequence? = mBinding.tvTitle.text

    fun setTitle(title: CharSequence?) {
        mBinding.tvTitle.text = title
    }

    private fun initView() {
        mBinding.tvTitle.setOnClickListener(this)
        mBinding.ivStartIcon.setOnClickListener(this)
        mBinding.ivStartSubIcon.setOnClickListener(this)
        mBinding.rlRightMenu.setOnClickListener(this)
        mBinding.ivRightBtn.setOnClickListener(this)
    }

    /**
     * 根据以下两个动态调整 rlRightMenu 状态：
     * [rightMenuText]
     * [setRightIconMenuImgId]
     */
    private fun updateRightMenuVisibleState() {
        // Visible when at least one child is visible. For example, empty text and icon id 0 make
        // both false, so the container becomes GONE.
        mBinding.rlRightMenu.isVisible = mBinding.tvTextMenu.isVisible || mBinding.ivRightBtn.isVisible
    }

    /**
     * Dispatches by view id. With no listener set, or for ids not matched below, such as the
     * title, nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_start_icon -> {
                onTitleBarClickListener?.onBackClick(v)
            }

            R.id.iv_start_sub_icon -> {
                onTitleBarClickListener?.onSubIconClick(v)
            }

            R.id.iv_right_btn -> {
                onTitleBarClickListener?.onRightIconClick(v)
            }

            else -> {}
        }
    }

    fun isTitleBar(v: View?): Boolean {
        // Compares against the title view, so a caller can tell whether a given view is the title.
        return v == mBinding.tvTitle
    }

    fun showSubExtendButton(visible: Boolean) {
        // Overrides the visibility the sub icon got from its attribute in init.
        mBinding.ivStartSubIcon.isVisible = visible
    }

    /**
     * Resolves the inflated layout's child views by id, once, when first used.
     */
    private class VH(rootView: View) : NovaSdkBaseViewHolderBinding(rootView) {
        val vRoot: View = viewById(R.id.v_root)
        val tvTitle: TextView = viewById(R.id.tv_title)
        val tvTextMenu: TextView = viewById(R.id.tv_text_menu)
        val ivStartIcon: HotZoneImageView = viewById(R.id.iv_start_icon)
        val ivStartSubIcon: HotZoneImageView = viewById(R.id.iv_start_sub_icon)
        val ivRightBtn: HotZoneImageView = viewById(R.id.iv_right_btn)
        val rlRightMenu: RelativeLayout = viewById(R.id.rl_right_menu)
    }
}
