/*
 * Input-panel action that starts an audio call from a chat session. A click first passes an
 * environment check and then asks for microphone permission. Once permission is granted, a
 * one-to-one session calls the peer directly. A team session instead opens a member picker, and
 * its result comes back through onActivityResult to start a group call. On denial, a dialog offers
 * to open the app's system settings page.
 */
package com.netease.nim.uikit.business.session.actions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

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
 * 音视频
 */
public class AudioCallAction extends BaseAction {

    public AudioCallAction() {
        super(R.drawable.message_icon_dialogue_phone, R.string.input_panel_phone_call);
    }

    @Override
    public void onClick() {
        // When the check returns true the click ends here, before any permission prompt is shown.
        if (CheckUtils.checkAVEnvIntercept(getActivity())) {
            return;
        }

        PermissionsHelper.getInstance().requestPermission(getActivity(),
                new String[]{Manifest.permission.RECORD_AUDIO},
                granted -> {
                    // granted is a boxed Boolean, so a null result is treated as a denial just
                    // like false.
                    if (granted != null && granted) {
                        startCall();
                    } else {
                        showRecordAudioDialog();
                    }
                    return null;
                },
                null,
                null,
                null);

    }

    private void startCall() {
        String eventName = null;
        // Only P2P and Team sessions do anything; any other session type leaves eventName null, so
        // neither a call nor a tracking event happens.
        if (getContainer().sessionType == SessionTypeEnum.P2P) {
            // For one-to-one calls the callee list is a mutable single-element list holding the
            // same session account that is passed as the call target.
            AVCallHelper.getInstance().startAVCall(getActivity(), AVCallType.Audio1v1SessionSend, getContainer().account, SessionTypeEnum.P2P, new ArrayList<>(Collections.singletonList(getContainer().account)));
            eventName = "im_single";
        } else if (getContainer().sessionType == SessionTypeEnum.Team) {
            // The cast assumes team sessions are hosted by TeamMessageActivity; any other host
            // throws ClassCastException. Selection is capped at RTC_MAX_USER_COUNT, and the call
            // itself starts later in onActivityResult.
            SelectTeamMemberActivity.startActivityForResult(getActivity(), ((TeamMessageActivity) getActivity()).getTeam().getId(),
                    AVCallConstants.RTC_MAX_USER_COUNT, makeRequestCode(9));
            eventName = "im_group";
        }
        if (eventName != null) {
            // The event is sent right after the call or picker is launched, not after a call
            // connects.
            Hubble.INSTANCE.avcallEvent("7728915767191552", eventName);
        }
    }

    /**
     * The settings button opens the app's details page; a failure to start it is caught and
     * printed so the click cannot crash the screen. Cancel only records the click.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 9 is the one given to makeRequestCode when the picker was opened; a cancelled
        // picker starts nothing. The selected accounts in the "data" extra become the callee list
        // of the group call.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> accounts = data.getStringArrayListExtra("data");
            AVCallHelper.getInstance().startAVCall(getActivity(), AVCallType.Audio1vnSessionSend, getContainer().account, SessionTypeEnum.Team, accounts);
        }
    }
}
