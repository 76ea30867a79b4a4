/*
 * Declares annotation operations on a whiteboard view: canvas setup and reset, turning drawing on
 * or off, camera locking and ending the share.
 */
package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.view.NEWhiteboardView
import org.json.JSONException

interface NERoomAnnotationController : NEBaseController {
    /**
     * Declared to throw JSONException, so Java callers must handle it.
     */
    @Throws(JSONException::class)
    fun setupCanvas(view: NEWhiteboardView?): Int
    fun resetCanvas(view: NEWhiteboardView?): Int
    fun stopAnnotationShare(callback: NECallback<Unit?>?)
    @Throws(JSONException::class)
    fun lockCameraWithContent(width: Int, height: Int): Int
    @Throws(JSONException::class)
    fun setEnableDraw(enable: Boolean): Int
    fun isAnnotationEnabled(): Boolean
}
