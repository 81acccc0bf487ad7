/*
 * Int codes selecting one of three status-bar and title-bar text colour styles; no @IntDef is
 * applied, so the compiler and lint accept any Int in their place.
 */
package com.renrato.nova.sdk.constants.annotations

import androidx.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 沉浸式状态栏样式
 */
@Keep
@Retention(AnnotationRetention.RUNTIME)
annotation class ImmersionBarStyle {
    companion object {
        /**
         * 标题栏黑色字体&&状态栏白色字体
         */
        const val Light = 0

        /**
         * 标题栏白色字体&&状态栏黑色字体
         */
        const val Dark = 1

        /**
         * 全屏透明状态栏黑色字体&&标题栏白色字体|沉浸式图片
         */
        const val FullScreenTransparent = 2
    }
}
