/*
 * Handles the web page's scanQrCode bridge call by asking for camera permission, opening a QR
 * scanner screen for a result, and replying to the page with the scanned text. registerHandler
 * saves the page's callback in mCallback, and onActivityResult reads it later, so the reply
 * depends on registerHandler having run first on the same instance. The reply is a JSON object
 * whose scanResult field holds the text, or an empty string when no text came back.
 */
package com.ixtavan.tata.common.jockey.jsbridge

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.common.utils.RockUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.showToast
import org.json.JSONObject

@JsBridgeEvent("scanQrCode")
class ScanQrCodeJsBridgeEvent : IRegisterHandler {


    companion object {
        /**
         * Request code handed to startForResult and checked again in onActivityResult to pick out
         * the scanner's answer.
         */
        const val SCAN_QR_CODE_REQUEST_CODE = 1
        /**
         * Serves two roles: it is set as a boolean extra on the scanner intent, and it is the key
         * under which the scanned string is read back.
         */
        const val SCAN_QR_CODE_REQUEST_TAG = "backtoLastActivity"
    }

    private var mCallback: JSBridgeWebView.WVJBResponseCallback<Any>? = null

    override fun registerHandler(
        jockeyWebViewActivity: JockeyWebViewActivity,
        jsBridge: JsBridge,
        jsBridgeWebView: JSBridgeWebView,
        data: Any?,
        callback: JSBridgeWebView.WVJBResponseCallback<Any>?
    ) {
        mCallback = callback
        PermissionsHelper.getInstance()
            .requestPermission(
                jockeyWebViewActivity,
                arrayOf(Manifest.permission.CAMERA),
                { permissionGranted ->
                    if (permissionGranted) {
                        // The route path picks which scanner screen opens, depending on
                        // RockUtils.useHwScan().
                        val router = if (RockUtils.useHwScan()) {
                            "/hw/scan"
                        } else {
                            "/zxing/main"
                        }
                        val postcard: Postcard = ARouter.getInstance().build(router)
                        // Fills in the postcard's destination class from the router's route table;
                        // the Intent below reads postcard.destination, so this must run first.
                        LogisticsCenter.completion(postcard)
                        val intent =
                            Intent(jockeyWebViewActivity, postcard.destination)
                        intent.putExtra(SCAN_QR_CODE_REQUEST_TAG, true)
                        jsBridge.startForResult(
                            jockeyWebViewActivity,
                            intent,
                            SCAN_QR_CODE_REQUEST_CODE,
                            this
                        )
                    } else {
                        showToast("需要配置相机权限")
                    }
                })
    }

    /**
     * 扫码页返回后，将扫码结果回传给网页
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result = JSONObject()
        result.put("scanResult", "")
        // Any other outcome, such as a cancelled scan or a different request code, still replies,
        // with scanResult left as an empty string.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_QR_CODE_REQUEST_CODE) {
            val scanResult = data?.getStringExtra(SCAN_QR_CODE_REQUEST_TAG)
            Blog.d("网页扫码结果为:$scanResult")
            if (scanResult != null) {
                result.put("scanResult", scanResult)
            }
        }
        mCallback?.onResult(result)
    }
}
