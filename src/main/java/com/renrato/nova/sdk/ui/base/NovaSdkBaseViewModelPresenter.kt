/*
 * A presenter variant that also holds a ViewModel of type E. It passes the context, root view and
 * owner to the base, so the same init sequence runs. mViewModel is assigned only after the base
 * constructor returns. It is still usable in initView and the later hooks, because those run in a
 * dispatched coroutine rather than inside the base constructor.
 */
package com.renrato.nova.sdk.ui.base

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

/**
 * 支持ViewModel加持的基类。主要针对AND原生的ViewModel<--->LiveData双向绑定
 *
 * @param E
 * @property mViewModel E
 */
abstract class NovaSdkBaseViewModelPresenter<E : NovaSdkBaseViewModel>(
        context: Context,
        rootView: View,
        lifecycleOwner: LifecycleOwner?,
        @JvmField protected val mViewModel: E,
) : NovaSdkBasePresenter(context, rootView, lifecycleOwner) {

    constructor(fragment: Fragment,
                rootView: View,
                viewModel: E) : this(fragment.requireContext(), rootView, fragment, viewModel)

    constructor(activity: FragmentActivity,
                rootView: View,
                viewModel: E) : this(activity, rootView, activity, viewModel)


    /**
     * 暴露出ViewModel给子类操作
     * @return E
     */
    protected fun getMViewModel() = mViewModel

    /**
     * Only delegates to the base cleanup. The ViewModel's own subscriptions and requests are
     * released in its onCleared, not here.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }
}
