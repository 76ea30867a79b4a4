package com.ixtavan.ei.event_bus

/**
 * webview 加载完成了
 */
class WebViewLoadFinishEvent
