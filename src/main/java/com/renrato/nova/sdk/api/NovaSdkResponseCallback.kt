/*
 * Adapts plain lambdas to the response callback interface, so Kotlin callers and, through
 * JvmOverloads, Java callers can pass only the hooks they need. Only onSuccess is required;
 * missing start and finish hooks do nothing.
 */
package com.renrato.nova.sdk.api

import com.renrato.nova.sdk.ext.showToast

class NovaSdkResponseCallback <T> @JvmOverloads constructor(
    private val onSuccess: ((response: T?) -> Unit),
    private val onFailure: ((errCode: String, errMsg: String) -> Unit)? = null,
    private val onStart: (() -> Unit)? = null,
    private val onFinish: (() -> Unit)? = null,
) : INovaSdkVolleyResponseCallback<T> {
    override fun onSuccess(response: T?) {
        this.onSuccess.invoke(response)
    }

    /**
     * Without a failure lambda the message is shown as a toast; the Throwable is never forwarded.
     */
    override fun onFailure(errCode: String, errMsg: String, error: Throwable?) {
        if(onFailure != null) {
            onFailure.invoke(errCode, errMsg)
        } else {
            showToast(errMsg)
        }
    }

    override fun onStart() {
        onStart?.invoke()
    }

    override fun onFinish() {
        onFinish?.invoke()
    }
}
