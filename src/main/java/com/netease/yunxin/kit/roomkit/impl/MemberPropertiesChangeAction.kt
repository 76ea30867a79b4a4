/*
 * Reports a member property change to a listener as up to two callbacks: first one map of added
 * and updated properties, then one map of removed properties. Either callback is skipped when its
 * part of the change is empty, so a change with nothing in it calls neither.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent

internal class MemberPropertiesChangeAction(
  private val evt: MemberPropertyChangeEvent
) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    if ((evt as MemberPropertyChange).detail.added.isNotEmpty() ||
      evt.detail.updated.isNotEmpty()
    ) {
      listener.onMemberPropertiesChanged(
        evt.source as NERoomMember,
        buildMap<String, String> {
          // Entries are keyed by each property's own name. Updated entries are put after added
          // ones, so a property in both ends with its updated value.
          for (mutableEntry in evt.detail.added + evt.detail.updated) {
            put(mutableEntry.value.name, mutableEntry.value.value)
          }
        }
      )
    }
    if (evt.detail.removed.isNotEmpty()) {
      listener.onMemberPropertiesDeleted(
        evt.source as NERoomMember,
        buildMap<String, String> {
          for (entry in evt.detail.removed) {
            // Removed entries still carry their last value, which the listener receives along with
            // the name.
            put(entry.value.name, entry.value.value)
          }
        }
      )
    }
  }
}
