package com.ixtavan.tata.common.event

/**
 * 向已有的Team里添加成员
 */
class AddMemberToTeamEvent(
  /**
   * 成员列表
   */
  val list: List<String>
)
