/*
 * Matches only when the value equals the stored uuid; the id argument is not used.
 */
package com.netease.yunxin.kit.roomkit.impl.im

internal class MessageUuidFilter(private val uuid: String)
  : (String, String) -> Boolean {
  override fun invoke(id: String, value: String): Boolean {
    return value == uuid
  }
}
