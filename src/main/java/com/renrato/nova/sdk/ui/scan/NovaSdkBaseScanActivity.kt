/*
 * Runs a camera preview that decodes barcodes from live frames and hands each new code to a
 * subclass. After the camera permission is granted, the activity sizes the camera, builds a
 * CameraGLView and an ImageReader, and passes the reader's surface to a CameraRecorder so that
 * frames reach both. Each frame is decoded in a coroutine, but only while continueScanning is set
 * and no other decode holds proceedDecode. Results are posted to mScanResultCode, whose observer
 * drops repeats, beeps, and either routes a scheme link or calls onScanResult. onResume builds the
 * camera and resumes scanning, onPause stops decoding, and onStop releases the camera so the next
 * resume rebuilds it.
 */
package com.renrato.nova.sdk.ui.scan

import android.Manifest
import android.graphics.ImageFormat
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.MutableLiveData
import com.daasuu.camerarecorder.CameraRecordListener
import com.daasuu.camerarecorder.CameraRecorder
import com.daasuu.camerarecorder.CameraRecorderBuilder
import com.daasuu.camerarecorder.LensFacing
import com.fshows.android.stark.scheme.SchemeDispatcher
import com.fshows.android.stark.utils.FsLogUtil
import com.renrato.nova.sdk.R
import com.renrato.nova.sdk.callback.OnDialogBtnClickListener
import com.renrato.nova.sdk.constants.NovaSdkConstants
import com.renrato.nova.sdk.constants.annotations.ImmersionBarStyle
import com.renrato.nova.sdk.ext.getResString
import com.renrato.nova.sdk.ext.isConfirmButton
import com.renrato.nova.sdk.ext.isDebuggable
import com.renrato.nova.sdk.ext.showAlertDialogFragment
import com.renrato.nova.sdk.ext.showToast
import com.renrato.nova.sdk.ui.base.INovaSdkUiComponent
import com.renrato.nova.sdk.ui.base.NovaSdkBaseActivity
import com.renrato.nova.sdk.ui.dialog.DialogBuilder
import com.renrato.nova.sdk.ui.scan.analyzer.ImageReaderBarcodeDecoder
import com.renrato.nova.sdk.utils.CameraUtil
import com.renrato.nova.sdk.widget.CameraGLView
import com.tbruyelle.rxpermissions2.RxPermissions
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * nova 扫码页面基类
 */
abstract class NovaSdkBaseScanActivity(@LayoutRes layoutId: Int) :
    NovaSdkBaseActivity(layoutId), INovaSdkUiComponent {

    companion object {
        private const val LogTag = ":= NovaOpenGlScanActivity"
    }

    /**
     * 暂停扫码
     */
    fun pauseScan() {
        // While this is false, the frame listener only drains and closes frames and does not
        // decode them.
        continueScanning.set(false)
    }

    /**
     * 继续扫码
     */
    fun continueScan() {
        continueScanning.set(true)
    }

    //>>> Camera相关的变量 <<<
    private var mCameraGlView: CameraGLView? = null
    private var mViewGroupContainer: FrameLayout? = null
    internal var mIvScanner: AppCompatImageView? = null
    /**
     * Created in setupCameraView and closed and set to null in releaseCamera; its surface is the
     * second output given to the recorder.
     */
    private var mImageReader: ImageReader? = null
    private val mDisplayMetrics = DisplayMetrics()
    /**
     * A non-null value means the camera is live. setupCamera builds a recorder only when this is
     * null, and releaseCamera sets it back to null.
     */
    protected var cameraRecorder: CameraRecorder? = null
    private val mPermissions: RxPermissions by lazy { RxPermissions(this) }
    /**
     * The intent extra is used if present, otherwise the scan-code string resource; the name is
     * passed to the permission helper.
     */
    private val moduleName: String by lazy {
        this.intent.getStringExtra("EXTRA.MODULE_NAME") ?: getResString(R.string.scan_code)
    }

    /**
     * 相机实际分辨率
     */
    private var cameraWidth: Int = 720
    private var cameraHeight: Int = 1280

    protected var toggleClick = false
    private var lensFacing: LensFacing = LensFacing.BACK

    //>>> Image解码器相关变量 <<<
    private val threadExecutorDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * The SupervisorJob keeps one failed decode from cancelling the other coroutines in the scope.
     */
    private val handleDecodeScope = CoroutineScope(SupervisorJob() + threadExecutorDispatcher)

    @Volatile
    private var lastScanSuccessTimestamp = Long.MIN_VALUE
    internal val imageReaderDecoder: ImageReaderBarcodeDecoder by lazy {
        ImageReaderBarcodeDecoder.createDecoder()
    }
    private val mCameraManager: CameraManager by lazy {
        getSystemService(CAMERA_SERVICE) as CameraManager
    }
    private val mBeepManager: BeepManager by lazy {
        BeepManager(this)
    }

    //>>> 解码过程中共享的变量 <<<
    @Volatile
    internal var continueScanning: AtomicBoolean = AtomicBoolean(false)

    /**
     * Allows at most one decode at a time; it stays held for one second after each decode.
     */
    @Volatile
    internal var proceedDecode: AtomicBoolean = AtomicBoolean(false)
    /**
     * Carries the decoded text, or an empty string when a frame held no code; it is posted from
     * the decode coroutine.
     */
    internal val mScanResultCode = MutableLiveData<String>()
    /**
     * Holds the last accepted code so that repeats can be dropped; it is cleared to an empty
     * string once the validity window has passed.
     */
    private val mLastScanCodeResult = AtomicReference<String>()

    override val immersionBarStyle: Int get() {
        return ImmersionBarStyle.FullScreenTransparent
    }

    /**
     * 扫描线动画
     */
    private val mScannerAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.anim.anim_scanner).apply {
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    mIvScanner?.alpha = 1F
                }

                override fun onAnimationEnd(animation: Animation?) {
                    mIvScanner?.alpha = 0F
                    animation?.reset()
                    animation?.start()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //设置扫描样式
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen)
        super.onCreate(savedInstanceState)
    }

    /**
     * 开始动画
     */
    override fun onStart() {
        super.onStart()
        // onStart runs before onResume, so the recorder is usually still null here; in that case
        // setupCameraRecorder starts the animation itself.
        if (cameraRecorder != null) {
            startScannerAnimation()
        }
    }

    /**
     *停止动画
     */
    override fun onStop() {
        super.onStop()
        stopScannerAnimation()
        // The recorder is released on stop and set to null, so the next onResume builds a new one.
        releaseCamera()
    }

    /**
     * 设置or重新设置相机
     * 继续扫码
     * */
    override fun onResume() {
        super.onResume()
        // Returns early if the permission is missing; on first launch the permission callback in
        // initView calls setupCamera instead.
        setupCamera()
    }

    /**
     * 关闭提示音
     * */
    override fun onDestroy() {
        mBeepManager.close()
        super.onDestroy()
    }

    /**
     * 暂停扫码
     * */
    override fun onPause() {
        super.onPause()
        pauseScan()
    }

    @CallSuper
    override fun initView() {
        super.initView()
        mViewGroupContainer = findViewById(R.id.vg_camera_preview)
        mIvScanner = findViewById(R.id.iv_scanner)
        // On a grant, the camera size is measured before setupCamera so the view and reader use
        // it; on a denial a toast is shown and the page closes.
        getPermissionHelper()
            .setFuncName(moduleName)
            .requestCamera()
            .subscribe {
                if (it) {
                    getBestCameraSize()
                    setupCamera()
                } else {
                    showToast("未获得相机权限，请打开后重试")
                    finish()
                }
            }.addDisposable()
    }

    /**
     * Compares the prefixes case-insensitively and returns the dispatcher's result; any other code
     * returns false and goes to onScanResult.
     */
    private fun checkScheme(code: String): Boolean {
        if (code.lowercase().startsWith("fubei://")
            || code.lowercase().startsWith("hk-nova://")
        ) {
            return SchemeDispatcher.getInstance().onNewScheme(this@NovaSdkBaseScanActivity, code)
        }
        return false
    }

    @CallSuper
    override fun initObserver() {
        mScanResultCode.observe(this) {
            if (isDebuggable()) {
                if (it.isNotEmpty()) {
                    FsLogUtil.info(LogTag, "ScanResult:$it")
                }
            }
            // getAndSet runs only for non-empty codes and records the new code in the same step.
            // Example: "A" arrives after "" and is accepted; a second "A" falls into the else
            // branch. Once ScanResultValidMillis has passed since acceptance, the reset lets "A"
            // be accepted again.
            if (it.isNotEmpty() && it != mLastScanCodeResult.getAndSet(it)) {
                lastScanSuccessTimestamp = System.currentTimeMillis()
                // A beep or vibration failure is ignored, so the result is still delivered.
                kotlin.runCatching { mBeepManager.playBeepSoundAndVibrate() }
                if (!checkScheme(it)) onScanResult(it)
            } else {
                val currentTick = System.currentTimeMillis()
                if (currentTick - lastScanSuccessTimestamp >= NovaSdkConstants.Config.ScanResultValidMillis) {
                    mLastScanCodeResult.set("")
                    lastScanSuccessTimestamp = currentTick
                }
            }
        }
    }

    /**
     * Called on the main thread with a non-empty, non-repeated code that no scheme handler
     * consumed.
     */
    abstract fun onScanResult(code: String)

    /**
     * 获取最佳相机分辨率
     */
    private fun getBestCameraSize() {
        val outputSize = CameraUtil.getBestCameraSize(this)
        FsLogUtil.info(LogTag, "BEST CAMERA RESOLUTION: ${outputSize.width} x ${outputSize.height}")
        cameraWidth = outputSize.width
        cameraHeight = outputSize.height
    }

    /**
     * 设置相机
     */
    private fun setupCamera() {
        if (!getPermissionHelper().checkPermissionsIsGranted2(moduleName, Manifest.permission.CAMERA)) return
        if (cameraRecorder == null) {
            setupCameraView()
            setupCameraRecorder()
        }
        continueScan()
    }

    /**
     * 设置相机View和ImageReader
     */
    private fun setupCameraView() {
        FsLogUtil.info(LogTag, "setupCameraView $cameraWidth x $cameraHeight")
        // On the UI thread the block runs at once, so mCameraGlView and mImageReader are set
        // before setupCameraRecorder reads them.
        runOnUiThread {
            mViewGroupContainer?.run {
                removeAllViews()
                mCameraGlView = CameraGLView(application).apply {
                    setTouchListener(object :
                        CameraGLView.TouchListener {
                        override fun onTouch(event: MotionEvent?, width: Int, height: Int) {
                            event?.run {
                                // A touch on the preview is forwarded as a manual focus point in
                                // view coordinates.
                                cameraRecorder?.changeManualFocusPoint(x, y, width, height)
                            }
                        }
                    })
                    addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }
                FsLogUtil.debug(LogTag, "cameraWidth: $cameraWidth cameraHeight: $cameraHeight")
                mImageReader =
                    ImageReader.newInstance(cameraHeight, cameraWidth, ImageFormat.YUV_420_888, 3)
                mImageReader?.setOnImageAvailableListener({ reader ->
                    // 解码扫码图片
                    handleDecodeScope.launch(Dispatchers.IO) {
                        // compareAndSet lets only one coroutine decode. Every other frame is
                        // acquired and closed so that the 3-image buffer does not fill and stall
                        // the reader.
                        if (continueScanning.get() && proceedDecode.compareAndSet(false, true)) {
                            val code = imageReaderDecoder.analysisImageReader(reader).orEmpty()
                            mScanResultCode.postValue(code)
                            // Holding proceedDecode during this delay limits decoding to about one
                            // frame per second.
                            delay(1000L)
                            proceedDecode.set(false)
                        } else {
                            // runCatching absorbs failures, such as the reader having already been
                            // closed.
                            kotlin.runCatching { reader.acquireLatestImage()?.close() }
                        }
                    }
                }, null)
            }
        }
    }

    /**
     * 设置相机监听并启动动画
     */
    private fun setupCameraRecorder() {
        // Frames go to both the GL view and the ImageReader through subSurface, using a preview
        // template with continuous autofocus.
        cameraRecorder =
            CameraRecorderBuilder(this, mCameraGlView)
                .cameraRecordListener(cameraRecordListener)
                .cameraSize(cameraWidth, cameraHeight)
                .lensFacing(lensFacing)
                .subSurface(mImageReader?.surface)
                .cameraTemplateType(CameraDevice.TEMPLATE_PREVIEW)
                .cameraAFMode(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                .build()
        startScannerAnimation()
    }

    /**
     * 相机摄像监听
     */
    private val cameraRecordListener: CameraRecordListener = object : CameraRecordListener {
        override fun onGetFlashSupport(flashSupport: Boolean) {}
        override fun onRecordStart() {}
        override fun onRecordComplete() {}
        // Any camera error shows a dialog, and confirming it closes the page.
        override fun onError(exception: Exception) {
            showAlertDialogFragment(
                this@NovaSdkBaseScanActivity,
                DialogBuilder
                    .newBuilder(this@NovaSdkBaseScanActivity)
                    .apply {
                        dialogMessage1stLine = "相机错误，请稍后重试"
                        dialogConfirmText = "确定"
                        btnClickListener = object : OnDialogBtnClickListener {
                            override fun onClickButton(view: View, name: String) {
                                if (view.isConfirmButton()) {
                                    this@NovaSdkBaseScanActivity.finish()
                                }
                            }
                        }
                    })
        }

        override fun onCameraThreadFinish() {}
    }

    /**
     * 释放相机资源
     */
    private fun releaseCamera() {
        // Pauses the GL view, stops and releases the recorder, then detaches the view and closes
        // the reader. Each reference is set to null so that setupCamera rebuilds everything.
        mCameraGlView?.onPause()
        cameraRecorder?.run {
            stop()
            release()
            cameraRecorder = null
        }
        mCameraGlView?.run {
            mViewGroupContainer?.removeView(this)
            mCameraGlView = null
        }
        mImageReader?.run {
            close()
            mImageReader = null
        }
    }

    private fun startScannerAnimation() {
        mIvScanner?.startAnimation(mScannerAnimation)
    }

    private fun stopScannerAnimation() {
        mIvScanner?.animation?.cancel()
    }
}
