// Stand-in for the Flutter host's provider at "/flutter/provider" (IFlutterProvider): Flutter's engine and its pages
// (to-do, calendar, schedule, meetings, moments) are not part of this project. Every call opens nothing and says
// Flutter is not here; a page asked for as a fragment comes back empty.
package com.ixtavan.tata.flutter

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.tata.common.flutter.IFlutterProvider

@Route(path = "/flutter/provider")
class FlutterProvider : IFlutterProvider {
    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
    }

    private fun absent(what: String) {
        Log.w("FlutterProvider", "$what: Flutter is not here")
        Toast.makeText(context, "Flutter is not here", Toast.LENGTH_SHORT).show()
    }

    private fun emptyPage(what: String): Fragment {
        absent(what)
        return Fragment()
    }

    override fun createTodoFragment() = emptyPage("to-do")

    override fun createTrtcMeetingFragment() = emptyPage("meetings")

    override fun createTodoFromInputPanel(context: Activity, requestCode: Int) = absent("new to-do")

    override fun createTodoFromMessage(context: Context, todoTopic: String, fromJson: String) = absent("to-do from a message")

    override fun createSchedule(context: Context, subject: String, participantsJson: String) = absent("new schedule")

    override fun createCalendarFragment() = emptyPage("calendar")

    override fun gotoFlutterPage(context: Context, route: String) = absent(route)

    override fun initMomentsPublishPage(context: Context) = absent("moments")

    override fun gotoMomentsPublishPage(context: Context, arguments: String) = absent("moments publish")
}
