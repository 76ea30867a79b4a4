package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The room server's answer envelope: code 0 is success, data holds the result.
 */
data class NEResult<T>(
  val code: Int = 0,
  val msg: String? = null,
  val requestId: String? = null,
  val data: T? = null
)
