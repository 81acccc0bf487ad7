/*
 * A hook that passes an activity result, together with a Context, to SDK code.
 */
package com.renrato.nova.sdk.callback

import android.content.Context
import android.content.Intent

interface NovaSdkOnActivityResultCallback {
    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?)
}
