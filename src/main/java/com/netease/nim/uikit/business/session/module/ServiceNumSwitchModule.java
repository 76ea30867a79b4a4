package com.netease.nim.uikit.business.session.module;

/**
 * 服务号会话里在输入框与服务号菜单之间切换
 */
public interface ServiceNumSwitchModule {
    void setServiceNumView(boolean show);
}
