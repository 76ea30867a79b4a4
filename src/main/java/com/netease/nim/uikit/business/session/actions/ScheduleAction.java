/*
 * Input-panel action that opens schedule creation, passing an empty string and the container's
 * participants as JSON; no result is handled here.
 */
package com.netease.nim.uikit.business.session.actions;

import com.ixtavan.tata.common.flutter.FlutterManager;
import com.ixtavan.tata.message.R;

/**
 * 日程
 */
public class ScheduleAction extends BaseAction {
    public ScheduleAction() {
        super(R.drawable.message_icon_create_schedule, R.string.input_panel_create_schedule);
    }

    @Override
    public void onClick() {
        FlutterManager.createSchedule(getActivity(), "", getContainer().getParticipantsJson());
    }

    private static final String TAG = "ScheduleAction";
}
