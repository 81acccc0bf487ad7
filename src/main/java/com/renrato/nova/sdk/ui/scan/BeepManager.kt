/*
 * Gives scan feedback as a short beep plus vibration, with each step wrapped in runCatching so
 * that a missing or failing device service is skipped instead of throwing. The tone generator is
 * created once and is null if its construction failed.
 */
package com.renrato.nova.sdk.ui.scan

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Vibrator

/**
 * 扫码成功时的提示音与振动
 */
class BeepManager(activity: Activity) {
    private val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    private var toneGenerator: ToneGenerator? = runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }.getOrNull()

    @Suppress("DEPRECATION")
    fun playBeepSoundAndVibrate() {
        // A device without a speaker or a vibrator simply skips that part.
        runCatching { toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP, 150) }
        runCatching { if (vibrator?.hasVibrator() == true) vibrator.vibrate(200L) }
    }

    fun close() {
        toneGenerator?.release()
        // Nulled after release, so later beeps skip the tone while vibration still works.
        toneGenerator = null
    }
}
