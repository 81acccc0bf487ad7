/*
 * Holds a ticket payload whose app id, encrypted data, order number and channel type map to
 * snake_case JSON keys. Host and path are kept out of JSON and only feed the validation checks.
 */
package com.renrato.nova.sdk.model.domain

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

//抖音卡券适配
@Keep
data class DouyinTicketEntity(
    @Transient
    val host: String,
    @Transient
    val path: String,
    @SerializedName("app_id")
    val appId: String,
    @SerializedName("encrypted_data")
    val encryptedData: String,
    @SerializedName("out_order_no")
    val outOrderNo: String,

    @SerializedName("channel_type")
    val channelType: String
) {

    /**
     * Fails only when both host and path mismatch, compared in lowercase. For example, a matching
     * host with any path still goes on to the non-empty field checks.
     */
    fun douyinValidate(): Boolean {
        if (this.host.lowercase() != "developer.toutiao.com") {
            if (this.path.lowercase() != "/api/apps/trade/v2/share") {
                return false // 既不是合法的抖音域名，也不是合法的路径
            }
        }
        // 如果域名或路径是合法的，则进一步检查 appId, encryptedData, outOrderNo
        return appId.isNotEmpty() && encryptedData.isNotEmpty() && outOrderNo.isNotEmpty()
    }

    fun alipayValidate(): Boolean {
        return "ALIPAY" == this.channelType && appId.isNotEmpty() && outOrderNo.isNotEmpty()
    }
}
