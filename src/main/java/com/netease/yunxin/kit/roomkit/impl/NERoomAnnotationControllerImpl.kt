/*
 * Controls annotation drawing for one room. It reads the shared annotation state and the local
 * member's whiteboard auth from RoomData, drives one WhiteboardManager to set up, draw on and tear
 * down the canvas, and clears the share state through the room repository. isSupported is true
 * only when the room has a non-empty annotation channel name. The synchronous methods check it
 * first and, when it is false, return -1 and report a failed ApiEvent. setupCanvas hands a view to
 * the manager, and resetCanvas and destroy finish it.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.common.utils.toLongOrNull
import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomAnnotationController
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.model.NEWhiteboardServerConfig
import com.netease.yunxin.kit.roomkit.api.service.NEAuthService
import com.netease.yunxin.kit.roomkit.api.view.NEWhiteboardView
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.WhiteBoardAuth
import com.netease.yunxin.kit.roomkit.impl.repository.RoomRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.InRoomReporter
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.whiteboard.WhiteboardManager
import com.netease.yunxin.kit.roomkit.impl.whiteboard.config.NEWbPrivateConf
import com.netease.yunxin.kit.roomkit.impl.whiteboard.config.WhiteboardConfig
import com.netease.yunxin.kit.roomkit.impl.whiteboard.model.NEWbAuth
import com.netease.yunxin.kit.roomkit.impl.whiteboard.model.ToolCollectionVisibility

class NERoomAnnotationControllerImpl(
  private val annotationKey: String,
  private val serverConfig: NEWhiteboardServerConfig?,
  private val roomData: RoomData,
  private val roomListenerRegistry: ListenerRegistry<NERoomListener>,
  private val retrofitRoomService: RoomRepository,
  private val roomApiReporter: InRoomReporter,
) : NERoomAnnotationController, IDestroyable, CoroutineRunner() {

  /**
   * Read once when the controller is built, so stopAnnotationShare always uses this value.
   */
  private val roomId: String = roomData.roomUuid

  /**
   * Owned by this controller alone; setupCanvas initializes it with a view and the listener
   * registry.
   */
  private val annotationManager =
    WhiteboardManager(
      ToolCollectionVisibility(false, false, false),
      ToolCollectionVisibility(false, false, true))

  /**
   * A null channel name becomes an empty string, which makes isSupported false.
   */
  private val channelName: String
    get() = roomData.annotationChannelName ?: ""

  /**
   * Read again on each access, so setupCanvas picks up the local member's current auth; when it is
   * null, setupCanvas falls back to the constructor key.
   */
  private val annotationAuth: WhiteBoardAuth?
    get() = roomData.localMember.annotationAuth

  /**
   * Only the value "1" counts as enabled. A missing property or any other value, such as the "0"
   * written by stopAnnotationShare, gives false.
   */
  override fun isAnnotationEnabled(): Boolean {
    val state = roomData.propertyHolder.value["annotationState"]
    return state?.value == "1"
  }

  override fun setEnableDraw(enable: Boolean): Int {
    RoomLog.api(TAG, "setAnnotationEnableDraw, enable:$enable")
    val apiEvent = ApiEvent("setAnnotationEnableDraw").apply { addParam("enable", enable) }
    if (!isSupported) {
      apiEvent.setResult(-1, "Annotation is not supported")
      roomApiReporter.reportEvent(apiEvent)
      return -1
    }
    // Once annotation is supported, the flag goes straight to the manager and the call reports 0.
    annotationManager.setEnableDraw(enable)
    apiEvent.setResult(0)
    roomApiReporter.reportEvent(apiEvent)
    return 0
  }

  override fun lockCameraWithContent(width: Int, height:Int): Int {
    RoomLog.api(TAG, "lockCameraWithContent: ${width}x$height")
    val apiEvent = ApiEvent("lockAnnotationCameraWithContent").apply {
      addParam("width", width)
      addParam("height", height)
    }
    if (!isSupported) {
      apiEvent.setResult(-1, "Annotation is not supported")
      roomApiReporter.reportEvent(apiEvent)
      return -1
    }
    annotationManager.lockCameraWithContent(width, height)
    apiEvent.setResult(0)
    roomApiReporter.reportEvent(apiEvent)
    return 0
  }

  override fun stopAnnotationShare(callback: NECallback<Unit>) {
    RoomLog.api(TAG, "stopAnnotationShare")
    val apiEvent = ApiEvent("stopAnnotationShare")
    // Unlike the other methods, this one skips the isSupported check. The property update runs in
    // a coroutine, and ApiEventCallback receives the reporter, the event and the caller's callback
    // to handle the result.
    launch(ApiEventCallback(roomApiReporter, apiEvent, callback)) {
      retrofitRoomService
        .updateRoomProperty(
          roomId,
          "annotationState",
          mapOf("value" to "0")
        )
        .also { RoomLog.i(TAG, "stopAnnotationShare: result=${it.toShortString()}") }
    }
  }

  override fun setupCanvas(view: NEWhiteboardView): Int {
    RoomLog.api(TAG, "setupAnnotationCanvas,view:$view")
    val apiEvent = ApiEvent("setupAnnotationCanvas")
    if (!isSupported) {
      apiEvent.setResult(-1, "Annotation is not supported")
      roomApiReporter.reportEvent(apiEvent)
      return -1
    }
    // Prefers the local member's whiteboard key and falls back to the key given at construction.
    val key = annotationAuth?.wbKey ?: annotationKey
    // Returns -1 at this point if the RTC uid is not a number, and returns -1 below if the auth
    // service holds no account info.
    val uid = roomData.localMember.rtcUid.toLongOrNull() ?: return -1
    val authService = NERoomKit.getInstance().getService(NEAuthService::class.java) as AuthServiceImpl
    val accountInfo = authService.accountInfo ?: return -1
    val appKey = accountInfo.userUuid
    val token = accountInfo.userToken
    val checksum = annotationAuth?.checksum.toString()
    val curTime = annotationAuth?.curTime.toString()
    val nonce = annotationAuth?.nonce
    val authInfo = NEWbAuth(checksum, curTime, nonce)
    // The private server addresses are built only when a server config exists; without one, both
    // this value and the web server address are null.
    val privateConf =
      serverConfig?.let {
        NEWbPrivateConf().apply {
          roomServerAddr = it.roomServer
          sdkLogNosAddr = it.sdkLogNosServer
          dataReportAddr = it.dataReportServer
          directNosAddr = it.directNosServer
          mediaUploadAddr = it.mediaUploadServer
          docTransAddr = it.docTransServer
          fontDownloadUrl = it.fontDownloadServer
        }
      }
    // The background colour has zero alpha, so the canvas is drawn transparent.
    annotationManager.init(
      view,
      WhiteboardConfig(
        key,
        uid,
        authInfo,
        appKey,
        token,
        channelName,
        serverConfig?.webServer,
        privateConf),
      roomListenerRegistry,
      "rgba(255, 255, 255, 0)"
    )
    apiEvent.setResult(0)
    roomApiReporter.reportEvent(apiEvent)
    return 0
  }

  override fun resetCanvas(view: NEWhiteboardView?): Int {
    RoomLog.api(TAG, "resetCanvas,view:$view")
    val apiEvent = ApiEvent("resetCanvas")
    if (!isSupported) {
      RoomLog.e(TAG, "Failed to reset annotation. Not support")
      apiEvent.setResult(-1, "annotation is not supported")
      roomApiReporter.reportEvent(apiEvent)
      return -1
    }
    annotationManager.finish(view)
    apiEvent.setResult(0)
    roomApiReporter.reportEvent(apiEvent)
    return 0
  }


  /**
   * For example, a channel name of "abc" gives true, while null or "" gives false.
   */
  override val isSupported: Boolean
    get() = channelName.isNotEmpty()

  /**
   * Finishes the manager with the view it currently holds rather than a view supplied by a caller.
   */
  override fun destroy() {
    annotationManager.finish(annotationManager.whiteboardView)
  }

  companion object {
    const val TAG = "NERoomAnnotationControllerImpl"
  }
}
