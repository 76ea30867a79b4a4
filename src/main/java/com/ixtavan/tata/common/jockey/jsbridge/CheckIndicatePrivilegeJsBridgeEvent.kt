/*
 * Lets a web page ask for device permissions by capability name: the comma-separated "type" field
 * is mapped to Android permission strings, these are requested through PermissionsHelper, and the
 * outcome goes back to the page through the callback.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.Manifest

import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.common.utils.PermissionsHelper

import org.json.JSONObject

@JsBridgeEvent("checkIndicatePrivilege")
class CheckIndicatePrivilegeJsBridgeEvent : IRegisterHandler {

    override fun registerHandler(jockeyWebViewActivity: JockeyWebViewActivity, jsBridge: JsBridge, jsBridgeWebView: JSBridgeWebView, data: Any?, callback: JSBridgeWebView.WVJBResponseCallback<Any>?) {
        val parseRequestPermission = parseRequestPermission(data)
        // When nothing maps, the page gets false at once and no prompt is shown.
        if (parseRequestPermission.isEmpty()) {
            callback?.onResult(false)
            return
        }
        PermissionsHelper.getInstance().requestPermission(jockeyWebViewActivity, parseRequestPermission, callback = {
            callback?.onResult(it)
        })
    }

    private fun parseRequestPermission(data: Any?): Array<String> {
        var type: String? = null
        if (data is JSONObject) {
            type = data.optString("type")
        }
        // A payload that is not a JSONObject, or a missing or empty type, yields an empty array.
        if (type.isNullOrEmpty()) {
            return arrayOf()
        }

        // A set lets overlapping names collapse: "album,camera" gives three permissions, not five.
        val set = HashSet<String>()
        val split = type.split(",")
        // Tokens must match exactly, so unknown names and names with surrounding spaces add
        // nothing.
        split.forEach { privilege ->
            when (privilege) {
                "album" -> {
                    set.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    set.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                "camera" -> {
                    set.add(Manifest.permission.CAMERA)
                    set.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    set.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                "microphone" -> {
                    set.add(Manifest.permission.RECORD_AUDIO)
                }
            }
        }
        return set.toTypedArray()
    }
}
