/*
 * Caches view lookups by id, so each id reaches findViewById at most once per binding instance.
 */
package com.renrato.nova.sdk.ui.base

import android.view.View
import androidx.annotation.IdRes
import androidx.collection.SparseArrayCompat

/**
 * 分离RecyclerView的ViewHolder。
 *
 * 提供能自动执行[findViewById]并缓存结果的能力
 *
 * @property rootView ViewHolder的itemView的根视图
 */
open class NovaSdkBaseViewHolderBinding(private val rootView: View) {

    /**
     * 内置View缓存池
     */
    private val viewCache = SparseArrayCompat<View>()

    /**
     * 通过viewId直接获取View。T不一定是[rootView]直接包含的子视图，而是递归后代层次能找到都OK
     *
     * @param id Int
     * @return T
     */
    fun <T : View> viewById(@IdRes id: Int): T {
        // Uses containsKey rather than a null check, so an id that was not found caches null and
        // later calls return null without searching again.
        return if (viewCache.containsKey(id)) {
            // The unchecked cast means a wrong T fails only where the result is used.
            viewCache[id] as T
        } else {
            val view = rootView.findViewById<T>(id)
            viewCache.put(id, view)
            view
        }
    }
}
