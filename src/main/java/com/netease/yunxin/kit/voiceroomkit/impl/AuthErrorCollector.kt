/*
 * Turns HTTP error events collected from a flow into auth events sent to every listener in
 * impl.authListeners; error codes not matched here produce no event.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomAuthEvent
import com.netease.yunxin.kit.voiceroomkit.impl.service.HttpErrorReporter
import kotlinx.coroutines.flow.FlowCollector

internal class AuthErrorCollector(private val impl: VoiceRoomKitImpl) :
  FlowCollector<HttpErrorReporter.ErrorEvent> {
  override suspend fun emit(value: HttpErrorReporter.ErrorEvent) {
    when (value.code) {
      // Codes 402 and 1027 both map to UNAUTHORIZED, while 1026 maps to ACCOUNT_TOKEN_ERROR.
      402, 1027 -> {
        impl.authListeners.forEach {
          it.onVoiceRoomAuthEvent(NEVoiceRoomAuthEvent.UNAUTHORIZED)
        }
      }
      1026 -> {
        impl.authListeners.forEach {
          it.onVoiceRoomAuthEvent(NEVoiceRoomAuthEvent.ACCOUNT_TOKEN_ERROR)
        }
      }
    }
  }
}
