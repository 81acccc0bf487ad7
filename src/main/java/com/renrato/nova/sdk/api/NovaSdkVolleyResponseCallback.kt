/*
 * Factory that hides NovaSdkResponseCallback behind the interface; JvmOverloads lets Java callers
 * omit the trailing optional hooks.
 */
package com.renrato.nova.sdk.api

@JvmOverloads
fun <T> createNovaResponseCallback(
    onSuccess: ((response: T?) -> Unit),
    onFailure: ((errCode: String, errMsg: String) -> Unit)? = null,
    onStart: (() -> Unit)? = null,
    onFinish: (() -> Unit)? = null,
): INovaSdkVolleyResponseCallback<T> {
    return NovaSdkResponseCallback<T>(onSuccess, onFailure, onStart, onFinish)
}
