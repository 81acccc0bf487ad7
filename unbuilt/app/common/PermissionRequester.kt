/*
 * Gates Android permission requests behind a per-feature privacy consent stored in preferences.
 * checkPermissions narrows the request to ungranted permissions and chains it through
 * PendingChecker, then PendingRequest. requestPermissions instead shows a confirm dialog whose
 * positive button stores consent and emits true.
 */
package app.common

import android.app.Activity
import base.BaseActivity
import com.fshows.android.stark.utils.Prefs
import com.renrato.nova.sdk.R
import com.tbruyelle.rxpermissions2.RxPermissions
import dialog.DialogBuilder
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import org.apache.commons.lang3.StringUtils
import util.ButtonClicks
import util.DialogShower
import util.PrivacyStatus
import util.ResourceStrings
import util.RichText

class PermissionRequester(activity: BaseActivity) {
    val rxPermissions: RxPermissions = RxPermissions(activity)
    private val activity: Activity = activity
    /**
     * Set by setFuncName and passed on by requestCamera, so it must be set before that call.
     */
    private var funcName: String? = null

    fun hasPermissions(funcName: String, vararg permissions: String): Boolean {
        // An empty permission list reduces this to the consent check alone.
        return permissions.all { rxPermissions.isGranted(it) } && isPrivacyTips(funcName)
    }

    private fun isPrivacyTips(name: String?): Boolean {
        // The key appends the name to a fixed prefix, so "scan" reads ".privacy_permission.scan"
        // and a null name reads ".privacy_permission.null".
        return PrivacyStatus.isAccepted(Prefs.getIntPreference(".privacy_permission.$name", 0))
    }

    fun setFuncName(name: String): PermissionRequester {
        funcName = name
        return this
    }

    private fun showPermissionDialog(observableEmitter: ObservableEmitter<Boolean>, funcName: String?, perName: String?) {
        // Blank names only change the dialog wording; the preference key written on confirm still
        // uses the raw funcName.
        val name: String? = if (StringUtils.isEmpty(funcName)) "本" else funcName
        val desc: String? = if (StringUtils.isEmpty(perName)) "对应" else perName
        val tip: String = activity.getString(R.string.permission_tip, name, desc)
        val builder: DialogBuilder = DialogBuilder.Factory.create(activity)
        builder.setMessage(RichText.parse(tip))
        // Positive emits true without completing; negative emits false and then completes.
        builder.setOnButtonClick { view, _ ->
            if (ButtonClicks.isPositive(view)) {
                // 用户确认后记住该功能的隐私授权
                Prefs.addIntPreference(".privacy_permission.$funcName", 1)
                observableEmitter.onNext(true)
            } else if (ButtonClicks.isNegative(view)) {
                observableEmitter.onNext(false)
                observableEmitter.onComplete()
            }
        }
        builder.disableCancel()
        builder.disableTouchOutsideCancel()
        builder.setPositiveButton(ResourceStrings.getString(R.string.common_dialog_confirm))
        builder.setNegativeButton(ResourceStrings.getString(R.string.common_dialog_cancel))
        DialogShower.show(activity, builder)
    }

    fun requestCamera(): Observable<Boolean> {
        return checkPermissions(arrayOf("android.permission.CAMERA"), funcName, true)
    }

    fun requestPermissions(
        requests: List<String?>,
        funcName: String?,
        perName: String?
    ): Observable<Boolean> {
        // The dialog is shown for each subscription, not when this method is called.
        return Observable.create { emitter -> showPermissionDialog(requests, this, funcName, perName, emitter) }
    }

    fun checkPermissions(
        requests: Array<String>,
        name: String?, needShow: Boolean
    ): Observable<Boolean> {
        // For example, if CAMERA is already granted, an empty list moves on.
        val permissionsNg: List<String> = requests.filter { !rxPermissions.isGranted(it) }
        val checker = PendingChecker(this, name, needShow)
        // PendingChecker gets the ungranted list, while PendingRequest below gets the full
        // original array.
        val checked = Observable.just(permissionsNg).flatMap { arg0 -> checker.invoke(arg0) }
        val request = PendingRequest(this, requests)
        return checked.flatMap { arg0 -> request.invoke(arg0) }
    }

    object Factory {
        fun create(activity: BaseActivity): PermissionRequester {
            return PermissionRequester(activity)
        }
    }

    companion object {
        private fun showPermissionDialog(
            requests: List<String?>,
            rxRequester: PermissionRequester,
            name: String?, desc: String?,
            emitter: ObservableEmitter<Boolean>
        ) {
            // The dialog is skipped only when nothing is requested and consent for name is already
            // stored.
            if (requests.isEmpty() && rxRequester.isPrivacyTips(name)) {
                emitter.onNext(true)
            } else {
                rxRequester.showPermissionDialog(emitter, name, desc)
            }
        }
    }
}
