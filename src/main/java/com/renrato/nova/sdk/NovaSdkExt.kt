/*
 * Wraps any WebViewClient in a NovaSdkWebViewClientDelegate bound to an Activity, so the SDK can
 * handle schemes loaded in that WebView.
 */
package com.renrato.nova.sdk

import android.app.Activity
import android.webkit.WebViewClient
import androidx.annotation.Keep
import com.renrato.nova.sdk.web.NovaSdkWebViewClientDelegate

/**
 * 创建SDK WebViewClient包装委托，以此来实现对schema的处理
 * @param activity 宿主Activity（一般无需其他特殊处理，传当前Activity即可）
 * @see NovaSdkWebViewClientDelegate
 */
@Keep
fun WebViewClient.createNovaSdkWrapper(activity: Activity): WebViewClient {
    return NovaSdkWebViewClientDelegate(activity, this)
}
