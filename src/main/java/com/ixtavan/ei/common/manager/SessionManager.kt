/*
 * Tracks whether the app is in the foreground by counting started activities in lifecycle
 * callbacks, which are registered by initialize. The activity that causes each transition is
 * pushed to one of two subjects. It also weakly keeps the most recently created activity.
 * initialize must run before any getter that touches application, because that property is
 * lateinit.
 */
package com.ixtavan.ei.common.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

class SessionManager : Application.ActivityLifecycleCallbacks {

    lateinit var application: Application

    /**
     * Points at the last activity created, not the one currently resumed. Being weak, it does not
     * keep that activity alive, so getTopActivity may return null.
     */
    private var activityWeakReference: WeakReference<Activity>? = null

    /**
     * PublishSubject replays nothing, so a subscriber only sees transitions that happen after it
     * subscribes, not the current state.
     */
    private val appInBackgroundSubject: PublishSubject<Activity> =
        PublishSubject.create()
    private val appInForegroundSubject: PublishSubject<Activity> =
        PublishSubject.create()

    companion object {
        @JvmStatic
        val instance: SessionManager by lazy { SessionManager() }
        private const val TAG = "SessionManager"
    }

    /**
     * Number of activities started and not yet stopped. Zero means the app is in the background.
     */
    private var startedCount = 0

    fun getTopActivity(): Activity? {
        return activityWeakReference?.get()
    }

    fun initialize(application: Application) {
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    private fun onBecameBackground(activity: Activity) {
        appInBackgroundSubject.onNext(activity)
    }

    private fun onBecameForeground(activity: Activity) {
        appInForegroundSubject.onNext(activity)
    }

    fun getAppInForegroundObservable(): Observable<Activity> {
        // hide stops callers from casting back to the subject and emitting events themselves.
        return appInForegroundSubject.hide()
    }

    fun getAppInBackgroundObservable(): Observable<Activity> {
        return appInBackgroundSubject.hide()
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d(TAG, "onActivityPaused() called with: activity = [$activity]")
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d(TAG, "onActivityResumed() called with: activity = [$activity]")
    }

    override fun onActivityStarted(activity: Activity) {
        Log.d(TAG, "onActivityStarted() called with: activity = [$activity]")
        // Post-increment tests the old value, so only the 0 to 1 step reports foreground. A second
        // activity starting at count 1 emits nothing.
        if (startedCount++ == 0) {
            onBecameForeground(activity)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.d(TAG, "onActivityDestroyed() called with: activity = [$activity]")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.d(TAG, "onActivitySaveInstanceState() called with: activity = [$activity], outState = [$outState]")
    }

    override fun onActivityStopped(activity: Activity) {
        Log.d(TAG, "onActivityStopped() called with: activity = [$activity]")

        // Pre-decrement reports background only on the 1 to 0 step. A new activity starts before
        // the old one stops, so moving between activities goes 1, 2, 1 and emits no event.
        if (--startedCount == 0) {
            onBecameBackground(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Overwritten on every create, so a recreated activity replaces the older reference.
        activityWeakReference = WeakReference(activity)
        Log.d(TAG, "onActivityCreated() called with: activity = [$activity], savedInstanceState = [$savedInstanceState]")
    }

}
