/*
 * Shows one message thread, with an anchor message and a thread message, in a
 * ReplyWallMessageFragment, opened through start() or the router path. start() checks its inputs
 * and puts every argument into intent extras. On both create and new intent, the activity gives
 * the full extras bundle to a freshly built fragment. The activity itself keeps only the account
 * and the customization. It passes back presses and activity results on to the fragment first.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixtavan.tata.common.provider.RouterPath;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.fragment.ReplyWallMessageFragment;
import com.netease.nim.uikit.common.activity.BaseUIActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

@Route(path = RouterPath.CHAT_REPLY_WALL)
public class ReplyWallMessageActivity extends BaseUIActivity {
    private static final String TAG = "ReplyWallMessageActivity";
    // intent data
    protected String sessionId;
    // model
    protected ReplyWallMessageFragment messageFragment;

    private SessionCustomization customization;

    public static void start(Context context, String account, SessionTypeEnum sessionType,
                             SessionCustomization customization, IMMessage anchor, IMMessage threadMsg, boolean isFromSearch) {
        // A null context, anchor or thread message logs an error and starts nothing; account and
        // sessionType are not checked.
        if (context == null || anchor == null || threadMsg == null) {
            Blog.e(TAG,"parameter is error");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("type", sessionType);
        intent.putExtra("customization", customization);
        intent.putExtra("isFromSearch", isFromSearch);
        intent.putExtra("anchor",anchor);
        intent.putExtra("threadMsg",threadMsg);
        intent.setClass(context, ReplyWallMessageActivity.class);
        // If this screen is already on top it is reused. onNewIntent takes the new extras and shows
        // the requested thread in a new fragment.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Blog.d(TAG, "onCreate");
        parseIntent();
        messageFragment = (ReplyWallMessageFragment) switchContent(fragment());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Blog.d(TAG, "onDestroy");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Blog.d(TAG,"onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Blog.d(TAG,"onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Blog.d(TAG,"onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Blog.d(TAG,"onPause");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Blog.d(TAG,"onNewIntent");
        // setIntent must come first because parseIntent and fragment() both read getIntent();
        // without it they would see the old extras.
        setIntent(intent);
        parseIntent();
        // A new fragment replaces the current one instead of reloading it.
        messageFragment = (ReplyWallMessageFragment) switchContent(fragment());
    }

    private ReplyWallMessageFragment fragment() {
        // The whole extras bundle becomes the fragment's arguments, so the fragment receives
        // anchor, threadMsg, type and isFromSearch directly.
        Bundle arguments = getIntent().getExtras();
        ReplyWallMessageFragment fragment = new ReplyWallMessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    private void parseIntent() {
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("account");
        // customization is null when the caller passed none, which onActivityResult guards
        // against.
        customization = (SessionCustomization) intent.getSerializableExtra("customization");
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance, and the default back action runs only when there is
        // no fragment or it returns false.
        if (messageFragment == null || !messageFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayout() {
        // 复用群聊界面的布局
        return R.layout.nim_team_message_activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment and then to the customization, each only when it is present.
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (customization != null) {
            customization.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
