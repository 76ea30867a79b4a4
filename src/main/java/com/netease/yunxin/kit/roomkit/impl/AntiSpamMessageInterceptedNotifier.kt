/*
 * Delivers an intercepted anti-spam message event to one room listener each time it is invoked,
 * passing along the message UUID and the check result.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.model.NEYidunAntiSpamRes

internal class AntiSpamMessageInterceptedNotifier(
  private val messageUuid: String,
  private val antiSpamRes: NEYidunAntiSpamRes
) : (NERoomListener) -> Unit {

  override fun invoke(listener: NERoomListener) {
    listener.onAntiSpamMessageIntercepted(messageUuid, antiSpamRes)
  }
}
