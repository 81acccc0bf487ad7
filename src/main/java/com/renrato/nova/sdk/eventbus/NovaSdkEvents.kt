/*
 * Event types carried by NovaSdkEventBusManager, plus a publish() extension that posts any
 * receiver object, so sending an event is written Event().publish().
 */
package com.renrato.nova.sdk.eventbus

import com.renrato.nova.sdk.constants.enums.NotifyEventType

/**
 * 核销成功事件
 */
class NovaSdkVerifySuccessEvent

/**
 * 核销失败后重新扫码（或返回）事件
 */
class NovaSdkVerifyRescanEvent

/**
 * WebView 通知事件
 */
class NovaSdkNotifyEvent(val eventType: NotifyEventType)

/**
 * 通过 [NovaSdkEventBusManager] 发布当前事件
 */
fun Any.publish() {
    NovaSdkEventBusManager.publish(this)
}
