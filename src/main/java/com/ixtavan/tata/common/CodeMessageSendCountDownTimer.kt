/*
 * Wraps CountDownTimer to pass each tick and the finish on to an optional listener while tracking
 * whether a countdown is running. The running flag changes only while a listener is set: it
 * becomes true from the first tick and false on finish.
 */
package com.ixtavan.tata.common

import android.os.CountDownTimer

import com.ixtavan.tata.library.utils.Blog

class CodeMessageSendCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    var isDownTimeRunning = false
        private set

    var downTimeListener: OnDownTimeListener? = null

    interface OnDownTimeListener {
        fun onFinish()
        fun onTick(millisUntilFinished: Long)
    }

    init {
        Blog.d("millisInFuture:$millisInFuture")
        Blog.d("countDownInterval:$countDownInterval")
    }

    override fun onFinish() {
        if (downTimeListener != null) {
            downTimeListener!!.onFinish()
            isDownTimeRunning = false
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        if (downTimeListener != null) {
            isDownTimeRunning = true
            downTimeListener!!.onTick(millisUntilFinished)
        }
    }
}
