/*
 * Wraps runtime permission requests for an Activity so that, before the system prompt, the user
 * sees a dialog saying which feature needs which permissions. Each public request method builds an
 * Rx chain: it collects the permissions not yet granted, then shows the explanation dialog, then
 * hands the full permission array to RxPermissions once the user confirms. The dialog is skipped
 * only when nothing is missing and the feature was already confirmed. The feature label set
 * through setFuncName is kept in mFuncName and reused by every later request, so it must be set
 * before calling a request method. Whether a feature's explanation was confirmed is stored in
 * Prefs under a key built from that label.
 */
package com.renrato.nova.sdk.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.view.Gravity
import androidx.core.app.ActivityCompat
import com.fshows.android.stark.utils.Prefs
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.callback.OnDialogBtnClickListener
import com.renrato.nova.sdk.ext.applicationContext
import com.renrato.nova.sdk.ext.getResString
import com.renrato.nova.sdk.ext.isCancelButton
import com.renrato.nova.sdk.ext.isConfirmButton
import com.renrato.nova.sdk.ext.isTrueVal
import com.renrato.nova.sdk.ext.showAlertDialogFragment
import com.renrato.nova.sdk.ext.showToast
import com.renrato.nova.sdk.ext.toHtmlText
import com.renrato.nova.sdk.ui.dialog.DialogBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import org.apache.commons.lang3.StringUtils

//在应用首次获取权限之前以明显的方式提示用户这些权限的用途并征得用户同意
class PermissionCompatibleHelper(activity: Activity) {
    /**
     * Built from the Activity passed in; it answers the isGranted checks and performs the actual
     * system request.
     */
    private val mRxPermissions = RxPermissions(activity)
    private val mActivity = activity
    /**
     * Null until setFuncName is called; it then serves as the feature label in the dialog text and
     * in the Prefs key.
     */
    private var mFuncName: String? = null

    companion object {
        /**
         * Returns a new helper on every call; no instance is cached.
         */
        fun getInstance(activity: Activity): PermissionCompatibleHelper {
            return PermissionCompatibleHelper(activity)
        }
        //显示权限获取失败的错误提示
        fun showPermissionToast(ctx: Context?, vararg permissions: String) {
            // Joins whatever strings are passed, with 、 between them; they are shown as given and
            // are not mapped through getPermissionNames.
            val permissionNames = permissions.joinToString("、")
            // A null context falls back to the application context so the message can still be
            // built.
            val context = ctx ?: applicationContext()
            val errText = context.getString(R.string.permission_acquire_failed, permissionNames)
            showToast(errText)
        }
    }
    
    /**
     * A null funcName becomes the literal text null in the key, so all unnamed calls share one
     * entry.
     */
    private fun getPrivacyConfigKeyName(funcName: String?) = ".privacy_permission.$funcName"
    
    //检查所调用的功能是否已提示过用户权限的用途
    private fun checkFuncNamePermission(funcName: String?) = Prefs.getIntPreference(getPrivacyConfigKeyName(funcName), 0).isTrueVal()
    
    //记录此功能的权限的用途已提示过用户
    private fun setFuncNamePermissionIsAllowed(funcName: String?) = Prefs.addIntPreference(getPrivacyConfigKeyName(funcName), 1)
    
    //校验权限是否都已授予，且此功能的权限用途已提示过用户
    fun checkPermissionsIsGranted2(funcName: String, vararg permissions: String): Boolean {
        // Both checks must pass, and because && short-circuits, Prefs is read only when every
        // permission is already granted.
        return checkPermissionsIsGranted(*permissions) && checkFuncNamePermission(funcName)
    }
    
    //校验权限是否都已授予
    fun checkPermissionsIsGranted(vararg permissions: String): Boolean {
        permissions.forEach {
            // Stops at the first permission not granted; an empty argument list yields true.
            if (!mRxPermissions.isGranted(it)) return false
        }
        return true
    }
    
    //检测用户是否刚刚拒绝过此权限
    private fun shouldShowRequestPermissionRationale(permission: String): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)
    }
    
    //获取未被授予的权限
    private fun checkNoGrantedPermissions(vararg permissions: String): Observable<List<String>> {
        // The loop runs when this method is called, not when the returned Observable is
        // subscribed, so the list reflects grant state at the moment a request method is invoked.
        val permissionsNg = arrayListOf<String>()
        permissions.forEach {
            if (!mRxPermissions.isGranted(it)) {
                permissionsNg.add(it)
            }
        }
        // Emits the list once, which may be empty, then completes.
        return Observable.just(permissionsNg)
    }
    
    //检查权限提示窗
    private fun permissionInfoDialog(permissions: List<String>, funcName: String? = null, permissionName: String, required: Boolean): Observable<Boolean> {
        // The body runs on each subscription, so every subscriber triggers its own check and, if
        // needed, its own dialog.
        return Observable.create { e ->
            if (permissions.isEmpty()) {
                // The dialog is skipped only when no permission is missing and this feature was
                // confirmed before; any missing permission shows it again, even for a confirmed
                // feature.
                if (checkFuncNamePermission(funcName)) {
                    e.onNext(true)
                    // Emits a single true without onComplete and leaves before any dialog is
                    // built.
                    return@create
                }
            }
            
            // Example: with no feature name and an empty permission label, the tip is built from 本
            // and 对应.
            val funcLabel = if (StringUtils.isEmpty(funcName)) "本" else funcName
            val permissionLabel = if (StringUtils.isEmpty(permissionName)) "对应" else permissionName
            val permissionTip = mActivity.getString(R.string.permission_tip, funcLabel, permissionLabel)
            
            val dialogBuilder = DialogBuilder.newBuilder(mActivity)
                .apply {
                    dialogMessage1stLine = permissionTip.toHtmlText()
                    btnClickListener = OnDialogBtnClickListener { btn, value ->
                        if (btn.isConfirmButton()) {
                            // Storing the confirmation lets later calls skip this dialog once all
                            // permissions are granted; the true then leads to the system request.
                            setFuncNamePermissionIsAllowed(funcName)
                            e.onNext(true)
                        } else if (btn.isCancelButton()) {
                            // Cancel emits false, which reaches the caller without any system
                            // prompt, and then completes the stream.
                            e.onNext(false)
                            e.onComplete()
                        }
                    }
                    contentGravity = Gravity.START
                    dialogTag = "permissionInfoDialog"
                    dialogConfirmText = getResString(R.string.common_dialog_confirm)
                    dialogCancelText = getResString(R.string.common_dialog_cancel)
                }
            
            // The dialog is shown inside the subscription; the result is emitted later, from the
            // button listener.
            showAlertDialogFragment(mActivity, dialogBuilder)
        }
    }

    private fun checkPermissionsCompatible(permissions: Array<String>, funcName: String? = null, permissionName: String, required: Boolean = true): Observable<Boolean> {
        // Path: missing list, then dialog answer, then system request; the whole permission array
        // is requested, not only the missing entries.
        return checkNoGrantedPermissions(*permissions)
            .flatMap {
                permissionInfoDialog(it, funcName, permissionName, required)
            }
            .flatMap {
                if (it) {
                    // RxPermissions emits true only when every requested permission is granted.
                    mRxPermissions.request(*permissions)
                } else {
                    Observable.just(false)
                }
            }
    }

    private fun checkPermissionsCancelCompatible(permissions: Array<String>, funcName: String? = null, permissionName: String, required: Boolean = false): Observable<Boolean> {
        // Same chain as checkPermissionsCompatible; only the default of required differs.
        return checkNoGrantedPermissions(*permissions)
            .flatMap {
                permissionInfoDialog(it, funcName, permissionName, required)
            }
            .flatMap {
                if (it) {
                    mRxPermissions.request(*permissions)
                } else {
                    Observable.just(false)
                }
            }
    }

    //设置调用的功能名称，如“拍摄单据”、“获取最新版手机客户端下载地址”、“提交测试反馈”、“地图找网点”等等（注意为了表达连贯性，不要写成“点击拍摄单据”）
    fun setFuncName(funcName: String): PermissionCompatibleHelper {
        // Returns this so calls can be chained as setFuncName(...).request(...); the name stays in
        // place for later requests on this instance.
        mFuncName = funcName
        return this
    }
    
    private fun getPermissionNames(vararg permissions: String): String {
        val theNames = StringBuilder()
        permissions.forEachIndexed { index, it ->
            val thePermissionName = when (it) {
                // Only these nine permissions have display names; any other maps to an empty
                // string and adds no text.
                Manifest.permission.READ_PHONE_STATE -> "读取手机设备号"
                Manifest.permission.ACCESS_FINE_LOCATION -> "精准定位"
                Manifest.permission.ACCESS_COARSE_LOCATION -> "粗略定位"
                Manifest.permission.SEND_SMS -> "发送短信"
                Manifest.permission.READ_EXTERNAL_STORAGE -> "读取存储"
                Manifest.permission.WRITE_EXTERNAL_STORAGE -> "写入存储"
                Manifest.permission.CALL_PHONE -> "拨打电话"
                Manifest.permission.CAMERA -> "相机"
                Manifest.permission.RECORD_AUDIO -> "录制音频"
                else -> ""
            }
            
            // A separator goes before each mapped name after the first, so CAMERA then
            // RECORD_AUDIO gives 相机、录制音频.
            if (index != 0 && thePermissionName.isNotEmpty()) {
                theNames.append("、")
            }
            theNames.append(thePermissionName)
        }
        return theNames.toString()
    }
    
    //申请权限，必要时先提示用户权限的用途
    fun request(vararg permissions: String): Observable<Boolean> {
        // The dialog label comes from getPermissionNames, while the fixed-set methods below pass
        // their own label.
        return checkPermissionsCompatible(arrayOf(*permissions), mFuncName, getPermissionNames(*permissions))
    }

    //申请权限，必要时先提示用户权限的用途
    fun requestCancel(vararg permissions: String): Observable<Boolean> {
        // Same as request but routed through checkPermissionsCancelCompatible.
        return checkPermissionsCancelCompatible(arrayOf(*permissions), mFuncName, getPermissionNames(*permissions))
    }
    
    //申请相机权限
    fun requestCamera(): Observable<Boolean> {
        return checkPermissionsCompatible(arrayOf(Manifest.permission.CAMERA), mFuncName, "相机")
    }
    
    //申请相机和存储权限
    fun requestCameraAndStorage(): Observable<Boolean> {
        return checkPermissionsCompatible(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), mFuncName, "相机和写入存储权限")
    }
    
    //申请存储权限
    fun requestStorage(): Observable<Boolean> {
        return checkPermissionsCompatible(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            mFuncName,
            "存储读写"
        )
    }
    
    //申请定位权限
    fun requestLocation() = requestLocation(true)

    /**
     * The no-argument overload passes true; coarse and fine location are always requested
     * together.
     */
    fun requestLocation(required: Boolean) = checkPermissionsCompatible(
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
        mFuncName, "定位", required
    )
    
    //申请短信权限
    fun requestSendSms(): Observable<Boolean> {
        return checkPermissionsCompatible(arrayOf(Manifest.permission.SEND_SMS), mFuncName, "短信发送")
    }
    
    //申请拨打电话权限
    fun requestCallPhone(): Observable<Boolean> {
        return checkPermissionsCompatible(
            arrayOf(Manifest.permission.CALL_PHONE),
            mFuncName,
            "拨打电话"
        )
    }
    
    //检查相机是否可用
    fun isCameraEnable(): Boolean {
        var mCamera: Camera? = null
        var isCanUse = true
        
        try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; the next line then throws, and the catch turns that into false.
            mCamera = Camera.open()
            
            // Reading the parameters and writing them back checks that the opened camera actually
            // responds; any exception marks it unusable.
            val mParameters = mCamera.parameters
            mCamera.parameters = mParameters
        } catch (ignored: Exception) {
            isCanUse = false
        }
        
        // The camera is released whenever it was opened, so this check does not keep it locked
        // from other code.
        mCamera?.let { camera ->
            try {
                camera.release()
            } catch (e: Exception) {
                e.printStackTrace()
                return isCanUse
            }
        }
        
        return isCanUse
    }
    
}
