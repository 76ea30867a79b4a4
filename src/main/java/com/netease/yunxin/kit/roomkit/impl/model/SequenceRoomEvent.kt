package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A room event the server numbers in sequence, so a gap means events were missed.
 */
internal interface SequenceRoomEvent {
  val appKey: String?
  val sequence: Int
  val snapshot: String?
  val roomUuid: String
  val cmd: Int
}
