package com.netease.yunxin.kit.roomkit.api

/**
 * One line of live captions, with its translation when one was asked for.
 */
interface NERoomCaptionMessage {
  val fromUserUuid: String
  val timestamp: Long
  val content: String
  val translationContent: String?
  val translationLanguage: NERoomCaptionTranslationLanguage
  val isFinal: Boolean
}
