/*
 * Service interface for opening peer and team chat screens, picking, taking or recording media,
 * and reading image and video information.
 */
package com.ixtavan.tata.common.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixtavan.tata.common.model.ImageInfo
import com.ixtavan.tata.library.base.GenericCallback

interface IStartMessageActivityProvider : IProvider {
  /**
   * glImages is a mutable list, so the implementation is able to change the caller's list.
   */
  fun startSelectImageOrVideo(
      activity: Activity,
      glImages: MutableList<String>,
      supportModel: String,
      maxSelectNum: Int,
      isCrop: Boolean,
      from: String
  )

  fun startTakePhoto(activity: Activity, maxSelectNum: Int)

  fun startP2PActivity(context: Context, id: String)
  fun startTeamActivity(context: Context, id: String)
  fun startRecordVideo(
      activity: Activity,
      fileName: String,
      duration: Int,
      requestCode: Int,
  )


  /**
   * Overloads of the two-argument starters that add flags for returning to the session list and
   * for opening from search.
   */
  fun startP2PActivity(context: Context, id: String, backToSessionList: Boolean, fromSearch: Boolean)
  fun startTeamActivity(context: Context, id: String, backToSessionList: Boolean, fromSearch: Boolean)
  fun startP2PActivityFromJsBridge(context: Context, id: String)
  fun selectImage(activity: Activity, requestCode: Int)
  /**
   * The Intent, the callback and the delivered list are all nullable.
   */
  fun getImageInfo(data: Intent?, callback: GenericCallback<MutableList<ImageInfo>?>?)
  /**
   * Returns a map keyed by String with nullable values.
   */
  fun getVideoInfoForMoments(filePath: String): Map<String, Any?>
}
