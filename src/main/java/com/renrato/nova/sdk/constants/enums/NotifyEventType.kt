/*
 * Enum of named notification events, looked up by name string; desc has no val, so it is not
 * stored on the constants.
 */
package com.renrato.nova.sdk.constants.enums

import androidx.annotation.Keep

/**
 * 消息事件类型
 */
@Keep
enum class NotifyEventType(val eventName: String, desc: String) {
    RefreshPage("refreshPage", "页面刷新"),    //刷新本页
    ToReturnApp("toReturnApp", "退出WebView所在的Activity"),  //退出WebView所在的Activity
    TokenExpired("tokenExpired", "tokenExpired"),  //tokenExpired
    ;

    companion object {
        /**
         * 根据事件名称获取事件类型
         */
        fun getNotifyEventTypeByName(eventName: String): NotifyEventType? {
            // Exact case-sensitive match; unknown names give null.
            return NotifyEventType.values()
                .firstOrNull { it.eventName == eventName }
        }
    }
}
