// Stand-in for the unpublished com.fshows.android.stark foundation library: MD5 as lower-case hex.
package com.fshows.android.stark.extensions

import java.security.MessageDigest

object HashingExt {
    @JvmStatic
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
