/*
 * Maps session type numbers between the server's values and the SDK's SessionTypeEnum. Every
 * conversion from server values first calls isServerTeam, so both Team(2) and TeamForSearch(9)
 * count as a group. Any other number, None(-1) included, is treated as one-to-one.
 */
package com.ixtavan.tata.common.enums

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * 聆犀服务端会话Type Enum
 */
enum class ServerSessionTypeEnum(val value: Int) {

  /**
   * P2P 单聊
   */
  P2P(1),

  /**
   * 群聊
   */
  Team(2),

  /**
   * 无效
   */
  None(-1),

  /**
   * 群聊搜索结果
   */
  TeamForSearch(9);

  companion object {
    /**
     * 是否为服务器端的群聊类型
     */
    fun isServerTeam(sessionTypeValue: Int): Boolean {
      return sessionTypeValue == Team.value || sessionTypeValue == TeamForSearch.value
    }

    /**
     * 聆犀服务器端Session Type转换为云信Team的Type
     */
    fun convertToYunXinSessionType(lingXiServerSessionTypeValue: Int): Int {
      return if (isServerTeam(lingXiServerSessionTypeValue)) {
        SessionTypeEnum.Team.value
      } else {
        SessionTypeEnum.P2P.value
      }
    }

    /**
     * 创建聆犀服务器端Type参数 用于创建Params参数
     */
    fun createLingXiServerSessionTypeParams(lingXiServerSessionTypeValue: Int): Int {
      // Normalizes teams to the search value: 2 or 9 gives 9, while 1, -1 or any unknown number
      // gives 1.
      return if (isServerTeam(lingXiServerSessionTypeValue)) {
        ServerSessionTypeEnum.TeamForSearch.value
      } else {
        ServerSessionTypeEnum.P2P.value
      }
    }

    /**
     * 聆犀服务器端Session Type转换为云信SessionType
     */
    fun convertToSessionTypeEnum(lingXiServerSessionTypeValue: Int): SessionTypeEnum {
      return if (isServerTeam(lingXiServerSessionTypeValue)) {
        SessionTypeEnum.Team
      } else {
        SessionTypeEnum.P2P
      }
    }

    /**
     * 云信SessionType转换为聆犀服务器端Session Type
     */
    fun convertYunXinToLingXiServerType(yunXinTypeValue: Int): ServerSessionTypeEnum {
      // Only the SDK's Team value maps to Team; every other SDK value becomes P2P, never
      // TeamForSearch or None.
      return if (yunXinTypeValue == SessionTypeEnum.Team.value) {
        ServerSessionTypeEnum.Team
      } else {
        ServerSessionTypeEnum.P2P
      }
    }
  }
}
