/*
 * Serializable bundle of chat-screen customisation. Subclasses override the two hooks, whose
 * defaults here ignore every activity result and permit every message.
 */
package com.netease.nim.uikit.api.model.session;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 聊天界面定制：更多菜单的操作项、聊天背景、发送前的拦截。
 */
public class SessionCustomization implements Serializable {

    /** 加号展开后的操作项，排在默认操作项之后 */
    public ArrayList<BaseAction> actions;

    /** 聊天背景图片的 uri，优先于 backgroundColor */
    public String backgroundUri;

    /** 聊天背景色，0 表示不设置 */
    public int backgroundColor;

    /** 聊天界面收到的 activity 结果（定制的操作项自己处理），默认不处理 */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** 是否允许发送该消息，默认允许 */
    public boolean isAllowSendMessage(IMMessage message) {
        // An override returning false stops this message from being sent, and this default never
        // does.
        return true;
    }
}
