// Stand-in for XKit corekit: the outcome of an IM call, its value or its error.
package com.netease.yunxin.kit.corekit.model

data class ResultInfo<T>(val value: T? = null, val success: Boolean = true, val msg: ErrorMsg? = null)
