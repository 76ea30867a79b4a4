/*
 * Lets synchronous native handlers return their result directly instead of settling a promise.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity

/**
 * RN同步方法调用接口
 * 用于处理需要同步返回结果的RN方法调用
 */
fun interface TaTaSyncMethodAction {
    fun invoke(params: Map<String, Any?>, activity: Activity?): Any?
}
