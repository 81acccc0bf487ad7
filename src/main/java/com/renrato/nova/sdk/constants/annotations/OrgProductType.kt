/*
 * Int codes for account kinds, kept at runtime by @Keep and RUNTIME retention but not
 * lint-checked, since no @IntDef lists them.
 */
package com.renrato.nova.sdk.constants.annotations

import androidx.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 账户类型
 */
@Keep
@Retention(AnnotationRetention.RUNTIME)
annotation class OrgProductType {
    companion object {
        /**
         * 普通账户
         */
        const val NORMAL = 0

        /**
         * 主卡账户
         */
        const val MASTER_CARD = 1

        /**
         * 子卡账户
         */
        const val SUB_CARD = 2
    }
}
