/*
 * Input-panel action that starts a team meeting call. A click passes an environment check and then
 * requests microphone permission. Only after that is granted is camera permission requested, and
 * each denial shows its own dialog offering the app's settings page. With both permissions
 * granted, a team-member picker opens, and the meeting starts in onActivityResult with the
 * selected accounts.
 */
package com.netease.nim.uikit.business.session.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;


import com.ixtavan.tata.common.avcall.AVCallConstants;
import com.ixtavan.tata.common.enums.AVCallType;
import com.ixtavan.tata.common.utils.CheckUtils;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.PermissionsHelper;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.AVCallHelper;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.team.activity.SelectTeamMemberActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;

/**
 * 音视频
 */
public class MeetingCallAction extends BaseAction {

    public MeetingCallAction() {
        super(R.drawable.message_icon_dialogue_meeting, R.string.input_panel_meeting);
    }

    @Override
    public void onClick() {
        // A true result ends the click before any permission prompt.
        if (CheckUtils.checkAVEnvIntercept(getActivity())) {
            return;
        }

        PermissionsHelper.getInstance().requestPermission(getActivity(),
                new String[]{Manifest.permission.RECORD_AUDIO},
                granted -> {
                    // A null result counts as denial; the camera is requested only after the
                    // microphone is granted, so the prompts come one after the other.
                    if (granted != null && granted) {
                        requestCameraPermission();
                    } else {
                        showRecordAudioDialog();
                    }

                    return null;
                },
                null,
                null,
                null);
    }

    /**
     * Same pattern as the microphone request: null or false shows the camera dialog, and only true
     * proceeds to the member picker.
     */
    private void requestCameraPermission() {
        PermissionsHelper.getInstance().requestPermission(getActivity(),
                new String[]{Manifest.permission.CAMERA},
                granted -> {
                    if (granted != null && granted) {
                        startCall();
                    } else {
                        showCameraDialog();
                    }

                    return null;
                },
                null,
                null,
                null);
    }

    /**
     * The settings button opens the app's details page, with any failure caught and printed;
     * Cancel only records the click.
     */
    private void showRecordAudioDialog() {
        DialogUtils.INSTANCE.showSubmitDialog(
                getActivity(),
                getActivity().getString(R.string.common_no_record_audio_permission),
                getActivity().getString(R.string.common_request_record_audio_failed),
                getActivity().getString(R.string.common_setting),
                getActivity().getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                    }
                }
        );
    }

    /**
     * Same behavior as the microphone dialog, but with the camera permission texts.
     */
    private void showCameraDialog() {
        DialogUtils.INSTANCE.showSubmitDialog(
                getActivity(),
                getActivity().getString(R.string.common_no_camera_permission),
                getActivity().getString(R.string.common_request_camera_failed),
                getActivity().getString(R.string.common_setting),
                getActivity().getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                    }
                }
        );
    }

    private void startCall() {
        // There is no session-type check; the cast assumes a TeamMessageActivity host, and any
        // other host throws ClassCastException. Selection is capped at RTC_MAX_USER_COUNT.
        SelectTeamMemberActivity.startActivityForResult(getActivity(), ((TeamMessageActivity) getActivity()).getTeam().getId(),
                AVCallConstants.RTC_MAX_USER_COUNT, makeRequestCode(11));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 11 is the one given to makeRequestCode in startCall; a cancelled picker starts
        // nothing, and the selected accounts start a Meeting call for the session's team.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> accounts = data.getStringArrayListExtra("data");
            AVCallHelper.getInstance().startAVCall(getActivity(), AVCallType.Meeting, getContainer().account, SessionTypeEnum.Team, accounts);
        }
    }
}
