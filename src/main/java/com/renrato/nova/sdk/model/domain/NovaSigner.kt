/*
 * Builds request signing headers. At construction it serializes content, takes a 32-character
 * random nonce and a timestamp in seconds, and hashes them with a keychain salt. getHeaderMap then
 * returns nonce, timestamp and sign.
 */
package com.renrato.nova.sdk.model.domain

import androidx.annotation.Keep
import com.fshows.android.foundation.gears.FsKeychains
import com.fshows.android.stark.extensions.HashingExt
import com.renrato.nova.sdk.ext.toJsonString
import com.renrato.nova.sdk.utils.RandomStringUtil
import java.util.TreeMap

@Keep
data class NovaSigner(var content: Any?, val nonce: String = RandomStringUtil.randomString(32), val timestamp: String = (System.currentTimeMillis() / 1000).toString()) {
    /**
     * Computed once at construction, so later reassigning content changes neither contentString
     * nor the signature.
     */
    private val contentString = (if (content is Unit) Any() else content).toJsonString()
    private val signature: String

    init {
        // Signature is the MD5 of the key-sorted JSON of content, nonce, salt and timestamp
        val source = TreeMap<String, String>().also { map ->
            map["content"] = contentString
            map["nonce"] = nonce
            // The salt goes into the hash but not into the headers.
            map["salt"] = FsKeychains.getKeychainItemValue("nova-sdk.salt")
            map["timestamp"] = timestamp
        }
        signature = HashingExt.md5(source.toJsonString())
    }

    fun getHeaderMap(): Map<String, String> = mutableMapOf(
        "nonce" to nonce,
        "timestamp" to timestamp,
        "sign" to signature
    )
}
