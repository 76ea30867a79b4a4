package com.ixtavan.tata.event_bus

/**
 * description : WebView页面加载完成
 *
 */
class WebViewLoadFinishEvent
