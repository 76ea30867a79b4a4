/*
 * Builds Flutter route strings for moments pages and hands them to FlutterManager, and is exposed
 * as a lazily created shared instance. Plain navigation goes through goToMomentsPage, which
 * initializes the moments publish page before opening any non-publish moments route. The two share
 * methods initialize the publish page directly, serialize their fields to JSON with Gson,
 * URL-encode it and pass it as one share= or image= argument.
 */
package com.ixtavan.tata.common.flutter

import android.content.Context

import androidx.collection.ArrayMap

import com.ixtavan.tata.common.analytics.EventSend
import com.google.gson.Gson

import java.net.URLEncoder

import kotlin.jvm.JvmStatic

/**
 * 跳转Flutter指定页面管理类
 */
class FlutterSkip {

    fun goToMoments(context: Context) {
        val route = "flutter://moments/home"
        goToMomentsPage(context, route)
    }

    fun goToMomentsPersonalSpace(context: Context, displayNumber: String) {
        val route = "flutter://moments/personal/space?displayNumber=$displayNumber"
        goToMomentsPage(context, route)
    }

    fun goToMomentsDetails(context: Context, momentNumber: String) {
        val route = String.format(FlutterSkip.FLUTTER_MOMENT_DETAIL_URI, momentNumber)
        goToMomentsPage(context, route)
    }

    /**
     * 链接分享到朋友圈发布
     */
    fun shareUrlToMomentsPublish(
        context: Context,
        title: String?,
        postUrl: String?,
        picUrl: String?,
        summary: String?
    ) {
        FlutterManager.initMomentsPublishPage(context)

        //所有的参数都要做一遍null -> ""的过滤，避免有空指针Crash
        val map = ArrayMap<String, String>()
        map["urlTitle"] = title ?: ""
        map["url"] = postUrl ?: ""
        map["urlIcon"] = picUrl ?: ""
        map["urlSummary"] = summary ?: ""

        // URL-encoding stops characters such as & and = inside the JSON from breaking the argument
        // string.
        FlutterManager.gotoMomentsPublishPage(
            context,
            "share=" + URLEncoder.encode(
                Gson().toJson(map),
                "utf-8"
            )
        )

        // Reports the raw, possibly null postUrl to analytics after navigation is requested.
        EventSend.sendAnalyticsEventTransferToMoments(postUrl)
    }

    /**
     * 图片分享到朋友圈发布
     * @param fileName 图片的文件名
     * @param compressedImagePath 压缩图的路径
     * @param originalImagePath 原图路径
     * @param width 图片宽度
     * @param height 图片高度
     */
    fun shareImageToMomentsPublish(
        context: Context,
        fileName: String?,
        compressedImagePath: String?,
        originalImagePath: String?,
        width: Int,
        height: Int
    ) {
        FlutterManager.initMomentsPublishPage(context)

        //所有的参数都要做一遍null -> ""的过滤，避免有空指针Crash
        val dataList = ArrayList<Any>()
        val map = ArrayMap<String, Any>()
        map["fileName"] = fileName ?: ""
        map["compressedImagePath"] = compressedImagePath ?: ""
        map["originalImagePath"] = originalImagePath ?: ""
        map["width"] = width
        map["height"] = height
        dataList.add(map)

        FlutterManager.gotoMomentsPublishPage(
            context,
            "image=" + URLEncoder.encode(
                Gson().toJson(dataList),
                "utf-8"
            )
        )
    }

    /**
     * 朋友圈页面统一跳转
     */
    private fun goToMomentsPage(context: Context, route: String) {
        if (route.startsWith("flutter://moments")) {
            if (!route.startsWith("flutter://moments/publish"))// 非发布页的朋友圈路由
                FlutterManager.initMomentsPublishPage(context) // 跳转前先初始化发布页
        }
        FlutterManager.gotoFlutterPage(context, route)
    }

    companion object {
        private const val FLUTTER_MOMENT_DETAIL_URI = "flutter://moments/detail?momentNumber=%s"

        @JvmStatic
        @get:JvmName("instance")
        val instance: FlutterSkip by lazy {
            FlutterSkip()
        }

        @JvmStatic
        fun getInstance() = instance
    }
}
