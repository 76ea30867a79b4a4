/*
 * Shows a system-account chat. Its title carries a type label, its input may be hidden, and its
 * actions depend on whether the peer is the file transfer helper account. inflateTitleLayout()
 * keeps the label view, and initData() later fills it from the peer's cached user info. The label
 * is hidden for the file transfer helper; any other account gets the "system account" text and
 * styling. Message list and input panel are the system-account subclasses.
 */
package com.netease.nim.demo.servicenum;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.ServiceNumberProfileActivity;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.action.FileAction;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.CaptureAction;
import com.netease.nim.uikit.business.session.actions.IdAction;
import com.netease.nim.uikit.business.session.actions.LongTextAction;
import com.netease.nim.uikit.business.session.actions.ScheduleAction;
import com.netease.nim.uikit.business.session.actions.TodoAction;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemNumFragment extends MessageFragment {

    /**
     * Set in inflateTitleLayout(); initData() skips all label work while this is still null.
     */
    private TextView tvContactType;

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(sessionId);
        if (userInfo != null) {
            // The cast requires the provider to return a SessionListBean for this account; any
            // other UserInfo type throws a ClassCastException.
            SessionListBean data = (SessionListBean) userInfo;
            tvName.setText(data.getName());

            if (tvContactType != null) {
                // The file transfer helper gets no label. Any other account gets text, colour and
                // background, and is made visible again in case an earlier pass hid it.
                if (SessionHelper.isFileTransferHelper(data.getImCode())) {
                    tvContactType.setVisibility(View.GONE);
                } else {
                    tvContactType.setText("系统号");
                    tvContactType.setTextColor(Color.parseColor("#50BF3B"));
                    tvContactType.setBackgroundResource(R.drawable.message_contact_system_num_type_text_view_bg);

                    if (tvContactType.getVisibility() != View.VISIBLE) {
                        tvContactType.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    protected void inflateTitleLayout(FrameLayout frameLayout) {
        LayoutInflater.from(getContext()).inflate(R.layout.message_servicenum_middle_title, frameLayout);
        tvContactType = frameLayout.findViewById(R.id.tv_contact_type);
    }

    /**
     * Public switch for the inherited incoming-message observer; false removes the same instance
     * that true added.
     */
    public void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, register);
    }

    @Override
    protected void startDetailActivity() {
        if (getActivity() != null) {
            ServiceNumberProfileActivity.Companion.start(getActivity(), sessionId);
        }
    }

    @Override
    protected InputPanel createInputPanel(Container container) {
        return new SystemNumInputPanel(container, rootView, getActionList());
    }

    @Override
    protected MessageListPanelExBase createMessageListPanel(Container container, IMMessage anchor) {
        return new SystemNumMessageListPanelEx(container, rootView, anchor, false, 0);
    }

    @Override
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();

        if (SessionHelper.isFileTransferHelper(container.account)) {
            actions.add(new CaptureAction());
            actions.add(new LongTextAction());
            actions.add(new IdAction());
            actions.add(new TodoAction());
            actions.add(new ScheduleAction());
            actions.add(new FileAction(sessionId));
        } else {
            actions.add(new CaptureAction());
            actions.add(new FileAction(sessionId));
            actions.add(new IdAction());
            actions.add(new TodoAction());
        }

        return actions;
    }


    @Override
    public void setIsMoreSelect(boolean isMoreSelect) {
        super.setIsMoreSelect(isMoreSelect);
    }


}
