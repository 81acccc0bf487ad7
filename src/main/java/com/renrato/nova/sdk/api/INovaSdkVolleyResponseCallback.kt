/*
 * Lifecycle hooks for one request: onStart first, then onSuccess or onFailure, then onFinish.
 */
package com.renrato.nova.sdk.api

interface INovaSdkVolleyResponseCallback<T> {

    // 成功回调
    fun onSuccess(response: T?)

    // 失败回调
    fun onFailure(errCode: String, errMsg: String, error: Throwable?)
    // 请求开始回调
    fun onStart()
    // 请求结束回调
    fun onFinish()
}
