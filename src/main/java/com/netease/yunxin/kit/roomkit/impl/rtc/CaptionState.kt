/*
 * Caption state report parsed from engine JSON and forwarded to listeners.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

data class CaptionState(val state: Int, val code: Int, val message: String?)
