/*
 * Places the pay SDK's WeChat payment callback activity in this package, adding nothing.
 */
package com.ixtavan.tata.wxapi

class WXPayEntryActivity : com.baijiahulian.pay.sdk.third.wx.wxapi.WXPayEntryActivity()
