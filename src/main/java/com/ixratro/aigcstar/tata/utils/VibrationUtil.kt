/*
 * Wraps the system Vibrator for one-shot and waveform vibration and for cancelling. Each call
 * looks up the vibrator again from the given context. VibrationEffect needs API 26 or later.
 */
package com.ixratro.aigcstar.tata.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

object VibrationUtil {
    private fun getVibrator(context: Context): Vibrator {
        return context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    fun vibrate(context: Context, duration: Int) {
        val vibrator = getVibrator(context)
        // duration is in milliseconds, at the device's default amplitude.
        vibrator.vibrate(VibrationEffect.createOneShot(duration.toLong(), VibrationEffect.DEFAULT_AMPLITUDE))
    }

    /**
     * pattern alternates off and on times in milliseconds, starting with a wait; repeat is the
     * index to loop from. For example, [0,200,100,200] with -1 buzzes for 200 ms, pauses 100 ms,
     * buzzes 200 ms, then stops.
     */
    fun vibratePattern(context: Context, pattern: LongArray, repeat: Int) {
        val vibrator = getVibrator(context)
        // -1 表示不重复
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat))
    }

    fun cancelVibration(context: Context) {
        getVibrator(context).cancel()
    }
}
