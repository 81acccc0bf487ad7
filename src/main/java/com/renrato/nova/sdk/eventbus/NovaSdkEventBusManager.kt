/*
 * Routes events through one shared Guava EventBus and lets groups of subscribers be detached by a
 * string tag. register subscribes an object and, given a tag, files a weak reference to it;
 * unregister by tag detaches the still-live ones and drops the tag. The bus itself keeps
 * subscribers until unregistered.
 */
package com.renrato.nova.sdk.eventbus

import com.google.common.collect.HashMultimap
import com.google.common.collect.Multimap
import com.google.common.eventbus.EventBus
import java.lang.ref.WeakReference

object NovaSdkEventBusManager {

    private const val EventBusName = "NovaSdkEventBus"
    private val eventBus by lazy { EventBus(EventBusName) }

    /**
     * WeakReference has identity equality, so registering one object twice under a tag stores two
     * entries.
     */
    private val subscriberMapper: Multimap<String, WeakReference<Any>> = HashMultimap.create()

    /**
     * 消息发布
     * @param event 消息体
     */
    fun publish(event: Any) {
        eventBus.post(event)
    }

    /**
     * 关联当前上下文
     */
    @Synchronized
    fun register(subscriber: Any, tagName: String? = null) {
        eventBus.register(subscriber)
        if (!tagName.isNullOrEmpty()) {
            subscriberMapper.put(tagName, WeakReference(subscriber))
        }
    }

    /**
     * 取消关联当前上下文
     * @param subscriber 订阅者，发布者发布消息时要传递给订阅者，当订阅者不再需要该消息时可通过取消关联避免不必要的内存开销
     */
    @Synchronized
    fun unregister(subscriber: Any) {
        eventBus.unregister(subscriber)
    }

    /**
     * 取消关联当前上下文
     * @param tagName 标签名
     */
    @Synchronized
    fun unregister(tagName: String? = null) {
        if (tagName.isNullOrEmpty()) {
            return
        }
        if (subscriberMapper.containsKey(tagName)) {
            // Iterates the live view, so entries are removed only after the loop.
            subscriberMapper.get(tagName).forEach {
                val subscriber = it.get()
                if (subscriber != null) {
                    // Already unregistered directly or under another tag, which Guava refuses.
                    kotlin.runCatching { eventBus.unregister(subscriber) }
                }
            }
            subscriberMapper.removeAll(tagName)
        }
    }
}
