/*
 * Opens calendar pages in Flutter from message links. Each goto method takes an id from the link's
 * query string and queries the calendar repository with it. Only on success does it route to the
 * Flutter page, and the reply itself is never read, so the request acts as a gate. A failure
 * prints its stack trace and, for an ApiException with a message, shows that message as a toast.
 * Each subscription is added to the caller's mDisposable, so context must be a BaseActivity.
 */
package com.netease.nim.demo.session

import android.content.Context
import android.net.Uri
import android.util.Log

import com.ixtavan.tata.common.flutter.FlutterManager
import com.ixtavan.tata.common.flutter.FlutterRoute
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.showTextToastLxCenter
import com.ixtavan.tata.message.data.repo.CalendarScheduleRepository
import com.ixtavan.tata.message.data.repo.ICalendarScheduleRepository
import com.ixtavan.tata.message.data.vo.GetCalendarDetailByIdRequest
import com.ixtavan.tata.message.data.vo.QueryMinutesRequest
import com.ixtavan.tata.message.data.vo.QueryScheduleDetailRequest

object CalendarScheduleHelper {
    private const val TAG = "CalendarScheduleHelper"
    /**
     * Values for fromType; only FROM_TYPE_SHARE_MSG changes the built link, by adding canJoin=1.
     */
    const val FROM_TYPE_SYSTEM_CARD_MSG = "systemCardMsg"
    const val FROM_TYPE_SHARE_MSG = "shareMsg"
    private const val scheduleDetailUri = "flutter://calendar/scheduleDetail"
    private const val scheduleMinutesUri = "flutter://calendar/minutes?source=1&scheduleId="
    private val repository: ICalendarScheduleRepository = CalendarScheduleRepository.instance

    @JvmStatic
    fun gotoScheduleDetailByUrl(context: Context, url: String, fromType: String) {
        Log.d(TAG, "gotoScheduleDetailByUrl() called with: url = $url")
        val parse = Uri.parse(url)
        val scheduleId = parse.getQueryParameter("scheduleId")
        // A link without scheduleId does nothing beyond the log line: no request and no
        // navigation.
        if (scheduleId != null) {
            gotoScheduleDetailById(context, scheduleId, fromType)
        }
    }

    @JvmStatic
    fun gotoScheduleDetailById(context: Context, scheduleId: String, fromType: String) {
        Log.d(TAG, "gotoScheduleDetailById() called with: context = $context, scheduleId = $scheduleId, fromType = $fromType")
        repository.queryScheduleDetail(QueryScheduleDetailRequest(scheduleId))
                .ioToMain()
                .subscribe({
                    val uriBuilder = Uri.parse(scheduleDetailUri).buildUpon()
                    uriBuilder.appendQueryParameter("scheduleId", scheduleId)
                    uriBuilder.appendQueryParameter("fromType", fromType)
                    if (fromType == FROM_TYPE_SHARE_MSG) uriBuilder.appendQueryParameter("canJoin", "1")
                    val uri = uriBuilder.toString()
                    FlutterManager.gotoFlutterPage(context, uri)

                }, {
                    (it as? ApiException)?.let { error ->
                        error.msg?.let { msg ->
                            showTextToastLxCenter(msg)
                        }
                    }
                    // Runs for every error; only an ApiException with a non-null msg also gets a
                    // toast.
                    it.printStackTrace()
                })
                .addTo((context as BaseActivity).mDisposable)
    }

    @JvmStatic
    fun gotoMinutes(context: Context, url: String) {
        Log.d(TAG, "gotoMinutes() called with: url = $url")
        val parse = Uri.parse(url)
        val scheduleId = parse.getQueryParameter("scheduleId")
        if (scheduleId != null) {
            repository.queryMinutes(QueryMinutesRequest(scheduleId))
                    .ioToMain()
                    .subscribe({
                        FlutterManager.gotoFlutterPage(context, scheduleMinutesUri + scheduleId)
                    }, {
                        (it as? ApiException)?.let { error ->
                            error.msg?.let { msg ->
                                showTextToastLxCenter(msg)
                            }
                        }
                        it.printStackTrace()
                    })
                    .addTo((context as BaseActivity).mDisposable)
        }
    }

    @JvmStatic
    fun gotoCalendarHome(context: Context, url: String) {
        Log.d(TAG, "gotoCalendarHome() called with: url = $url")
        val parse = Uri.parse(url)
        val calendarId = parse.getQueryParameter("infoId")
        // infoId goes through toInt, so it must be a decimal integer; otherwise
        // NumberFormatException is thrown before any request is made.
        if (calendarId != null) {
            repository.getCalendarDetailById(GetCalendarDetailByIdRequest(calendarId.toInt()))
                    .ioToMain()
                    .subscribe({
                        // The calendar id is used only for the check; the home URL from
                        // FlutterRoute does not carry it.
                        FlutterManager.gotoFlutterPage(context, FlutterRoute.geCalendarHomeUrl())
                    }, {
                        (it as? ApiException)?.let { error ->
                            error.msg?.let { msg ->
                                showTextToastLxCenter(msg)
                            }
                        }
                        it.printStackTrace()
                    })
                    .addTo((context as BaseActivity).mDisposable)
        }
    }
}
