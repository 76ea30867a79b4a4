/*
 * Opens chat screens and profile pages, and answers questions about special accounts. init
 * registers the custom attachment parser with the message service and starts the red packet
 * client. startP2PSession sends system numbers and service numbers to their own pages and every
 * other account to the P2P chat activity with a file-sending action. startTeamSession opens the
 * team chat with a shared customization that has an ack-message action. Both chat paths go through
 * start, which sets the task flags that the context needs.
 */
package com.netease.nim.demo.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixtavan.tata.common.sp.CommonManager;
import com.ixtavan.tata.message.NotDisturbDrawerActivity;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.redpacket.NIMRedPacketClient;
import com.netease.nim.demo.session.action.AckMessageAction;
import com.netease.nim.demo.session.action.FileAction;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nim.demo.servicenum.ServiceNumActivity;
import com.netease.nim.demo.servicenum.SystemNumActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.contact.activity.UserProfileActivity;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;

/**
 * 会话的入口：注册自定义消息的解析器（消息的 view holder 由附件类决定，见 MsgViewHolderFactory），
 * 按对方的类型（系统号、服务号、普通用户、群）打开聊天界面并带上各自的定制。
 */
public class SessionHelper {

    /**
     * Built on first use and then shared by every team session. The P2P customization is built
     * again for each call instead, because its FileAction holds the account.
     */
    private static SessionCustomization teamCustomization;

    public static void init() {
        // Registers the parser with the SDK message service, so custom attachments can be turned
        // back into objects.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
        NIMRedPacketClient.init(NimUIKit.getContext());
    }

    public static void startP2PSession(Context context, String account) {
        // Uses the defaults: no clear-top, no anchor message, no automatic red packet page, and no
        // return to the session list tab.
        startP2PSession(context, account, false, null, false);
    }

    public static void startP2PSession(Context context, String account, boolean clearTop, IMMessage anchor,
                                       boolean isAutoShowPopEnvelopePage) {
        startP2PSession(context, account, clearTop, anchor, isAutoShowPopEnvelopePage, false);
    }

    public static void startP2PSession(Context context, String account, boolean clearTop, IMMessage anchor,
                                       boolean isAutoShowPopEnvelopePage, boolean backToSessionListTab) {
        // The user is null when the provider has no info or its info is not a SessionListBean.
        // Such users fall through to the normal P2P chat.
        SessionListBean user = getUser(account);
        // System numbers are checked before service numbers. Those pages get null and false in
        // place of the anchor and the pop-envelope flag.
        if (user != null && user.isSystemNum()) {
            SystemNumActivity.start(context, account, null, backToSessionListTab, false);
            return;
        }
        if (user != null && user.isServiceNum()) {
            ServiceNumActivity.start(context, account, null, backToSessionListTab, false);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, P2PMessageActivity.class);
        intent.putExtra("account", account);
        // A new customization holding a FileAction bound to this account.
        intent.putExtra("customization", getP2pCustomization(account));
        intent.putExtra("anchor", anchor);
        intent.putExtra("isAutoShowPopEnvelopePage", isAutoShowPopEnvelopePage);
        intent.putExtra("backToSessionListTab", backToSessionListTab);
        start(context, intent, clearTop);
    }

    public static void startTeamSession(Context context, String tid) {
        startTeamSession(context, tid, false, null, false);
    }

    public static void startTeamSession(Context context, String tid, boolean clearTop, IMMessage anchor,
                                        boolean isAutoShowPopEnvelopePage) {
        Intent intent = new Intent();
        intent.setClass(context, TeamMessageActivity.class);
        // The team id travels under the same "account" key that P2P sessions use. The
        // back-to-session-list flag is not set for teams.
        intent.putExtra("account", tid);
        intent.putExtra("customization", getTeamCustomization());
        intent.putExtra("anchor", anchor);
        intent.putExtra("isAutoShowPopEnvelopePage", isAutoShowPopEnvelopePage);
        start(context, intent, clearTop);
    }

    private static void start(Context context, Intent intent, boolean clearTop) {
        // With clearTop, an existing chat activity in the task is brought forward and the
        // activities above it are finished. Without it, SINGLE_TOP only reuses the activity when
        // it is already on top.
        intent.addFlags(clearTop ? Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                : Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Starting an activity from a non-Activity context, such as the application, needs
        // NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 单聊的更多操作：发文件 */
    private static SessionCustomization getP2pCustomization(String account) {
        // The list holds just the file action, so any UIKit default actions that
        // customization.actions may replace are not included here.
        SessionCustomization customization = new SessionCustomization();
        ArrayList<BaseAction> actions = new ArrayList<>();
        actions.add(new FileAction(account));
        customization.actions = actions;
        return customization;
    }

    /** 群聊的更多操作：已读回执消息 */
    private static SessionCustomization getTeamCustomization() {
        // Lazy and not synchronized, so this is meant to be called on one thread, such as the UI
        // thread.
        if (teamCustomization == null) {
            teamCustomization = new SessionCustomization();
            ArrayList<BaseAction> actions = new ArrayList<>();
            actions.add(new AckMessageAction());
            teamCustomization.actions = actions;
        }
        return teamCustomization;
    }

    /** 个人主页（资料页） */
    public static void startHomePage(Context context, String account) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        // Unlike the chat intents, the account goes under "sessionId" here.
        intent.putExtra("sessionId", account);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 点 @某人：打开他的主页 */
    public static void startAitSkip(Context context, String account) {
        startHomePage(context, account);
    }

    public static void startNotDisturbDrawer(Context context) {
        NotDisturbDrawerActivity.startActivity(context);
    }

    public static boolean isFileTransferHelper(String account) {
        // The file transfer helper is whichever account CommonManager reports as its file transfer
        // code.
        String fileTransfer = CommonManager.getInstance().getFileTransferImCode();
        // An empty account is never the helper, even when the stored code is also empty. For
        // example, "" and "" give false.
        return !TextUtils.isEmpty(account) && TextUtils.equals(account, fileTransfer);
    }

    /**
     * user must not be null. It is true for system numbers other than the file transfer helper.
     */
    public static boolean isSystemNumberButNotFileTransferHelper(SessionListBean user) {
        return user.isSystemNum() && !isFileTransferHelper(user.getImCode());
    }

    public static boolean isMyselfSession(String sessionId) {
        // Compares with the logged-in account in DemoCache. An empty id gives false.
        return !TextUtils.isEmpty(sessionId) && TextUtils.equals(sessionId, DemoCache.getAccount());
    }

    private static SessionListBean getUser(String account) {
        UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        // Returns null for a null info or for any other UserInfo type.
        return info instanceof SessionListBean ? (SessionListBean) info : null;
    }
}
