package com.netease.nim.uikit.business.recent;

/**
 * 群里 @ 我的消息
 */
public class TeamMemberAitHelper {

    /** 一条 @ 了我的消息（强推提醒） */
    public static class AitMessageInfo {
    }
}
