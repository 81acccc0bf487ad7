/*
 * A ViewModel base that ties Rx subscriptions and Volley requests to its own lifetime. Each
 * request is tagged with a random id unique to the instance. onCleared disposes the subscriptions
 * and cancels every request carrying that tag on the shared global queue. Loading state is posted
 * as integers to loadingStatus.
 */
package com.renrato.nova.sdk.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.Request
import com.renrato.nova.sdk.api.checkVolleyDebugLogEnable
import com.renrato.nova.sdk.api.globalRequestQueue
import com.renrato.nova.sdk.constants.annotations.LoadingStatus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.UUID

/**
 * AND的基类ViewModel。无能力的基类，一切不需要就别加
 * @property loadingStatus
 */
open class NovaSdkBaseViewModel : ViewModel() {

    /**
     * 跟ViewModel生命周期绑定，在[onCleared]时销毁。
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    val loadingStatus: MutableLiveData<Int> = MutableLiveData()

    init {
        // 插入Android Api 接口内部打印日志工具
        checkVolleyDebugLogEnable()
    }

    /**
     * A new value is made per instance, so cancelAll(uuid) touches only this ViewModel's requests.
     */
    private val uuid: String = UUID.randomUUID().toString()

    /**
     * volley扩展版，绑定到ViewModel的生命周期，在[onCleared]时取消请求
     * @param T
     */
    fun <T> addToRequestQueue(request: Request<T>) {
        // The tag must be set before the request is queued so that cancelAll in onCleared can
        // match it.
        request.setTag(uuid)
        globalRequestQueue.add(request)
    }

    protected fun guid(): String {
        return uuid
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()

        globalRequestQueue.cancelAll(uuid)

    }

    fun Disposable.addDisposable() {
        compositeDisposable.add(this)
    }

    fun showLoading() {
        // postValue works from any thread. Several posts made before the main thread handles them
        // collapse into the last value.
        loadingStatus.postValue(LoadingStatus.ShowLoading)
    }

    fun hideLoading() {
        loadingStatus.postValue(LoadingStatus.HideLoading)
    }

}
