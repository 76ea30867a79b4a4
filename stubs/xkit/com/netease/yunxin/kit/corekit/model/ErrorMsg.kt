// Stand-in for XKit corekit: why an IM call failed.
package com.netease.yunxin.kit.corekit.model

data class ErrorMsg(val code: Int, val message: String? = null, val exception: Throwable? = null)
