/*
 * Session kind, either None or P2P; there are no other values.
 */
package com.netease.yunxin.kit.roomkit.api.model

enum class NERoomSessionTypeEnum {
  None,
  P2P
}
