/*
 * Holds the WeChat login app ID, state and scope, and the app, agent and schema identifiers for
 * two WeCom configurations.
 */
package com.ixtavan.tata.wxapi

object WXConstants {
    // app注册到微信的应用id
    @JvmField var APP_ID = "YOUR_WECHAT_APP_ID"
    const val state = "ei_android"
    const val scope = "snsapi_userinfo"

    const val WECOM_TUTU_APP_ID = "YOUR_WECOM_TUTU_APP_ID"
    const val WECOM_TUTU_AGENT_ID = "YOUR_WECOM_TUTU_AGENT_ID"
    const val WECOM_TUTU_SCHEMA = "YOUR_WECOM_TUTU_SCHEMA"

    const val WECOM_GAOTU_APP_ID = "YOUR_WECOM_GAOTU_APP_ID"
    const val WECOM_GAOTU_AGENT_ID = "YOUR_WECOM_GAOTU_AGENT_ID"
    const val WECOM_GAOTU_SCHEMA = "YOUR_WECOM_GAOTU_SCHEMA"
}
