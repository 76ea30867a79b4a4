/*
 * Provides a JavaScript-enabled WebView for the whiteboard page and turns browser callbacks into
 * native behaviour. Its init turns on JavaScript and lets media play without a user gesture. It
 * then installs a chrome client that shows JS alerts as native dialogs and sends file-chooser
 * requests back into this view. The view passes those requests to the bridge given through
 * setWhiteboardJsBridge. A web client logs SSL errors, cancels the request and shows a dialog. If
 * no bridge is set when a page opens a file picker, the request is declined.
 */
package com.netease.yunxin.kit.roomkit.api.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bytedance.applog.tracker.Tracker
import com.netease.yunxin.kit.roomkit.R
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.whiteboard.bridge.WhiteboardJsBridge

@SuppressLint("SetJavaScriptEnabled")
internal class NEWhiteboardView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : WebView(context, attrs) {

  companion object {
    const val TAG = "NEWhiteboardView"
  }

  private var whiteboardJsBridge: WhiteboardJsBridge? = null

  fun setWhiteboardJsBridge(whiteboardJsBridge: WhiteboardJsBridge) {
    this.whiteboardJsBridge = whiteboardJsBridge
  }

  /**
   * With no bridge this returns false, which tells the WebView that no chooser is shown. Otherwise
   * the bridge decides, given the page's accepted types and the callback it must later invoke.
   */
  private fun onShowFileChooser(
    filePathCallback: ValueCallback<Array<Uri>>,
    fileChooserParams: FileChooserParams
  ): Boolean {
    return whiteboardJsBridge?.setFileValueCallback(
      fileChooserParams.acceptTypes,
      filePathCallback
    ) ?: false
  }

  internal class FixWebChromeClient(
    private val context: Context,
    private val showFileChooser: (ValueCallback<Array<Uri>>, FileChooserParams) -> Boolean
  ) : WebChromeClient() {

    // 处理 js alert
    override fun onJsAlert(
      view: WebView,
      url: String,
      message: String,
      result: JsResult
    ): Boolean {
      AlertDialog.Builder(view.context).let {
        it.setTitle("Alert")
        it.setMessage(message)
        it.setPositiveButton(android.R.string.ok) { dialog, which ->
          Tracker.onClick(dialog, which)
          result.confirm()
        }
        it.setCancelable(false)
        it.create()
      }.show()
      // Returning true marks the alert as handled, so the page waits until OK calls confirm.
      // Because cancel is disabled, OK is the only way to close it.
      return true
    }

    private var whiteboardJsBridge: WhiteboardJsBridge? = null

    override fun onShowFileChooser(
      webView: WebView,
      filePathCallback: ValueCallback<Array<Uri>>,
      fileChooserParams: FileChooserParams
    ): Boolean {
      return showFileChooser(filePathCallback, fileChooserParams)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
      Tracker.onProgressChanged(this, view, newProgress)
      super.onProgressChanged(view, newProgress)
    }
  }

  internal class FixWebViewClient : WebViewClient() {
    override fun onReceivedSslError(
      view: WebView,
      handler: SslErrorHandler?,
      error: SslError?
    ) {
      RoomLog.e("NEWhiteboardView", "$error")
      // Cancel stops the load over the failing connection. The dialog only reports the error, and
      // its OK button does nothing more.
      handler?.cancel()
      AlertDialog.Builder(view.context).let {
        it.setTitle(R.string.ssl_error_title)
        it.setMessage("$error")
        it.setPositiveButton(android.R.string.ok) { dialog, which ->
          Tracker.onClick(dialog, which)
        }
        it.setCancelable(false)
        it.create()
      }.show()
    }
  }

  init {
    with(settings) {
      mediaPlaybackRequiresUserGesture = false // 无需用户手势即可播放媒体
      javaScriptEnabled = true // Js 支持
    }
    // The bound reference reaches the bridge through this view at call time, so a bridge set after
    // construction is still used.
    webChromeClient = FixWebChromeClient(context, this::onShowFileChooser)
    webViewClient = FixWebViewClient()
  }
}
