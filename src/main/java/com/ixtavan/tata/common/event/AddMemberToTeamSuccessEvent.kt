package com.ixtavan.tata.common.event

/**
 * 向已有的Team里添加成员 添加成功事件
 *
 * @constructor Create empty Add member to team success event
 */
class AddMemberToTeamSuccessEvent
