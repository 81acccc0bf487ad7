// Stand-in for the unpublished com.fshows.android.stark foundation library: the View visibility
// extensions the SDK calls.
package com.fshows.android.stark.extensions

import android.view.View

/** true shows the view, false hides it. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** true hides the view and frees its space, false shows it. */
fun View.setVisibleGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}
