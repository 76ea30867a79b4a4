/*
 * Contract that FlutterManager looks up through ARouter and delegates to. Extending IProvider lets
 * ARouter create the implementation by path. Its methods either build Fragments for embedding or
 * open Flutter pages from a Context, and they pass structured data as JSON strings.
 */
package com.ixtavan.tata.common.flutter

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.template.IProvider

interface IFlutterProvider : IProvider {

    fun createTodoFragment(): Fragment

    fun createTrtcMeetingFragment(): Fragment

    fun createTodoFromInputPanel(context: Activity, requestCode: Int)

    /**
     * 从消息转待办
     */
    fun createTodoFromMessage(context: Context, todoTopic: String, fromJson: String)

    fun createSchedule(context: Context, subject: String, participantsJson: String)

    fun createCalendarFragment(): Fragment

    fun gotoFlutterPage(context: Context, route: String)

    fun initMomentsPublishPage(context: Context)

    fun gotoMomentsPublishPage(context: Context, arguments: String)
}
