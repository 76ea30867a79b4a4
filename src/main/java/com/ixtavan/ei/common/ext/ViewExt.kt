/*
 * Adds click helpers to Views: a press-scale animation, and click wrappers that report to Tracker,
 * drop fast repeat clicks and play the ClickSoundPool sound. It also adds a sound-only
 * accessibility hook and a Lottie start for when system animations are off. All wrappers share one
 * double-click state in two file-level fields, so a click on any view updates it for every other.
 */
package com.ixtavan.ei.common.ext

import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent

import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.ClickSoundPool
import com.ixtavan.ei.common.utils.XLog
import com.bytedance.applog.tracker.Tracker

import kotlin.math.abs

private var mLastClickTime = 0L
private var mLastClickViewId = 0

fun View.addClickScale(scale: Float = 1.1f, duration: Long = 150) {
    // Scale up on press, back to normal on release or cancel
    setOnTouchListener { view, motionEvent ->
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN ->
                view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL ->
                view.animate().scaleX(1f).scaleY(1f).setDuration(duration).start()
        }
        // Returns onTouchEvent's result so the view still handles the touch and its click listener
        // still fires; the animation only runs alongside.
        return@setOnTouchListener onTouchEvent(motionEvent)
    }
}

fun View.setOnClickListenerWithEffect(listener: View.OnClickListener) {
    addClickScale()
    setOnClickListener {
        Tracker.onClick(it)
        // Tracker records every click, including those then dropped as too fast.
        if (it.isNotFastFastDoubleClick()) {
            listener.onClick(it)
            ClickSoundPool.getInstance().play()
        }
    }
}

inline fun View.setOnClickListenerWithEffect(crossinline listener: (view: View) -> Unit) {
    addClickScale()
    setOnClickListener {
        Tracker.onClick(it)
        if (it.isNotFastFastDoubleClick()) {
            listener(it)
            ClickSoundPool.getInstance().play()
        }
    }
}

/**
 * Same as the WithEffect variant but without the press-scale animation; the sound still plays.
 */
fun View.setOnClickListenerWithoutEffect(listener: View.OnClickListener) {
    setOnClickListener {
        Tracker.onClick(it)
        if (it.isNotFastFastDoubleClick()) {
            listener.onClick(it)
            ClickSoundPool.getInstance().play()
        }
    }
}

inline fun View.setOnClickListenerWithoutEffect(crossinline listener: (view: View) -> Unit) {
    setOnClickListener {
        Tracker.onClick(it)
        if (it.isNotFastFastDoubleClick()) {
            listener(it)
            ClickSoundPool.getInstance().play()
        } else {
            XLog.d("ViewExit", "false")
        }
    }
}

fun View.addClickEffect(){
    addClickScale()
    addClickSound()
}

fun View.addClickSound(){
    // Replaces any existing accessibility delegate. The sound plays on TYPE_VIEW_CLICKED, which
    // performClick sends.
    accessibilityDelegate = object :View.AccessibilityDelegate(){
        override fun sendAccessibilityEvent(host: View, eventType: Int) {
            super.sendAccessibilityEvent(host, eventType)
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED){
                ClickSoundPool.getInstance().play()
            }
            Log.d(
                "nim_message",
                "sendAccessibilityEvent() called with: host = [$host], eventType = [$eventType]"
            )
        }
    }
}

fun View.isNotFastFastDoubleClick(): Boolean {
    return !isFastDoubleClick(this, 500)
}

// A click counts as a double click when the same view is clicked again within the interval
fun isFastDoubleClick(v: View, intervalMillis: Long): Boolean {
    // Views without an id fall back to their identity hash so that id-less views can be told
    // apart.
    val viewId = if (v.id == View.NO_ID) System.identityHashCode(v) else v.id
    val time = System.currentTimeMillis()
    // Example with 500 ms: a click at 1000, then the same view at 1300, gives 300 < 500. That
    // returns true without updating, so the window stays anchored at 1000. A click at 1600 gives
    // 600 and is accepted.
    val timeInterval = abs(time - mLastClickTime)
    XLog.d("ViewExit",
        "viewId:${viewId} time:${time} timeInterval:${timeInterval} mLastClickTime:${mLastClickTime}"
    )
    return if (timeInterval < intervalMillis && viewId == mLastClickViewId) {
        true
    } else {
        mLastClickTime = time
        mLastClickViewId = viewId
        false
    }
}

fun LottieAnimationView.playAnimWithoutSystemScaleValue(v: LottieAnimationView?) {
    if (v == null) return
    val value = Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
    XLog.d("ViewExt", "value:$value")
    // LottieReflectUtils is applied only when the system animator duration scale is 0, meaning
    // animations are turned off.
    if (value == 0f) {
        LottieReflectUtils.modifySystemScaleValue(v)
    }
    v.playAnimation()
}
