package com.netease.nim.uikit.business.session.constant;

/**
 * 群扩展字段 historyMessageSetting 的取值：新成员能看到的历史消息范围。
 */
public interface Extras {
    /** 全部可看 */
    int Message_All_Look = 0;
    /** 不可看入群前的消息 */
    int Message_Can_Not_Look = 1;
    /** 可看入群前三天的消息 */
    int Message_Three_Day_Look = 2;
}
