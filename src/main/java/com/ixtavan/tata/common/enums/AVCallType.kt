/*
 * Lists the ways a call starts: one-to-one or group, audio or video, or a meeting.
 */
package com.ixtavan.tata.common.enums

enum class AVCallType {
  /**
   * 一对一已有会话界面发起视频通话
   */
  Video1v1SessionSend,

  /**
   * 一对一已有会话界面发起语音通话
   */
  Audio1v1SessionSend,

  /**
   * 发起群聊视频会议
   */
  Video1vnSessionSend,

  /**
   * 发起群聊音频会议
   */
  Audio1vnSessionSend,

  /**
   * 入会聊天室视频会议
   */
  Meeting;
}
