/*
 * Outer wrapper of each Nova API reply: isSuccess() reads only the success flag, and data stays an
 * untyped Gson JsonElement.
 */
package com.renrato.nova.sdk.model.domain

import androidx.annotation.Keep
import com.google.gson.JsonElement

/**
 * Nova API 的统一响应外层
 */
@Keep
class NovaSdkApiBaseJsonResponse {
    var success: Boolean = false
    var code: String = ""
    var message: String = ""

    /**
     * 业务数据, toString() 即其 JSON 文本
     */
    var data: JsonElement? = null

    fun isSuccess(): Boolean = success
}
