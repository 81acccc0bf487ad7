/*
 * Picks a camera output size for the device's screen. The default is the size recorded by
 * NovaSdkInitializer, or the real display metrics when an Activity is given. The code then scans
 * the JPEG output sizes of every camera and keeps the one whose pixel count is closest to the
 * screen's. Any failure falls back to the screen size.
 */
package com.renrato.nova.sdk.utils

import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.DisplayMetrics
import android.util.Size
import android.view.WindowManager
import androidx.core.util.component1
import androidx.core.util.component2
import com.fshows.android.stark.utils.FsLogUtil
import com.renrato.nova.sdk.NovaSdkInitializer
import com.renrato.nova.sdk.ext.isDebuggable
import kotlin.math.abs

object CameraUtil {

    private const val LogTag = "NovaSdk-CameraUtil"

    /**
     * getRealMetrics counts the full display, including system bars.
     */
    private fun getScreenSize(windowManager: WindowManager): DisplayMetrics {
        val screenSize = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(screenSize)
        return screenSize
    }

    fun getBestCameraSize(context: Context): Size {
        var defaultSize = Size(NovaSdkInitializer.screenWidth, NovaSdkInitializer.screenHeight)
        (context as? Activity)?.run {
            getScreenSize(windowManager).run {
                defaultSize = Size(widthPixels, heightPixels)
            }
        }
        return runCatching {
            val (w, h) = defaultSize
            // The products are computed as Long, so large resolutions cannot overflow Int when
            // areas are compared.
            val area = w.toLong() * h
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            var size: Size? = null
            for (cid in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cid)
                val configs = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                // A camera without a stream configuration map throws here. The whole search then
                // ends in the getOrElse fallback.
                configs!!.getOutputSizes(ImageFormat.JPEG).forEach { candidate ->
                    if (size == null) {
                        size = candidate
                    } else {
                        if (isDebuggable()) FsLogUtil.error(
                            LogTag,
                            "DETECTED CAMERA SIZE: ${candidate.height}x${candidate.width}"
                        )
                        val (cw, ch) = candidate
                        val (sw, sh) = size!!
                        // 屏幕分辨率: ScreenSize，支持分辨率: CANDIDATE，已经选择分辨率: SIZE
                        // |CANDIDATE - SCREEN| < |SIZE - SCREEN| <=> SIZE = CANDIDATE
                        // 选择像素数最接近屏幕的分辨率
                        if (abs(cw.toLong() * ch - area) < abs(sw.toLong() * sh - area)) {
                            size = candidate
                        }
                    }
                }
            }
            size
        }.getOrElse {
            FsLogUtil.error(LogTag, "CameraUtil.getBestCameraSize>> $it")
            null
        } ?: defaultSize
    }

}
