/*
 * Tracks the app's activities through one Application.ActivityLifecycleCallbacks registration:
 * created activities go onto a stack of weak references and a list of class names, and destroyed
 * ones are removed. Start and stop counts give foreground state and fire AppActiveChangeListener
 * callbacks on the 0-to-1 and 1-to-0 transitions. Resumes update the top activity, bump a counter
 * for the single weakly held ResumeForegroundListener, and fire TaskChangeListener callbacks when
 * the task id changes. registerActivityLifecycle must be called before the stack and foreground
 * queries mean anything, and the shared instance is reached through the companion object.
 */
package com.ixtavan.tata.library.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.ixtavan.tata.library.config.AppConfig
import java.lang.ref.WeakReference
import java.util.Stack
import kotlin.jvm.JvmStatic

class ActivityUtils private constructor() {

    private val TAG: String = "ActivityUtils"
    /**
     * Not assigned in this class; moveMainTaskToFront uses whatever value callers set, 0 by
     * default.
     */
    var mainTaskId = 0
    /**
     * Weak references keep the stack from holding activities alive, but an entry whose referent
     * was collected still takes a slot until it is removed.
     */
    private val stack = Stack<WeakReference<Activity>>()
    /**
     * Returns the live stack, not a copy, so changes made by callers alter the tracking.
     */
    val activityStack: Stack<WeakReference<Activity>>
        get() = stack
    private var sTopActivity: WeakReference<Activity>? = null
    private var sForegroundCount = 0
    private var resumeForegroundCount = 0
    private var resumeForegroundListener: WeakReference<ResumeForegroundListener>? = null
    /**
     * Starts at 0, so the first resumed activity with a nonzero taskId triggers onTaskChanged.
     */
    private var taskId = 0
    /**
     * Kept in creation order; duplicates appear when several instances of one class exist, and
     * remove drops only the first match.
     */
    var activities: MutableList<String> = mutableListOf()
    private val activeChangeListeners: MutableList<AppActiveChangeListener> =
        mutableListOf()
    private val taskChangeListeners: MutableList<TaskChangeListener> =
        mutableListOf()

    fun isAppOnForeground(): Boolean {
        Blog.v(TAG, "sForegroundCount:$sForegroundCount")
        return sForegroundCount > 0
    }


    fun add(activity: Activity?) {
        if (activity != null) {
            stack.add(WeakReference(activity))
        }
    }

    fun activityExists(activity: String):Boolean{
        return if(stack.isEmpty()){
            false
        }else {
            // Compares simple class names, while popUtil compares fully qualified names.
            stack.any { it.get()?.javaClass?.simpleName == activity }
        }
    }

    fun removeAndFinish(activity: Activity, finish: Boolean) {
        for (objectWeakReference in stack) {
            if (objectWeakReference.get() == activity) {
                if (finish) {
                    objectWeakReference.get()?.finish()
                }
                // Breaking right after the removal keeps the for-each loop from going on over a
                // modified stack, which would throw ConcurrentModificationException.
                stack.remove(objectWeakReference)
                break
            }
        }
    }

    //销毁所有，或者清楚所有，但是不finish
    fun removeAndFinishAll(finish: Boolean) {
        // Walks from the top down by index, so removing the current entry does not shift the
        // entries still to visit.
        for (i in stack.size - 1 downTo 0) {
            val objectWeakReference = stack[i]
            if (finish) {
                objectWeakReference.get()?.finish()
            }
            stack.remove(objectWeakReference)
        }
    }

    /**
     * Finishes and removes entries from the top until an activity whose fully qualified class name
     * equals the argument is found, and keeps that one and all below it; if none matches, the
     * whole stack is cleared. With a stack A, B, C and A's name, C and then B are finished.
     */
    fun popUtil(activity: String) {
        for (i in stack.size - 1 downTo 0) {
            val objectWeakReference = stack[i]
            if (objectWeakReference.get()?.javaClass?.name == activity) {
                break
            }

            // A collected referent is skipped for finish, but its entry is still removed.
            objectWeakReference.get()?.finish()
            stack.remove(objectWeakReference)
        }
    }

    fun getTopActivity(): Activity? {
        return sTopActivity?.get()
    }

    interface ResumeForegroundListener {
        fun onResumeForeground(isResume: Boolean)
    }

    fun registerActiveChangeListener(listener: AppActiveChangeListener) {
        activeChangeListeners.add(listener)
    }


    fun setResumeForegroundListener(listener: ResumeForegroundListener) {
        resumeForegroundListener = WeakReference(listener)
    }

    fun unregisterActiveChangeListener(listener: AppActiveChangeListener) {
        activeChangeListeners.remove(listener)
    }

    fun registerTaskChangeListener(listener: TaskChangeListener) {
        taskChangeListeners.add(listener)
    }

    fun unregisterTaskChangeListener(listener: TaskChangeListener) {
        taskChangeListeners.remove(listener)
    }

    fun registerActivityLifecycle(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Blog.d(TAG, "onCreated: " + activity.componentName.className)
                CrashReport.putUserData(application, "currentActivity", activity.componentName.className)
                add(activity)
                activities.add(activity.javaClass.name)
            }

            override fun onActivityStarted(activity: Activity) {
                Blog.d(TAG, "onStart: " + activity.componentName.className)
                // Listeners fire only on the 0-to-1 transition, before the increment; iterating a
                // toList copy lets a listener unregister itself during the callback.
                if (sForegroundCount == 0) {
                    for (r in activeChangeListeners.toList()) {
                        r.onActiveChanged(true)
                    }
                }
                sForegroundCount++
            }

            override fun onActivityStopped(activity: Activity) {
                Blog.d(TAG, "onStop: " + activity.componentName.className)
                --sForegroundCount
                // onActivityResumed increments this counter, and it is decremented here on stop,
                // not on pause.
                --resumeForegroundCount
                if (sForegroundCount == 0) {
                    for (r in activeChangeListeners.toList()) {
                        r.onActiveChanged(false)
                    }
                    resumeForegroundListener?.get()?.onResumeForeground(false)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                Blog.d(
                    TAG,
                    "onResume: " + activity.componentName.className + "," + activity.taskId + "," + taskId)
                sTopActivity = WeakReference(activity)
                ++resumeForegroundCount

                if (resumeForegroundCount > 0) {
                    resumeForegroundListener?.get()?.onResumeForeground(true)
                }
                // Listeners are told only when the resumed activity's task differs from the last
                // one seen.
                if (activity.taskId != taskId) {
                    taskId = activity.taskId
                    for (r in taskChangeListeners.toList()) {
                        r.onTaskChanged(taskId)
                    }
                }
            }


            override fun onActivityPaused(activity: Activity) {
                Blog.d(TAG, "onPause: " + activity.componentName.className)
                CrashReport.putUserData(application, "pausedActivity", activity.componentName.className)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                Blog.d(TAG, "onSaveInstanceState: " + activity.componentName.className)
            }

            override fun onActivityDestroyed(activity: Activity) {
                Blog.d(TAG, "onDestroy: " + activity.componentName.className)
                // finish is false because the activity is already being destroyed, so only its
                // stack entry is dropped.
                removeAndFinish(activity, false)
                // While other entries remain, sTopActivity can still point at this destroyed
                // activity until the next resume replaces it.
                if (stack.isEmpty()) {
                    sTopActivity = null
                }
                activities.remove(activity.javaClass.name)
            }

        })
    }

    fun moveMainTaskToFront() {
        val am: ActivityManager =
            AppConfig.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // ActivityManager.moveTaskToFront needs the REORDER_TASKS permission.
        am.moveTaskToFront(instance.mainTaskId, 0)
    }

    fun isTopActivityFinishing(): Boolean {
        // False when no top activity is held or its referent has been collected.
        return getTopActivity()?.isFinishing ?: false
    }

    companion object {
        /**
         * Without this, Java would see both this getter and the explicit getInstance below as
         * getInstance(), a signature clash.
         */
        @get:JvmName("instance")
        val instance: ActivityUtils = ActivityUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
