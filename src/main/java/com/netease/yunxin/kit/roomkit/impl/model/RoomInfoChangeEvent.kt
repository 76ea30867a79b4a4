/*
 * Sealed base for room info change events that narrows source to RoomData and prints the room's
 * uuid, name, ext and old-to-new values.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.impl.utils.PropertyChangeEvent

internal sealed class RoomInfoChangeEvent :
  PropertyChangeEvent {

  abstract override val source: RoomData

  override fun toString(): String {
    return "${this::class.java.simpleName}(${source.roomUuid}, ${source.roomName}, ${source.roomExt}, $oldValue -> $newValue)"
  }
}
