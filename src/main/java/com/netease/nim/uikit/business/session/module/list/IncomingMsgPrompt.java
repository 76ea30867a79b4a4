package com.netease.nim.uikit.business.session.module.list;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;

import java.util.List;

/**
 * 消息列表上的提示条：上滑时来了新消息（"N条新消息"），进入会话时未读多于一屏（"N条未读消息"/"有人@我"），
 * 或离开底部后的"回到最新"。点提示条跳到对应位置后收起。
 */
public class IncomingMsgPrompt {

    private final MessageListPanelExBase panel;
    private final RecyclerView messageListView;
    private final MsgAdapter adapter;
    private final Handler uiHandler;
    private View tipView;
    private TextView tipText;
    private int newCount;
    private int oldUnread;

    public IncomingMsgPrompt(MessageListPanelExBase panel, Activity activity, View rootView, RecyclerView messageListView,
                             MsgAdapter adapter, Handler uiHandler) {
        this.panel = panel;
        this.messageListView = messageListView;
        this.adapter = adapter;
        this.uiHandler = uiHandler;
        if (rootView instanceof ViewGroup) {
            tipView = LayoutInflater.from(activity).inflate(R.layout.nim_new_message_tip_layout, (ViewGroup) rootView, false);
            tipText = tipView.findViewById(R.id.new_message_tip_text_view);
            tipView.setVisibility(View.GONE);
            ((ViewGroup) rootView).addView(tipView);
        }
    }

    /** 上滑浏览时来了 count 条新消息 */
    public void showNewUnreadTip(int count) {
        newCount += count;
        show(newCount + "条新消息", v -> {
            panel.scrollToBottom();
            hide();
        });
    }

    /** 进入会话时未读 unread 条、屏上 childCount 条，有人 @ 我时优先提示 */
    public void processOldUnreadTip(int unread, List<TeamMemberAitHelper.AitMessageInfo> aitInfos, int childCount) {
        oldUnread = unread;
        String text = aitInfos != null && !aitInfos.isEmpty() ? "有人@我" : unread + "条未读消息";
        show(text, v -> {
            int target = Math.max(0, adapter.getBottomDataPosition() - oldUnread + 1);
            RecyclerView.LayoutManager lm = messageListView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(target, 0);
            } else {
                messageListView.scrollToPosition(target);
            }
            clearUnreadCount();
        });
    }

    public void showBackToNew() {
        if (tipView != null && tipView.getVisibility() == View.VISIBLE) {
            return;
        }
        show("回到最新", v -> {
            panel.scrollToBottom();
            hide();
        });
    }

    /** 看过了旧的未读消息 */
    public void clearUnreadCount() {
        oldUnread = 0;
        hide();
    }

    public void hide() {
        newCount = 0;
        if (tipView != null) {
            uiHandler.post(() -> tipView.setVisibility(View.GONE));
        }
    }

    private void show(String text, View.OnClickListener listener) {
        if (tipView == null) {
            return;
        }
        tipText.setText(text);
        tipView.setOnClickListener(listener);
        tipView.setVisibility(View.VISIBLE);
    }
}
