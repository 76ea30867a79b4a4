package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 聊天界面各模块（消息列表、输入框、操作项）与界面之间的代理。
 */
public interface ModuleProxy {

    /** 发送消息并加入列表 */
    boolean sendMessageAndAddToPanel(IMMessage msg);

    /** 发送消息（resend 为重发） */
    boolean sendMessage(IMMessage msg, boolean resend);

    /** 只加入列表 */
    void addToPanel(IMMessage msg);

    boolean isAllowSendMessage(IMMessage message);

    /** 本地插入一条提示消息 */
    void sendTipsMessage(String content);

    /** 输入框展开 */
    void onInputPanelExpand();

    /** 收起输入框 */
    void shouldCollapseInputPanel();

    /** 是否允许长按消息 */
    boolean isLongClickEnabled();

    void onItemFooterClick(IMMessage message);

    void revokeMessage(IMMessage message);

    /** 管理员撤回 */
    void forceRevokeMessage(IMMessage message);

    /** 引用回复某条消息 */
    void setReplyMessage(IMMessage message);

    void setVoicePlayPattern(boolean isOn, boolean delayHidden);

    /** 进入/退出多选 */
    void setIsMoreSelect(boolean isMoreSelect);

    /** 多选选中的条数变了 */
    default void onMultiSelectCountChanged() {
    }
}
