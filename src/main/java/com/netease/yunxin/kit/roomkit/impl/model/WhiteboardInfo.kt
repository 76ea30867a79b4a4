/*
 * Immutable data holder: three optional fields and one required Long, time.
 */
package com.netease.yunxin.kit.roomkit.impl.model

data class WhiteboardInfo(
    val drawable: Int? = null,
    val openValue: Int? = null,
    val userUuid: String? = null,
    val time: Long
)
