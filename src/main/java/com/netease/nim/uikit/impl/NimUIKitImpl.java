/*
 * Holds the kit's process-wide static state: the application context, options, signed-in account,
 * default user and team providers, and the shared change observables. Most getters return null
 * until init has run; getOptions alone falls back to default options. login wraps the SDK auth
 * call so that the account is stored and its profile fetched before the caller's callback runs,
 * while logout clears the account and both caches. The robot, super team, alias and message filter
 * hooks are fixed lambdas that find nothing and filter nothing. startWpsPreview opens a file
 * viewer activity by class name.
 */
package com.netease.nim.uikit.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.team.TeamChangedObservable;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.impl.cache.TeamDataCache;
import com.netease.nim.uikit.impl.provider.DefaultTeamProvider;
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.NimRobotInfo;
import com.netease.nimlib.sdk.superteam.SuperTeam;

import java.io.Serializable;

/**
 * UIKit 的实现：保存 init 时的配置与各提供者，登录后保存当前帐号。
 */
public final class NimUIKitImpl {

    /** 机器人资料提供者；本应用没有机器人资料来源，查不到时返回 null */
    public interface RobotInfoProvider {
        NimRobotInfo getRobotByAccount(String account);
    }

    /** 超大群资料提供者 */
    public interface SuperTeamProvider {
        SuperTeam getTeamById(String teamId);
    }

    /** 好友备注提供者 */
    public interface ContactProvider {
        String getAlias(String account);
    }

    /** 消息过滤：返回 true 的消息不参与撤回/转发 */
    public interface MsgFilter {
        boolean shouldIgnore(IMMessage message);
    }

    /**
     * Stored as the application context, so keeping it in a static field does not hold on to an
     * activity.
     */
    private static Context context;
    /**
     * Stays null until a login succeeds or setAccount is called, and logout resets it to null.
     */
    private static String account;
    private static UIKitOptions options;
    private static boolean initComplete;
    private static boolean onlineStateEnabled;

    private static DefaultUserInfoProvider userInfoProvider;
    private static TeamProvider teamProvider;
    private static CustomPushContentProvider customPushContentProvider;
    private static Object onlineStateContentProvider;
    /**
     * These are final constants with no setter, so robot, super team and alias lookups always
     * yield null, and no message is ever ignored for revoke or forward.
     */
    private static final RobotInfoProvider robotInfoProvider = account -> null;
    private static final SuperTeamProvider superTeamProvider = teamId -> null;
    private static final ContactProvider contactProvider = account -> null;
    private static final MsgFilter msgRevokeFilter = message -> false;
    private static final MsgFilter msgForwardFilter = message -> false;

    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();
    private static final TeamChangedObservable teamChangedObservable = new TeamChangedObservable();

    private NimUIKitImpl() {
    }

    public static void init(Context context, UIKitOptions options) {
        NimUIKitImpl.context = context.getApplicationContext();
        NimUIKitImpl.options = options != null ? options : new UIKitOptions();
        // The providers are created only on the first init; a later init keeps the same instances
        // and their caches.
        if (userInfoProvider == null) {
            userInfoProvider = new DefaultUserInfoProvider();
            // With no account saved yet, getUserInfo returns at once for the empty account and
            // starts no fetch.
            userInfoProvider.getUserInfo(account); // an account saved before the kit started
        }
        if (teamProvider == null) {
            teamProvider = new DefaultTeamProvider();
        }
        // Runs on every init call, not just the first.
        TeamDataCache.getInstance().registerObservers(true);
        // Set last, so once this flag is true the providers exist.
        initComplete = true;
    }

    public static boolean isInitComplete() {
        return initComplete;
    }

    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // The account is stored before the caller's callback runs, so getAccount() already
                // returns it inside onSuccess. Failure paths leave the account as it was.
                setAccount(param.getAccount());
                if (callback != null) {
                    callback.onSuccess(param);
                }
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) {
                    callback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        });
        return future;
    }

    public static void logout() {
        // After the SDK logout, the account is cleared, then the team cache, then the user cache;
        // TeamDataCache keeps its observers registered.
        NIMClient.getService(AuthService.class).logout();
        account = null;
        TeamDataCache.getInstance().clear();
        if (userInfoProvider != null) {
            userInfoProvider.clear();
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    /** The signed-in account; its own profile is fetched now, as screens read it from the cache. */
    public static void setAccount(String account) {
        NimUIKitImpl.account = account;
        // Before init the provider is null, so the profile is only fetched later, when init runs.
        if (userInfoProvider != null) {
            userInfoProvider.getUserInfo(account);
        }
    }

    public static UIKitOptions getOptions() {
        // Lazily defaults so StorageUtil can read appCacheDir before init; a later init replaces
        // this object.
        if (options == null) {
            options = new UIKitOptions();
        }
        return options;
    }

    public static DefaultUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static TeamProvider getTeamProvider() {
        return teamProvider;
    }

    public static SuperTeamProvider getSuperTeamProvider() {
        return superTeamProvider;
    }

    public static ContactProvider getContactProvider() {
        return contactProvider;
    }

    public static RobotInfoProvider getRobotInfoProvider() {
        return robotInfoProvider;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }

    public static void setCustomPushContentProvider(CustomPushContentProvider provider) {
        customPushContentProvider = provider;
    }

    public static void setOnlineStateContentProvider(Object provider) {
        onlineStateContentProvider = provider;
    }

    public static void enableOnlineState() {
        // Reads the provider at call time, so setOnlineStateContentProvider must be called first;
        // otherwise the flag stays false.
        onlineStateEnabled = onlineStateContentProvider != null;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    public static TeamChangedObservable getTeamChangedObservable() {
        return teamChangedObservable;
    }

    public static MsgFilter getMsgRevokeFilter() {
        return msgRevokeFilter;
    }

    public static MsgFilter getMsgForwardFilter() {
        return msgForwardFilter;
    }

    /** 文件查看页（demo 模块），按类名打开，参数与它的 start 一致 */
    private static final String FILE_VIEWER = "com.netease.nim.demo.file.viewer.FileViewerActivity";

    /**
     * 预览消息里的文件：打开文件查看页，由它下载或打开本地文件。
     */
    public static void startWpsPreview(FileAttachment attachment, IMMessage message) {
        // Does nothing before init, because the activity is started from the stored context.
        if (attachment == null || context == null) {
            return;
        }
        // Falls back to the file name when the display name is empty.
        String name = TextUtils.isEmpty(attachment.getDisplayName()) ? attachment.getFileName() : attachment.getDisplayName();
        Intent intent = new Intent();
        intent.setClassName(context, FILE_VIEWER);
        intent.putExtra("DISPLAYNAME", name);
        intent.putExtra("SIZE", attachment.getSize());
        intent.putExtra("URL", attachment.getUrl());
        intent.putExtra("message", (Serializable) message);
        intent.putExtra("fromTYpe", -1);
        // Required because the stored context is the application context, which is not an activity
        // and cannot start one into an existing task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
