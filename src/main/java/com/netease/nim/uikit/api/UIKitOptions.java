/*
 * Mutable settings object passed to NimUIKit.init. The public fields can be changed by the caller
 * before that call. The four bubble backgrounds are private with getters only, so they always keep
 * the drawables assigned here. The left ones share one selector and the right ones share one
 * round-corner drawable.
 */
package com.netease.nim.uikit.api;

import com.ixtavan.tata.message.R;

/**
 * UIKit 全局配置项，NimUIKit.init 时传入。
 */
public class UIKitOptions {

    /** app 缓存目录（图片、音频、日志等），清理缓存时会被清理 */
    public String appCacheDir;

    /** 是否开启 @ 功能 */
    public boolean aitEnable = true;

    /** @ 时是否可以选择群成员 */
    public boolean aitTeamMember = true;

    /** @ 时是否可以选择机器人 */
    public boolean aitIMRobot = false;

    /** 单次加载的消息条数 */
    public int messageCountLoadOnce = 20;

    /** 是否处理消息已读回执 */
    public boolean shouldHandleReceipt = true;

    /** 消息列表中两条消息之间显示时间的间隔（毫秒） */
    public long displayMsgTimeWithInterval = 5 * 60 * 1000;

    /** 左侧橙色气泡背景 */
    public int messageLeftOrangeBackground = R.drawable.nim_message_item_left_selector;

    /**
     * There are no setters, so these values differ only when this class is subclassed or edited.
     */
    private int msgLeftCommonBg = R.drawable.nim_message_item_left_selector;
    private int msgRightCommonBg = R.drawable.nim_message_item_round_corner_bg;
    private int textWithPicMsgLeftBg = R.drawable.nim_message_item_left_selector;
    private int textWithPicMsgRightBg = R.drawable.nim_message_item_round_corner_bg;

    public int getMsgLeftCommonBg() {
        return msgLeftCommonBg;
    }

    public int getMsgRightCommonBg() {
        return msgRightCommonBg;
    }

    public int getTextWithPicMsgLeftBg() {
        return textWithPicMsgLeftBg;
    }

    public int getTextWithPicMsgRightBg() {
        return textWithPicMsgRightBg;
    }
}
