/*
 * Base for one item of the input panel's more menu. Each item carries icon and title resources, an
 * index set by its owner, and a Container for the current activity, account and session type. The
 * getters return null while no container is set. makeRequestCode packs the index into request
 * codes so that activity results can be routed back to the right item.
 */
package com.netease.nim.uikit.business.session.actions;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

/**
 * 输入框"更多"里的一个操作项（拍摄、发送名片、发起通话……）。
 * 发起 startActivityForResult 时用 makeRequestCode 编码请求码，结果由输入框按序号交回本操作项。
 */
public abstract class BaseAction implements Serializable {

    private final int iconResId;
    private final int titleId;
    /**
     * Java serialization skips transient fields, so a deserialized action has a null container
     * until setContainer is called.
     */
    private transient Container container;
    private int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public FragmentActivity getActivity() {
        return container == null ? null : container.activity;
    }

    public String getAccount() {
        return container == null ? null : container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container == null ? null : container.sessionType;
    }

    /** 点击操作项 */
    public abstract void onClick();

    /** 本操作项发起的 activity 的结果，requestCode 为 makeRequestCode 的参数 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** 把本操作项的序号编进请求码：高位为序号+1，低 8 位为 requestCode */
    public int makeRequestCode(int requestCode) {
        // Only the low 8 bits are allowed: 0 to 255 pass, while 256 or any negative value has high
        // bits set and throws.
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        // Storing index + 1 keeps the high part nonzero even for index 0. Index 2 with requestCode
        // 5 gives (3 << 8) + 5 = 773, where 773 >> 8 is 3 and 773 & 0xff is 5.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    protected void sendMessageAndAddToPanel(IMMessage message) {
        // Unlike the getters this does not check for null, so a container must be set before a
        // subclass sends anything.
        container.proxy.sendMessageAndAddToPanel(message);
    }
}
