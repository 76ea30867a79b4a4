/*
 * Keeps two name-keyed registries of callable actions: map for actions that answer through a
 * Promise and syncMap for actions that return a value directly. The overloads wrap plain lambdas
 * in TaTaMethodAction or TaTaSyncMethodAction, and registering an existing name replaces the
 * earlier entry.
 */
package com.ixratro.aigcstar.tata.utils

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.TaTaMethodAction
import com.ixratro.aigcstar.tata.rnmodule.action.TaTaSyncMethodAction

object MethodUtils {
    val map = mutableMapOf<String, TaTaMethodAction>()
    val syncMap= mutableMapOf<String, TaTaSyncMethodAction>()


    fun registerSync(name: String, action: TaTaSyncMethodAction) {
        syncMap.put(name, action)
    }

    fun registerSyncOnlyParams(name: String, block: (params: Map<String, Any?>) -> Any?) {
        syncMap[name] = TaTaSyncMethodAction { p, _ -> block(p) }
    }

    fun registerSync(name: String, block: (params: Map<String, Any?>, activity: Activity?) -> Any?) {
        syncMap[name] = TaTaSyncMethodAction { p, a -> block(p, a) }
    }

    fun register(name:String,action: TaTaMethodAction){
        map[name] = action
    }
    /**
     * Any Exception from block becomes a rejection of the same promise, so the caller is not left
     * waiting. The params and activity are dropped.
     */
    fun registerOnly(name:String, block:(promise:Promise) -> Unit){
        register(name){_, p,activity ->
            try { block(p) } catch (e: Exception) { p.reject(e) }
        }
    }
    fun register(name:String,block:(params:Map<String,Any?>,promise:Promise) -> Unit){
        register(name){ m,p,a ->
            try { block(m,p) } catch (e: Exception) { p.reject(e) }
        }
    }


}
