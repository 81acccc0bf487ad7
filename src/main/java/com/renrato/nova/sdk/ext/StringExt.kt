package com.renrato.nova.sdk.ext

import android.os.Build
import androidx.core.text.HtmlCompat
import com.google.common.base.Strings

/**
 * Returns null for null or empty input.
 */
fun String?.toHtmlText(): CharSequence? {
    return if (this.isNullOrEmpty()) {
        null
    } else {
        // Above API 24, compact mode is used; on API 24 and below, legacy mode is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
            HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)
        else
            HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}


/**
 * Returns the string if it is not `null`, or an empty string otherwise.
 *
 * @return the string itself if it is not `null`, or an empty string if it is
 */
fun String?.nullToEmpty(): String {
    return Strings.nullToEmpty(this)
}

/**
 * Returns the given string if it is nonempty; `null` otherwise.
 *
 * @return the string itself if it is nonempty; `null` if it is empty or null
 */
fun String?.emptyToNull(): String? {
    return Strings.emptyToNull(this)
}

/**
 * Returns defaultVal for null, empty, non-numeric or out-of-range text. For example, "12a" or
 * "3000000000" give defaultVal.
 */
fun String?.toInteger(defaultVal: Int = 0): Int {
    if (this.isNullOrEmpty()) {
        return defaultVal
    }
    return this.toIntOrNull() ?: defaultVal
}
