/*
 * Supplies a new, empty CopyOnWriteArraySet of room listeners on each call, so iterating a set
 * still works while listeners are being added or removed.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomListener
import java.util.concurrent.CopyOnWriteArraySet

internal object ListenersFactory : () -> CopyOnWriteArraySet<NEVoiceRoomListener> {
  override fun invoke(): CopyOnWriteArraySet<NEVoiceRoomListener> {
    return CopyOnWriteArraySet()
  }
}
