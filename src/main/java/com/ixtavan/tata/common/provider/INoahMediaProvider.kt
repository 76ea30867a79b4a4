/*
 * Service interface for taking photos, selecting images, capturing and compressing videos, and
 * reading results from returned Intents.
 */
package com.ixtavan.tata.common.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixtavan.tata.common.data.VideoCompressCallBack

interface INoahMediaProvider : IProvider {
  fun takePhoto(activity: Activity, requestCode: Int)

  fun selectImages(activity: Activity, requestCode: Int)

  fun getCaptureVideoResult(data: Intent)

  /**
   * The compression result is reported through videoCompressCallBack rather than returned.
   */
  fun captureVideoAndCompress(
      activity: Activity,
      requestCode: Int,
      taskTag: String,
      maxRecordDuration: Int,
      videoCompressCallBack: VideoCompressCallBack
  )

  fun getIntentResult(data: Intent): String
  /**
   * Generic form keyed by taskId, reporting through the same callback type.
   */
  fun videoCompressGeneric(
      context: Context,
      taskId: String,
      path: String,
      callBack: VideoCompressCallBack
  )
  /**
   * Keyed by a taskId, like videoCompressGeneric, plus the canceled path.
   */
  fun cancelVideoCompressionGeneric(taskId: String, videoCanceledPath: String)
}
