/*
 * Runs the video-call button of a chat input panel. A click first runs an environment check that
 * can stop it. It then asks for the microphone permission and, only from that callback, for the
 * camera, so the two requests never overlap. A call starts only when both are granted, and either
 * denial shows a dialog offering the app's system settings page. A one-to-one session calls the
 * peer at once, while a team session opens a member picker and starts the group call in
 * onActivityResult with the members that were picked.
 */
package com.netease.nim.uikit.business.session.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;


import com.ixtavan.tata.common.avcall.AVCallConstants;
import com.ixtavan.tata.common.enums.AVCallType;
import com.ixtavan.tata.common.manager.Hubble;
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
import java.util.Collections;

/**
 * 视频通话
 */

public class VideoCallAction extends BaseAction {
    public VideoCallAction() {
        super(R.drawable.message_icon_dialogue_video, R.string.input_panel_video);
    }

    @Override
    public void onClick() {
        // When the check returns true, the click ends here and no permission is requested.
        if (CheckUtils.checkAVEnvIntercept(getActivity())) {
            return;
        }
        PermissionsHelper.getInstance().requestPermission(
                getActivity(),
                new String[]{Manifest.permission.RECORD_AUDIO},
                granted -> {
                    // granted is a nullable Boolean, so a null result is handled the same as a
                    // denial.
                    if (granted != null && granted) {
                        requestCameraPermission();
                    } else {
                        showRecordAudioDialog();
                    }

                    return null;
                },
                null,
                null,
                null
        );
    }

    /**
     * This second permission step is reached only after the microphone has been granted.
     */
    private void requestCameraPermission() {
        PermissionsHelper.getInstance().requestPermission(
                getActivity(),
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
                null
        );
    }

    private void showRecordAudioDialog() {
        DialogUtils.INSTANCE.showSubmitDialog(getActivity(), getActivity().getString(R.string.common_no_record_audio_permission), getActivity().getString(R.string.common_request_record_audio_failed), getActivity().getString(R.string.common_setting), getActivity().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                try {
                    Intent intent = new Intent();
                    // This settings action opens the app's system details page, which is chosen by
                    // the package URI built on the next line.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
            }
        });
    }

    /**
     * The flow matches showRecordAudioDialog, with camera-permission texts.
     */
    private void showCameraDialog() {
        DialogUtils.INSTANCE.showSubmitDialog(getActivity(), getActivity().getString(R.string.common_no_camera_permission), getActivity().getString(R.string.common_request_camera_failed), getActivity().getString(R.string.common_setting), getActivity().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
            }
        });
    }

    private void startCall(){
        // requestSource stays null for session types other than P2P and Team, so no call starts
        // and no analytics event is sent for them.
        String requestSource = null;
        if (getContainer().sessionType == SessionTypeEnum.P2P) {
            // The peer account is both the session id and the only entry in a mutable callee list.
            AVCallHelper.getInstance().startAVCall(getActivity(), AVCallType.Video1v1SessionSend, getContainer().account, SessionTypeEnum.P2P, new ArrayList<String>(Collections.singletonList(getContainer().account)));
            requestSource = "im_single";
        } else if (getContainer().sessionType == SessionTypeEnum.Team) {
            // The cast assumes that a Team session is hosted by TeamMessageActivity, and the
            // picker is capped at RTC_MAX_USER_COUNT members.
            SelectTeamMemberActivity.startActivityForResult(getActivity(), ((TeamMessageActivity) getActivity()).getTeam().getId(), AVCallConstants.RTC_MAX_USER_COUNT, makeRequestCode(10));
            requestSource = "im_group";
        }

        if (requestSource != null) {
            Hubble.INSTANCE.avcallEvent("7728920885880832", requestSource);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 with RESULT_OK starts the group call, so a cancelled picker does
        // nothing; the picked accounts come from the "data" extra.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> selected = data.getStringArrayListExtra("data");
            AVCallHelper.getInstance().startAVCall(getActivity(), AVCallType.Video1vnSessionSend, getContainer().account, SessionTypeEnum.Team, selected);
        }
    }
}
