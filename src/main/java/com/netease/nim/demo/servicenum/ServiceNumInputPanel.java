/*
 * Extends the standard input panel with a switch view that moves a service-account chat between
 * its input area and its menu. Clicks go through the container's switch module, which
 * ServiceNumFragment registers as itself, and the switch view's visibility follows the panel's
 * unexpand mode.
 */
package com.netease.nim.demo.servicenum;

import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;

import java.util.List;

public class ServiceNumInputPanel extends InputPanel {
    private RelativeLayout serviceNumSwitchView;

    public ServiceNumInputPanel(Container container, View rootView, List<BaseAction> actions) {
        super(container, rootView, actions, null);
    }

    @Override
    public void init() {
        super.init();

        serviceNumSwitchView = rootView.findViewById(com.ixtavan.tata.message.R.id.service_num_switch_view);
        serviceNumSwitchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // While the bottom input container is visible, a click asks for the menu;
                // otherwise it asks for the input panel back.
                if (messageActivityBottomLayoutContainer.getVisibility() == View.VISIBLE) {
                    container.getServiceNumSwitchModule().setServiceNumView(true);
                } else {
                    container.getServiceNumSwitchModule().setServiceNumView(false);
                }
            }
        });
    }

    @Override
    public void unExpandMode(boolean unExpandMode) {
        super.unExpandMode(unExpandMode);
        // The switch view is shown exactly when the panel enters unexpanded mode and hidden when
        // it leaves it.
        showServiceNumSwitchView(unExpandMode);
    }

    public void showServiceNumSwitchView(boolean isShow){
        if(isShow){
            serviceNumSwitchView.setVisibility(View.VISIBLE);
        }else{
            serviceNumSwitchView.setVisibility(View.GONE);
        }
    }
}
