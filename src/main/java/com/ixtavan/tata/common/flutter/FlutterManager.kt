/*
 * Forwards each call to one IFlutterProvider implementation that ARouter looks up by the path
 * /flutter/provider, so callers can reach Flutter screens and actions without depending on that
 * module directly. Fragment factories return whatever the provider builds, and the other methods
 * pass their arguments through unchanged. The @JvmStatic members let Java callers write
 * FlutterManager.method() without INSTANCE.
 */
package com.ixtavan.tata.common.flutter

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.launcher.ARouter

import kotlin.jvm.JvmStatic

object FlutterManager {

    /**
     * Resolved once, when the object is first used. A null result from navigation() makes the
     * non-null cast throw, so every later call depends on this lookup.
     */
    val provider: IFlutterProvider = ARouter.getInstance().build("/flutter/provider").navigation() as IFlutterProvider

    fun createTodoFragment(): Fragment {
        return provider.createTodoFragment()
    }

    @JvmStatic
    fun createTrtcMeetingFragment(): Fragment {
        return provider.createTrtcMeetingFragment()
    }

    @JvmStatic
    fun createTodoFromInputPanel(context: Activity, requestCode: Int) {
        provider.createTodoFromInputPanel(context, requestCode)
    }

    /**
     * 从消息转待办
     */
    @JvmStatic
    fun createTodoFromMessage(context: Context, todoTopic: String, fromJson: String) {
        provider.createTodoFromMessage(context, todoTopic, fromJson)
    }

    @JvmStatic
    fun createSchedule(context: Context, subject: String, participantsJson: String) {
        provider.createSchedule(context, subject, participantsJson)
    }

    @JvmStatic
    fun createCalendarFragment(): Fragment {
        return provider.createCalendarFragment()
    }

    @JvmStatic
    fun gotoFlutterPage(context: Context, route: String) {
        provider.gotoFlutterPage(context, route)
    }

    @JvmStatic
    fun initMomentsPublishPage(context: Context) {
        provider.initMomentsPublishPage(context)
    }

    @JvmStatic
    fun gotoMomentsPublishPage(context: Context, arguments: String) {
        provider.gotoMomentsPublishPage(context, arguments)
    }
}
