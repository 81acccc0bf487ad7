/*
 * Two Int states for showing or hiding a loading indicator, as plain constants without @IntDef.
 */
package com.renrato.nova.sdk.constants.annotations

import androidx.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 加载状态
 */
@Keep
@Retention(AnnotationRetention.RUNTIME)
annotation class LoadingStatus {
    companion object {
        const val ShowLoading = 0
        const val HideLoading = 1
    }
}
