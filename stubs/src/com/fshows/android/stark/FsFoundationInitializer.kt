// Stand-in for the unpublished com.fshows.android.stark foundation library (no registry serves it):
// only the members the SDK calls.
package com.fshows.android.stark

import android.content.Context
import com.fshows.android.stark.utils.Prefs

object FsFoundationInitializer {
    @JvmStatic
    fun init(context: Context, debug: Boolean) {
        Prefs.init(context.applicationContext)
    }
}
