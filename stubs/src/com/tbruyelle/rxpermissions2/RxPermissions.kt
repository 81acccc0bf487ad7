// Stand-in for the RxPermissions library (no registry here serves it): checks runtime permissions and
// asks the system, through the activity's result registry, only for those not yet granted.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: Activity) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Emits once: true when every permission is granted.
     */
    fun request(vararg permissions: String): Observable<Boolean> {
        val missing = permissions.filterNot { isGranted(it) }
        if (missing.isEmpty()) return Observable.just(true)
        return Observable.create { emitter ->
            val registry = (activity as ComponentActivity).activityResultRegistry
            var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
            launcher = registry.register(
                "rx_permissions_${nextKey.incrementAndGet()}",
                ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher?.unregister()
                emitter.onNext(missing.all { result[it] == true })
                emitter.onComplete()
            }
            launcher.launch(missing.toTypedArray())
        }
    }

    private companion object {
        val nextKey = AtomicInteger()
    }
}
