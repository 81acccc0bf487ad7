// Stand-in for the OkGo HTTP library: the media type the SDK posts with.
package com.lzy.okgo.model

import okhttp3.MediaType

class HttpParams {
    companion object {
        @JvmField
        val MEDIA_TYPE_JSON: MediaType = MediaType.get("application/json;charset=utf-8")
    }
}
