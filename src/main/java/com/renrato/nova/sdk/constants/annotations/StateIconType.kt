/*
 * Int codes for the status icon of a store-binding result. StateNull is 0, so an Int left at its
 * default maps to it; no @IntDef restricts values.
 */
package com.renrato.nova.sdk.constants.annotations

import androidx.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 绑定门店状态
 * 如：绑定成功、绑定失败
 */
@Keep
@Retention(AnnotationRetention.RUNTIME)
annotation class StateIconType {
    companion object {
        /**
         * 不显示状态
         */
        const val StateNull = 0

        /**
         * 成功
         */
        const val StateSuccess = 1

        /**
         * 失败
         */
        const val StateError = 2

        /**
         * 警告
         */
        const val StateWarning = 3
    }
}
