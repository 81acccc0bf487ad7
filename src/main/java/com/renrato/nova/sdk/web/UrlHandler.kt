package com.renrato.nova.sdk.web

import android.app.Activity
import android.net.Uri

import com.fshows.android.stark.scheme.SchemeDispatcher
import com.renrato.nova.sdk.constants.enums.NotifyEventType
import com.renrato.nova.sdk.eventbus.NovaSdkNotifyEvent
import com.renrato.nova.sdk.eventbus.publish

object UrlHandler {

    private const val SchemeUrlPrefix = "nova-sdk://platformapi/startapp?appId="
    private const val EventNotifyPrefix = "nova-sdk://notify-event"
    private const val Type = "type"

    fun handle(activity: Activity, url: String): Boolean {
        val parseUrl = Uri.parse(url)
        if (url.startsWith("nova-sdk://", true)) {
            if (isSchemeUrl(url)) {
                SchemeDispatcher.getInstance().onNewScheme(activity, url)
            } else if (isNotifyEvent(url)) {
                // If the type name maps to no event type, nothing is published.
                val typeStr = parseUrl.getQueryParameter(Type) ?: ""
                NotifyEventType.getNotifyEventTypeByName(typeStr)?.let { type ->
                    NovaSdkNotifyEvent(type).publish()
                }
            }
            return true
        }
        return false
    }

    private fun isSchemeUrl(url: String): Boolean {
        return url.startsWith(SchemeUrlPrefix, true)
    }

    private fun isNotifyEvent(url: String): Boolean {
        return url.startsWith(EventNotifyPrefix, true)
    }

}
