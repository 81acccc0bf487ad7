/*
 * Splits a ticket link with Android's Uri into its host, path and four query parameters, and packs
 * them into a DouyinTicketEntity.
 */
package parse

import android.net.Uri

import com.renrato.nova.sdk.model.domain.DouyinTicketEntity

import util.safeString

object TicketUrlParser {
    // 从券链接中提取 host、path 及各查询参数
    fun parseTicketUrl(ticketUrl: String): DouyinTicketEntity {
        val uri: Uri = Uri.parse(ticketUrl)
        // Each value goes through safeString, including parameters that are absent from the link.
        // The arguments are positional, so their order must follow the DouyinTicketEntity
        // constructor.
        return DouyinTicketEntity(
            uri.host.safeString(),
            uri.path.safeString(),
            uri.getQueryParameter("app_id").safeString(),
            uri.getQueryParameter("encrypted_data").safeString(),
            uri.getQueryParameter("out_order_no").safeString(),
            uri.getQueryParameter("channel_type").safeString()
        )
    }
}
