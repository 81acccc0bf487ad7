/*
 * Integer constants naming the two barcode decoders, with @IntDef so lint flags an Int parameter
 * annotated with this that gets any other value.
 */
package com.renrato.nova.sdk.constants.annotations

import androidx.annotation.IntDef
import androidx.annotation.Keep
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Keep
@Retention(AnnotationRetention.RUNTIME)
@IntDef(BarcodeDecoderType.Zxing, BarcodeDecoderType.Zbar)
annotation class BarcodeDecoderType {
    companion object {
        /**
         * zxing
         */
        const val Zxing = 0

        /**
         * zbar
         */
        const val Zbar = 2
    }
}
