/*
 * A GLSurfaceView that registers itself as its own touch listener. Each first-finger press goes,
 * with the view's width and height, to the TouchListener given to setTouchListener, and passing
 * null stops the forwarding.
 */
package com.renrato.nova.sdk.widget

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.jvm.JvmOverloads

class CameraGLView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    GLSurfaceView(context, attrs), View.OnTouchListener {
    private var touchListener: TouchListener? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchListener?.onTouch(event, v.width, v.height)
        }
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still runs.
        return false
    }

    fun setTouchListener(touchListener: TouchListener?) {
        this.touchListener = touchListener
    }

    init {
        setOnTouchListener(this)
    }

    interface TouchListener {
        fun onTouch(event: MotionEvent?, width: Int, height: Int)
    }
}
