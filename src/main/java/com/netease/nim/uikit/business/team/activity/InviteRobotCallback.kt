/*
 * Callback used to ask for a robot to be invited, by its IM code.
 */
package com.netease.nim.uikit.business.team.activity

interface InviteRobotCallback {
    // 邀请机器人回调
    fun inviteRobot(robotImCode: String);
}
