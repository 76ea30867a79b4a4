package com.ixtavan.tata.library.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * Short haptic pulses: a tick for a touch, a pulse for an action, a double pulse for a flower.
 */
class VibratorUtil {
    companion object {
        @JvmStatic
        fun shortVibrator(context: Context) = vibrate(context, longArrayOf(0, 20))

        @JvmStatic
        fun vibrate(context: Context) = vibrate(context, longArrayOf(0, 50))

        @JvmStatic
        fun vibrateForFlower(context: Context) = vibrate(context, longArrayOf(0, 40, 60, 40))

        private fun vibrate(context: Context, pattern: LongArray) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
            if (!vibrator.hasVibrator()) return
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
        }
    }
}
