/*
 * Plays call tones and vibration for audio/video calls, and stops them after a timeout, keyed by a
 * room id. A single shared MediaPlayHelper and the system vibrator produce the effects.
 * currentCallRingRoomId records which room is ringing, with 0 meaning none.
 * ringAndShakeWithTimeoutStop claims the room, starts the tone and vibration, then arms an Rx
 * timer whose completion stops that room's ring and reports onTimeOut. stopRingAndShake clears the
 * room, sound and vibration, and by default cancels the timer held in disposableTimer.
 */
package com.ixtavan.tata.common.utils

import android.content.Context
import android.media.AudioAttributes
import android.os.VibrationEffect
import android.os.Vibrator

import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.avcall.AVCallConstants
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

object AVUtils {
    private const val TAG = "AVUtils"

    /**
     * Total ring window in milliseconds (60 s) that getMaxRingTime counts down from.
     */
    const val TIME_OUT: Long = 60 * 1000

    private val mMediaPlayHelper = MediaPlayHelper()
    private var disposable: Disposable? = null
    /**
     * Room currently ringing; 0 means idle, so a room id of 0 cannot be told apart from no ring at
     * all.
     */
    private var currentCallRingRoomId = 0

    /**
     * Handle of the latest ring timeout, set in onSubscribe; each new timer overwrites it, so
     * closeTimerForCheckRingTimeOut can only cancel the most recent one.
     */
    var disposableTimer: Disposable? = null

    @JvmStatic
    fun ringAndShake(isInvitor: Boolean) {
        // The calling side hears a dialing tone without vibration, while the called side gets the
        // ringing tone plus a repeating vibration.
        if (isInvitor) {
            playDialing()
        } else {
            playRinging()
            shake(AppConfig.getApplication())
        }
    }

    @JvmStatic
    fun ringAndShakeWithTimeoutStop(
        roomId: Int,
        callingBellRingTime: Long,
        isInvitor: Boolean,
        timeOutStatus: TimeOutStatus? = null
    ) {
        Blog.d(TAG, "ring roomId：$roomId currentRoomId：$currentCallRingRoomId isInvitor:$isInvitor")
        // A repeat request for the room already ringing is ignored and starts no second timer; a
        // different room first silences the current sound, then takes over.
        if (currentCallRingRoomId != 0) {
            if (currentCallRingRoomId == roomId) {
                return
            }
            stopMusic()
        }
        currentCallRingRoomId = roomId

        ringAndShake(isInvitor)

        startTimerForCheckRingTimeOut(callingBellRingTime, timeOutStatus, roomId)
    }

    @JvmStatic
    fun stopRingAndShake(needCloseTimer: Boolean = true) {
        Blog.d(TAG, "stop currentRoomId：$currentCallRingRoomId")
        currentCallRingRoomId = 0
        stopMusic()
        stopShake(AppConfig.getApplication())

        if (needCloseTimer) {
            closeTimerForCheckRingTimeOut()
        }
    }

    @JvmStatic
    fun stopRingAndShake(roomId: Int, needCloseTimer: Boolean = true) {
        Blog.d(TAG, "stop currentRoomId：$currentCallRingRoomId roomId:$roomId needCloseTimer:$needCloseTimer")
        // Only the room that currently owns the ring may stop it, so a late stop or timeout for an
        // earlier room leaves a newer ring alone.
        if (currentCallRingRoomId != roomId) {
            return
        }
        stopRingAndShake(needCloseTimer)
    }

    private fun playRinging() {
        // Stopping first keeps at most one tone playing through the shared helper.
        stopMusic()
        mMediaPlayHelper.start(R.raw.phone_ringing, true)
    }

    private fun playDialing() {
        stopMusic()
        mMediaPlayHelper.start(R.raw.phone_dialing, true)
    }

    fun playHangupMusic() {
        stopMusic()
        mMediaPlayHelper.start(R.raw.phone_hungup, false)
    }

    private fun stopMusic() {
        mMediaPlayHelper.stop()
    }

    fun shake(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibrator.hasVibrator()) {
            // Cancelling first replaces any running pattern instead of layering a second one on
            // it.
            vibrator.cancel()
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()
            // Waveform: 0 ms off, then 1000 ms at amplitude 255, then 1000 ms off; repeat index 0
            // restarts from the beginning, so it buzzes one second in every two until stopShake
            // cancels it.
            val pattern = longArrayOf(0, 1000, 1000)
            val amplitudes = intArrayOf(0, 255, 0)
            val repeat = 0
            vibrator.vibrate(
                VibrationEffect.createWaveform(pattern, amplitudes, repeat),
                audioAttributes
            )
        } else {
            Blog.e(TAG, "This device hasn't Vibrator!")
        }
    }

    fun stopShake(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
    }

    fun remoteUserEnterShake() {
        val vibrator = AppConfig.getApplication().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (vibrator.hasVibrator()) {
            vibrator.cancel()
            val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()
            // A single 250 ms pulse at full strength; repeat -1 makes the waveform play once and
            // end by itself.
            val pattern = longArrayOf(0, 250)
            val amplitudes = intArrayOf(0, 255)
            val repeat = -1
            vibrator.vibrate(
                VibrationEffect.createWaveform(pattern, amplitudes, repeat),
                audioAttributes
            )
        } else {
            Blog.e("RTC_TAG", "This device hasn't Vibrator!")
        }
    }

    interface TimeOutStatus {
        fun onTimeOut(roomId: Int)
    }

    private fun startTimerForCheckRingTimeOut(
        callingBellRingTime: Long,
        timeOutStatus: TimeOutStatus?,
        roomId: Int
    ) {
        // Observable.timer emits one value after the delay and then completes, so onComplete is
        // the timeout path and onNext has nothing to do.
        Observable.timer(callingBellRingTime, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                override fun onNext(t: Long) {

                }

                override fun onSubscribe(d: Disposable) {
                    // Stored so that a stop before the timeout can dispose it, which keeps
                    // onComplete from running.
                    disposableTimer = d
                }

                override fun onError(e: Throwable) {
                    // Error and completion both end the ring for this room and notify; if another
                    // room has taken over, the stop does nothing but onTimeOut is still reported.
                    stopRingAndShake(roomId)
                    timeOutStatus?.onTimeOut(roomId)
                }

                override fun onComplete() {
                    stopRingAndShake(roomId)
                    timeOutStatus?.onTimeOut(roomId)
                }
            })

    }

    private fun closeTimerForCheckRingTimeOut() {
        disposableTimer?.let {
            // The field is cleared only when a live timer is disposed here.
            if (!it.isDisposed) {
                it.dispose()
                disposableTimer = null
            }
        }
    }

    fun stopLoopForCheckingAVSessionStatus() {
        disposable?.let {
            if (!it.isDisposed) {
                Blog.d(TAG, "dispose")
                it.dispose()
                disposable = null
            }
        }
    }

    fun getMaxRingTime(messageTime: Long): Long {
        // Example: a message sent 15 000 ms ago leaves 60 000 - 15 000 = 45 000 ms; a timestamp in
        // the future gives a negative difference and gets the full 60 000 ms.
        val diffTime = System.currentTimeMillis() - messageTime
        return if (diffTime >= 0) {
            TIME_OUT - diffTime
        } else {
            TIME_OUT
        }
    }

    fun convertSessionType(typeEnum: SessionTypeEnum): Int {
        // Team sessions map to the team constant; every other session type is treated as
        // point-to-point.
        return if (typeEnum == SessionTypeEnum.Team) {
            AVCallConstants.RTC_SESSION_TYPE_TEAM
        } else {
            AVCallConstants.RTC_SESSION_TYPE_P2P
        }
    }
}
