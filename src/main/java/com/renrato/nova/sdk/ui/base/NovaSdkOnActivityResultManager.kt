/*
 * Collects result callbacks for one Activity or Fragment and passes each onActivityResult to every
 * one of them. Callbacks are registered with addCallback and called in the order they were added
 * by runCallbacks. All of them are dropped at once when the observed lifecycle reaches onDestroy.
 */
package com.renrato.nova.sdk.ui.base

import android.content.Context
import android.content.Intent

import androidx.annotation.CallSuper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.renrato.nova.sdk.callback.NovaSdkOnActivityResultCallback

/**
 * @description 用来管理Activity／Fragment中onActivityResult的回调通知
 */
internal class NovaSdkOnActivityResultManager(lifecycle: Lifecycle?) :
    DefaultLifecycleObserver {
    /**
     * Duplicates are kept, so a callback added twice fires twice, and removeCallback drops only
     * its first entry.
     */
    private val onResultCallbacks = arrayListOf<NovaSdkOnActivityResultCallback>()

    //当前对象添加到Lifecycle的观察者列表中，实现当Activity／Fragment生命周期改变时的通知
    init {
        // With a null lifecycle the manager is never observed, so only an explicit clear empties
        // the list.
        lifecycle?.addObserver(this)
    }

    /**
     * 添加监听onResult的监听对象
     */
    fun addCallback(callback: NovaSdkOnActivityResultCallback) {
        onResultCallbacks.add(callback)
    }

    /**
     * 删除相应的监听对象
     */
    fun removeCallback(callback: NovaSdkOnActivityResultCallback) {
        onResultCallbacks.remove(callback)
    }

    /**
     * 执行所有的回调
     */
    fun runCallbacks(context: Context, requestCode: Int, resultCode: Int, intent: Intent?) {
        onResultCallbacks.forEach {
            it.onActivityResult(context, requestCode, resultCode, intent)
        }
    }

    /**
     * 清理缓存中的所有回调对象
     */
    fun clear() {
        onResultCallbacks.clear()
    }

    @CallSuper
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Clearing on destroy lets registered callbacks be released once the owning screen ends.
        clear()
    }
}
