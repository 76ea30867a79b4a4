/*
 * Gates and routes the red-packet screens on one static enabled flag. init only sets that flag and
 * ignores the context; until it runs, every entry point returns without doing anything. Sending
 * opens the team or one-to-one send screen by session type, and opening either shows the open
 * dialog or goes to the detail screen.
 */
package com.netease.nim.demo.redpacket;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.redpacket.ui.P2PRedPacketActivity;
import com.netease.nim.demo.redpacket.ui.TeamRedPacketActivity;
import com.netease.nim.demo.session.redpacket.Constants;
import com.netease.nim.demo.session.redpacket.RedPacketBaseInfo;
import com.netease.nim.demo.session.redpacket.RedPacketDetailActivity;
import com.netease.nim.demo.session.redpacket.RedPacketOpenDialogFragment;
import com.netease.nim.demo.session.redpacket.RedPacketStatusObserver;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class NIMRedPacketClient {

    private static final String TAG = "NIMRedPacketClient";

    /**
     * Process-wide flag; once set by init it is never cleared here.
     */
    private static boolean init;


    public static void init(Context context) {
        init = true;
    }

    public static boolean isEnable() {
        return init;
    }

    private static boolean checkValid() {
        if (!init) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Any session type other than Team, not only P2P, opens the one-to-one screen. The transition
     * override follows the start call because it applies to the switch just launched, making the
     * new screen rise from the bottom while the current one stays still.
     */
    public static void startSendRpActivity(Activity activity, SessionTypeEnum sessionType, String sessionId, int requestCode) {
        if (!checkValid()) {
            return;
        }

        if (sessionType == SessionTypeEnum.Team) {
            TeamRedPacketActivity.start(activity, sessionId, requestCode);
        } else {
            P2PRedPacketActivity.start(activity, sessionId, requestCode);
        }
        activity.overridePendingTransition(R.anim.activity_open_from_bottom, R.anim.activity_no_anim);
    }

    /**
     * An opened packet (any status past NO_GET), or a P2P packet its sender taps, goes straight to the
     * detail; any other packet shows the open dialog, which reports the new status to the observer.
     */
    public static void startOpenRpDialog(Activity activity, SessionTypeEnum sessionType, RedPacketBaseInfo redPacketBaseInfo, RedPacketStatusObserver redPacketObserver) {
        if (!checkValid()) {
            Blog.i(TAG, "startOpenRpDialog:not init, return");
            return;
        }
        if (redPacketBaseInfo.getStatus() > Constants.RedPacketStatus.NO_GET
                || (sessionType == SessionTypeEnum.P2P && !redPacketBaseInfo.isReceivedMessage())) {
            startRpDetailActivity(activity, redPacketBaseInfo, sessionType);
            return;
        }
        // The activity must be a FragmentActivity, or this cast throws ClassCastException.
        RedPacketOpenDialogFragment.newInstance(redPacketBaseInfo, sessionType, redPacketObserver)
                .show(((FragmentActivity) activity).getSupportFragmentManager(), RedPacketOpenDialogFragment.TAG);
    }

    /**
     * Unlike startOpenRpDialog, a disabled client returns here without logging. The session type
     * is passed as its integer value.
     */
    public static void startRpDetailActivity(Activity activity, RedPacketBaseInfo redPacketBaseInfo, SessionTypeEnum sessionType) {
        if (checkValid()) {
            RedPacketDetailActivity.start(activity, redPacketBaseInfo, sessionType.getValue(), false);
        }
    }
}
