/*
 * Yes/no flag integers, lint-checked through @IntDef.
 */
package com.renrato.nova.sdk.constants.annotations

import androidx.annotation.IntDef
import androidx.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Keep
@Retention(AnnotationRetention.RUNTIME)
@IntDef(BizLogicalValue.BizYesVal, BizLogicalValue.BizNoVal)
annotation class BizLogicalValue{
    companion object {
        const val BizYesVal = 1
        /**
         * Unlike BoolValue, no is 2, not 0, so 0 is outside this set.
         */
        const val BizNoVal = 2
    }
}
