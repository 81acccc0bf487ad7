/*
 * Carries an entered code plus the shared store and operator fields.
 */
package com.renrato.nova.sdk.model.domain.request

import androidx.annotation.Keep

@Keep
data class NovaSdkInputScanRequest(
    val code:String,
    val scanQr: Int? = null
) : NovaSdkPublicRequest()
