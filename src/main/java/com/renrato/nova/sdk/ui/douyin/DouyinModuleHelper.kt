/*
 * Splits a ticket URL into the fields of a DouyinTicketEntity.
 */
package com.renrato.nova.sdk.ui.douyin

import android.net.Uri
import androidx.core.net.toUri
import com.renrato.nova.sdk.ext.nullToEmpty
import com.renrato.nova.sdk.model.domain.DouyinTicketEntity

object DouyinModuleHelper {

    /**
     * Host, path and the query values app_id, encrypted_data, out_order_no and channel_type are
     * passed in that order, and any missing part goes through nullToEmpty rather than staying
     * null.
     */
    fun parseUrlToDouyinTicketEntity(ticketUrl: String): DouyinTicketEntity {
        val uri : Uri = ticketUrl.toUri()
        return DouyinTicketEntity(
            uri.host.nullToEmpty(),
            uri.path.nullToEmpty(),
            uri.getQueryParameter("app_id").nullToEmpty(),
            uri.getQueryParameter("encrypted_data").nullToEmpty(),
            uri.getQueryParameter("out_order_no").nullToEmpty(),
            uri.getQueryParameter("channel_type").nullToEmpty(),
            )
    }
}
