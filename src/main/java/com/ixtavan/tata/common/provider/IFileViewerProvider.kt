/*
 * Service interface for previewing files, single or multiple pictures and videos, and for playing
 * meeting recordings.
 */
package com.ixtavan.tata.common.provider

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface IFileViewerProvider :IProvider{

    fun previewFile(url:String,size:Int,fileName:String)

    fun previewMultiPic(
        context: Context,
        pathType:String,
        index:Int,
        pathList: ArrayList<String>
    )

    fun previewPic(context: Context, url:String)


    /**
     * Needs an Activity rather than a Context; time is a Long.
     */
    fun playMeetingRecord(context: Activity, recordName:String, meetingName:String,time:Long,url:String)


    /**
     * Takes an Activity, with the video's width, height and duration supplied by the caller.
     */
    fun previewVideo(activity: Activity,
                     path: String,
                     width: Int,
                     height: Int,
                     duration: Long)
}
