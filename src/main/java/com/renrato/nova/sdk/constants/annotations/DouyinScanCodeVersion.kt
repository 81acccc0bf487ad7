/*
 * Bare Int constants: no @IntDef restricts parameters to them and, unlike its sibling annotations,
 * no @Keep is applied.
 */
package com.renrato.nova.sdk.constants.annotations

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 抖音扫码版本
 * 版本; 1:开环 2:闭环
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class DouyinScanCodeVersion {
    companion object {
        const val OpenLoop = 1
        const val ClosedLoop = 2
    }
}
