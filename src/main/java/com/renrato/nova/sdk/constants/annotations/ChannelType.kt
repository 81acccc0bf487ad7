/*
 * String channel codes; no @StringDef is attached, so unlike the Int annotations lint checks
 * nothing. OrderChannelType.channelType reuses these strings.
 */
package com.renrato.nova.sdk.constants.annotations

import androidx.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * 渠道代码
 */
@Keep
@Retention(AnnotationRetention.RUNTIME)
annotation class ChannelType{
    companion object {
        const val TIKTOK = "TIKTOK"
        const val KOUBEI = "KOUBEI"
        const val ALIPAY = "ALIPAY"
    }
}
