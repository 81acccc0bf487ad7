/*
 * Delegates to nullToEmpty and returns the non-null String its signature promises.
 */
package util

import com.renrato.nova.sdk.ext.nullToEmpty

fun String?.safeString(): String = nullToEmpty()
