/*
 * Static front door to the UI kit. Every method except startP2PSession passes straight to
 * NimUIKitImpl, so the context, the account, the providers and the observables are held there and
 * not in this class. isInitComplete reports whether NimUIKitImpl counts init as finished.
 * startP2PSession alone builds its own Intent, naming the chat activity by a class-name string so
 * this class needs no compile-time reference to it.
 */
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.team.TeamChangedObservable;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * UIKit 对外接口：初始化一次，之后由它取上下文、当前帐号与各提供者。
 */
public final class NimUIKit {

    /**
     * The private constructor keeps this a holder of static methods that is never instantiated.
     */
    private NimUIKit() {
    }

    public static void init(Context context, UIKitOptions options) {
        NimUIKitImpl.init(context, options);
    }

    public static boolean isInitComplete() {
        return NimUIKitImpl.isInitComplete();
    }

    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        return NimUIKitImpl.login(loginInfo, callback);
    }

    public static void logout() {
        NimUIKitImpl.logout();
    }

    public static Context getContext() {
        return NimUIKitImpl.getContext();
    }

    public static String getAccount() {
        return NimUIKitImpl.getAccount();
    }

    public static DefaultUserInfoProvider getUserInfoProvider() {
        return NimUIKitImpl.getUserInfoProvider();
    }

    public static TeamProvider getTeamProvider() {
        return NimUIKitImpl.getTeamProvider();
    }

    public static NimUIKitImpl.SuperTeamProvider getSuperTeamProvider() {
        return NimUIKitImpl.getSuperTeamProvider();
    }

    public static NimUIKitImpl.ContactProvider getContactProvider() {
        return NimUIKitImpl.getContactProvider();
    }

    public static UserInfoObservable getUserInfoObservable() {
        return NimUIKitImpl.getUserInfoObservable();
    }

    public static TeamChangedObservable getTeamChangedObservable() {
        return NimUIKitImpl.getTeamChangedObservable();
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        NimUIKitImpl.setCustomPushContentProvider(provider);
    }

    /**
     * The provider is typed as a plain Object and is forwarded unchecked.
     */
    public static void setOnlineStateContentProvider(Object provider) {
        NimUIKitImpl.setOnlineStateContentProvider(provider);
    }

    /** 单聊界面，按类名打开（参数与它的 start 一致） */
    private static final String P2P_ACTIVITY = "com.netease.nim.uikit.business.session.activity.P2PMessageActivity";

    /** 打开与 account 的单聊界面 */
    public static void startP2PSession(Context context, String account) {
        Intent intent = new Intent();
        // Naming the target by string means a renamed or moved activity class is only noticed at
        // run time, when startActivity fails.
        intent.setClassName(context, P2P_ACTIVITY);
        intent.putExtra("account", account);
        // If the chat activity is already in the task, CLEAR_TOP closes the activities above it
        // and SINGLE_TOP hands the Intent to that instance instead of creating a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Android refuses to start an activity from a non-Activity context, such as the
        // application context, unless FLAG_ACTIVITY_NEW_TASK is set, so the flag is added only in
        // that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWpsPreview(FileAttachment attachment, IMMessage message) {
        NimUIKitImpl.startWpsPreview(attachment, message);
    }
}
