// Stand-in for the Toaster library (no registry here serves it): shows text through android.widget.Toast.
package com.hjq.toast

import android.app.Application
import android.widget.Toast

object Toaster {
    private var application: Application? = null

    @JvmStatic
    fun init(app: Application) {
        application = app
    }

    @JvmStatic
    fun show(text: CharSequence?) {
        // Before init this returns without showing anything, while Toaster throws
        // IllegalStateException.
        val app = application ?: return
        Toast.makeText(app, text, Toast.LENGTH_SHORT).show()
    }
}
