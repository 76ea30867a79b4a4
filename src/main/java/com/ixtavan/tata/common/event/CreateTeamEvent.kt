package com.ixtavan.tata.common.event

/**
 * 创建新的Team事件
 */
class CreateTeamEvent(
  /**
   * 成员列表
   */
  val list: List<String>
)
