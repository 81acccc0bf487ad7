// Plain stand-in for the CameraRecorder camera device library (no registry here serves it): there is
// no camera here, so the recorder opens nothing and sends no frames; it only lets the scan screen run.
package com.daasuu.camerarecorder

import android.app.Activity
import android.opengl.GLSurfaceView
import android.view.Surface

enum class LensFacing { BACK }

interface CameraRecordListener {
    fun onGetFlashSupport(flashSupport: Boolean)
    fun onRecordComplete()
    fun onRecordStart()
    fun onError(exception: Exception)
    fun onCameraThreadFinish()
}

class CameraRecorder internal constructor() {
    fun changeManualFocusPoint(eventX: Float, eventY: Float, viewWidth: Int, viewHeight: Int) {}

    fun stop() {}

    fun release() {}
}

class CameraRecorderBuilder(activity: Activity, glSurfaceView: GLSurfaceView?) {
    fun cameraRecordListener(listener: CameraRecordListener) = this
    fun cameraSize(width: Int, height: Int) = this
    fun lensFacing(lensFacing: LensFacing) = this
    fun subSurface(surface: Surface?) = this
    fun cameraTemplateType(templateType: Int) = this
    fun cameraAFMode(afMode: Int) = this
    /**
     * Every setting is ignored and build() opens no camera, so no listener call ever comes, unlike
     * the library's recorder, which runs the camera.
     */
    fun build() = CameraRecorder()
}
