/*
 * Shows a service-account chat whose bottom area switches between the normal input panel and a
 * menu view. After the activity is created, the fragment registers itself as the container's
 * switch module, builds the menu view, looks up the peer's info, and fetches the menu by the
 * peer's display number on an IO thread. A fetched menu is serialized to JSON and compared with a
 * cached string. The view is updated and the cache rewritten only when the two differ.
 * ServiceNumInputPanel's switch button calls back through setServiceNumView() to move between the
 * two panels.
 */
package com.netease.nim.demo.servicenum;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.data.vo.ServiceNumMenuInfoResponse;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.ServiceNumberProfileActivity;
import com.ixtavan.tata.message.data.repo.ChatApiRepository;
import com.ixtavan.tata.message.data.vo.ServiceNumMenuRequest;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.ServiceNumMenuSPHelper;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.CaptureAction;
import com.netease.nim.uikit.business.session.actions.EmptyAction;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ServiceNumSwitchModule;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nim.uikit.business.session.module.list.ServiceNumBottomView;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ServiceNumFragment extends MessageFragment implements ServiceNumSwitchModule {
    /**
     * Built in onActivityCreated(); switchServiceNumBottomPanel() does nothing while it is still
     * null.
     */
    private ServiceNumBottomView serviceNumBottomView;
    /**
     * Typed reference to the panel made in createInputPanel(), kept so the service-specific
     * showServiceNumSwitchView() can be called.
     */
    private ServiceNumInputPanel serviceNumInputPanel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment so the input panel's switch button can reach setServiceNumView()
        // through the container.
        container.setServiceNumSwitchModule(this);
        serviceNumBottomView = new ServiceNumBottomView(container, container.activity, rootView);
        serviceNumBottomView.init();

        // If the callback brings no info, no menu is requested and a "parameter error" toast is
        // shown. Otherwise the menu is requested by the display number, not by the session id.
        NimUIKit.getUserInfoProvider().getUserInfo(sessionId,
                new SimpleCallback<SessionListBean>() {
                    @Override
                    public void onResult(boolean success, SessionListBean info, int code) {
                        if (info != null) {
                            getServiceNumBottomMenu(info.getDisplayNumber());
                        } else {
                            ToastUtils.showToast("参数错误");
                        }
                    }
                });
    }

    @Override
    protected void inflateTitleLayout(FrameLayout frameLayout) {
        LayoutInflater.from(getContext()).inflate(R.layout.message_servicenum_middle_title, frameLayout);
        TextView tvContactType = frameLayout.findViewById(R.id.tv_contact_type);
        tvContactType.setText("服务号");
        tvContactType.setTextColor(Color.parseColor("#FF8933"));
        tvContactType.setBackgroundResource(R.drawable.message_contact_service_num_type_text_view_bg);
    }

    @Override
    protected void startDetailActivity() {
        if (getActivity() != null) {
            ServiceNumberProfileActivity.Companion.start(getActivity(), sessionId);
        }
    }

    /**
     * Turning multi-select on hides the menu view. Turning it off hides the input panel and shows
     * the menu, so leaving multi-select always returns to the menu.
     */
    @Override
    public void setIsMoreSelect(boolean isMoreSelect) {
        super.setIsMoreSelect(isMoreSelect);
        if (isMoreSelect) {
            serviceNumBottomView.hide();
        } else {
            inputPanel.hide();
            serviceNumBottomView.show();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(sessionId);
        if (userInfo != null) {
            // The cast requires the user info provider to return a SessionListBean for this
            // account; any other UserInfo type throws a ClassCastException here.
            SessionListBean data = (SessionListBean) userInfo;
            tvName.setText(data.getName());
        }
    }

    @Override
    protected MessageListPanelExBase createMessageListPanel(Container container, IMMessage anchor) {
        return new ServiceNumMessageListPanelEx(container, rootView, anchor, false, 0);
    }

    @Override
    protected InputPanel createInputPanel(Container container) {
        serviceNumInputPanel = new ServiceNumInputPanel(container, rootView, getActionList());

        return serviceNumInputPanel;
    }

    @Override
    protected List<BaseAction> getActionList() {
        // Four fixed slots come first: capture plus three EmptyAction placeholders. Customization
        // actions follow them; for example, two custom actions give a list of six.
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new CaptureAction());
        actions.add(new EmptyAction());
        actions.add(new EmptyAction());
        actions.add(new EmptyAction());

        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }

        return actions;
    }

    @Override
    public void setServiceNumView(boolean show) {
        switchServiceNumBottomPanel(show);
    }

    /**
     * With visible true, the menu and the switch ("comeback") button are shown and the input panel
     * is collapsed. With false, the menu is hidden and the input panel is shown again. Both
     * branches are skipped while the menu view has not yet been built.
     */
    public void switchServiceNumBottomPanel(boolean visible) {
        if (visible) {
            if (serviceNumBottomView != null) {
                serviceNumBottomView.show();

                // 显示一下comeback按钮
                serviceNumInputPanel.showServiceNumSwitchView(true);

                // 收起 inputPanel
                inputPanel.hide();
            }
        } else {
            if (serviceNumBottomView != null) {
                serviceNumBottomView.hide();

                inputPanel.show();
            }
        }
    }

    protected void getServiceNumBottomMenu(String displayNumber) {
        ServiceNumMenuRequest request = new ServiceNumMenuRequest(displayNumber);
        // subscribeOn(io) runs the request on the IO scheduler, and observeOn(mainThread) delivers
        // both handlers on the UI thread, so setData and the cache write happen there. On error,
        // the exception is only logged and the menu already shown stays in place.
        ChatApiRepository.Companion.getInstance().getServiceNumMenu(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    // An identical menu returns false and leaves the view with its current data.
                    if (saveMenuCache(response)) {
                        serviceNumBottomView.setData(response);
                    }
                }, e -> {
                    e.printStackTrace();
                    Blog.d("throwable:" + e.getMessage());
                });
    }

    /**
     * 保存菜单数据，如果数据没有改变，返回false
     */
    private boolean saveMenuCache(ServiceNumMenuInfoResponse response) {
        // 比较是否有变化，如果无变化退出，否则保存底部菜单
        String serviceNumInfo = ServiceNumMenuSPHelper.getServiceNumInfo(container.activity, container.account);
        // The Gson JSON of the response is the comparison key: if it equals the stored string,
        // nothing is written and false is returned. If it differs, the new JSON is stored under
        // sessionId and true is returned.
        String gsonStr = new Gson().toJson(response);
        if (!serviceNumInfo.equals(gsonStr)) {
            ServiceNumMenuSPHelper.addServiceNumInfo(getContext(), sessionId, gsonStr);
            return true;
        }
        return false;
    }
}
