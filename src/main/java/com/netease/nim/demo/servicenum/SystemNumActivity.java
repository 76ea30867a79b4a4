/*
 * Hosts a one-to-one chat screen for a system account. start() packs the peer account and options
 * into an Intent, and the base activity then asks fragment() and getLayout() to place a
 * SystemNumFragment inside the shared message layout. onCreate turns on online-state display,
 * registers a custom-notification observer and a user-info observer, and starts an async info
 * lookup. onDestroy removes both observers through the same switch. The user-info observer and the
 * lookup callback both end in initData(), and only for the inherited sessionId.
 */
package com.netease.nim.demo.servicenum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.session.activity.BaseMessageActivity;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.List;

/**
 * 点对点聊天界面
 */
public class SystemNumActivity extends BaseMessageActivity {
    private static final String TAG = "SystemNumActivity";
    private SystemNumFragment fragment;

    /**
     * Builds the launch Intent; fragment() forwards these extras to the fragment. CLEAR_TOP with
     * SINGLE_TOP brings an existing instance forward rather than opening a second copy on top.
     */
    public static void start(Context context, String account, SessionCustomization customization,
                             boolean backToSessionListTab, boolean isFromSearch) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("customization", customization);
        intent.putExtra("backToSessionListTab", backToSessionListTab);
        intent.putExtra("isFromSearch", isFromSearch);
        intent.setClass(context, SystemNumActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * While registered, drops any notification whose session id differs from this one or whose
     * session type is not P2P.
     */
    private Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            if (!sessionId.equals(message.getSessionId())
                    || message.getSessionType() != SessionTypeEnum.P2P) {
                return;
            }
        }
    };

    /**
     * Reacts only to batches that contain this session's account; all other user-info changes are
     * ignored.
     */
    private UserInfoObserver userInfoObserver = list -> {
        if (!list.contains(sessionId)) {
            return;
        }

        initData();
    };

    /**
     * 声音传感器
     */
    @Override
    protected boolean enableSensor() {
        return true;
    }

    /**
     * Refreshes through initData() only when the async lookup reports success; a failed lookup
     * changes nothing.
     */
    private void getInfoByImCode() {
        NimUIKit.getUserInfoProvider().getUserInfoAsync(sessionId, (success, result, code) -> {
            if (success) {
                initData();
            }

        });
    }

    // ///////////////////////////////////LifeCycle//////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Observers are registered before the async lookup begins, so an info change arriving
        // during the lookup is still delivered.
        initView();
        displayOnlineState();
        registerObservers(true);
        getInfoByImCode();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // false removes the observer instances that onCreate registered.
        registerObservers(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void displayOnlineState() {
        NimUIKitImpl.enableOnlineState();
    }

    /**
     * A single flag keeps registration and removal symmetric between onCreate and onDestroy.
     */
    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver,
                register);
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 初始化fragment
     */
    @Override
    protected MessageFragment fragment() {
        // 添加fragment
        Bundle arguments = getIntent().getExtras();
        // Intent.getExtras() returns null when the intent carries no extras, so an empty Bundle is
        // used and the P2P type can still be set.
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        fragment = new SystemNumFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(com.ixtavan.tata.message.R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return com.ixtavan.tata.message.R.layout.nim_message_activity;
    }

    private void initView(){

    }

    private void initData(){

    }



}
