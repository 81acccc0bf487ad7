/*
 * Boolean encoded as an Int, 1 true and 0 false, with @IntDef limiting annotated values to these
 * two.
 */
package com.renrato.nova.sdk.constants.annotations

import androidx.annotation.IntDef
import androidx.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Keep
@Retention(AnnotationRetention.RUNTIME)
@IntDef(BoolValue.True, BoolValue.False)
annotation class BoolValue{
    companion object {
        const val True = 1
        const val False = 0
    }
}
