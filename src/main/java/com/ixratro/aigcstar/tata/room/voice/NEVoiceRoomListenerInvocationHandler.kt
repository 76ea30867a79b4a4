/*
 * Turns every callback on the voice room listener interface into an event for the React Native
 * side. One dynamic proxy is built over the interface, and all its calls go to the single handler
 * object. The handler packs the call's arguments into a map keyed by parameter name and serializes
 * it to JSON. It then hands the method name and the JSON to TaTaNativeModule.sendRtcEvent.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixratro.aigcstar.tata.rnmodule.TaTaNativeModule
import com.ixratro.aigcstar.tata.utils.toJsonString
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomListener
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlin.reflect.jvm.kotlinFunction

val proxyInstance: NEVoiceRoomListener = Proxy.newProxyInstance(
    NEVoiceRoomListener::class.java.classLoader,
    arrayOf<Class<*>>(NEVoiceRoomListener::class.java),
    NEVoiceRoomListenerInvocationHandler
) as NEVoiceRoomListener

object NEVoiceRoomListenerInvocationHandler : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method?, args: Array<out Any?>?): Any? {
        val methodName = method?.name
        // If the method name is missing or empty, no event is sent and an empty string is
        // returned.
        if (methodName.isNullOrEmpty()) return ""
        when (methodName) {
            "toString" -> return NEVoiceRoomListenerInvocationHandler.toString()
            "equals" -> return proxy === args?.firstOrNull()
            "hashCode" -> return NEVoiceRoomListenerInvocationHandler.hashCode()
        }

        val params: MutableMap<String, Any?> = mutableMapOf()
        if (!args.isNullOrEmpty()) {
            //获取函数的参数名称
            val kotlinFunction = method?.kotlinFunction
            if (kotlinFunction != null) {
                val functionParams = kotlinFunction.parameters
                // Kotlin reflection lists the instance receiver as a parameter with a null name,
                // so it is dropped here to keep the names aligned with args; zip stops at the
                // shorter list.
                val kParameterList = functionParams.filter {
                    it.name != null
                }
                val paramNames: List<String> = kParameterList.map {
                    it.name!!
                }
                paramNames.zip(args).forEach {
                    params[it.first] = it.second
                }
            } else {
                // Without Kotlin metadata, positional keys such as param0 and param1 are used
                // instead.
                for ((index, arg) in args.withIndex()) {
                    val key = "param$index"
                    params[key] = arg
                }
            }
        }
        val paramsString = params.toJsonString()
        TaTaNativeModule.sendRtcEvent(methodName, paramsString)
        return null
    }
}
