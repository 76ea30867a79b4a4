/*
 * Shows a banner at the top of the chat list after a forward, letting the user jump to the first
 * recipient's chat. The banner is inflated and attached once, on the first call to show, which
 * must come before any click because the click handler reads the stored contact. Each show makes
 * the banner visible and starts an animation that slides it up out of view and then hides it.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.data.RecentPersonBean;
import com.ixtavan.tata.common.data.RecentType;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.event.EnterChatEvent;
import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.greenrobot.eventbus.EventBus;

public class ForwardPatternTopView {
    private View contentView;
    private final Container container;
    private final Context context;
    private final View rootView;

    private TextView forwardSessionTv;
    private RecentPersonBean firstContactInfo;

    public ForwardPatternTopView(Container container, View view) {
        this.container = container;
        this.context = container.activity;
        this.rootView = view;
    }

    /**
     * Adds the banner to the list container with full width and top gravity, so it overlays the
     * top of the list.
     */
    private void init() {
        FrameLayout router = rootView.findViewById(R.id.message_activity_list_view_container);
        contentView =  LayoutInflater.from(context)
                .inflate( R.layout.nim_forward_pattern_top_layout, null);
        forwardSessionTv = contentView.findViewById(R.id.jump_to_new_chat);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        router.addView(contentView, layoutParams);
        setClickListener();
    }


    private void setClickListener() {
        // Any contact that is not a Team is opened as a P2P chat.
        forwardSessionTv.setOnClickListener(v -> {
            Tracker.onClick(v);
            String conversationId = firstContactInfo.getContactId();
            SessionTypeEnum sessionTypeEnum = SessionTypeEnum.P2P;
            if (firstContactInfo.getType() == RecentType.Team)
                sessionTypeEnum = SessionTypeEnum.Team;
            // If the recipient is the chat already open, the banner is hidden and no navigation
            // happens.
            if (conversationId.equals(container.account)) {
                contentView.clearAnimation();
                contentView.setVisibility(View.GONE);
                return;
            }

            // EnterChatEvent is posted first, and the new session is opened 20 ms later on the
            // main looper.
            EventBus.getDefault().post(new EnterChatEvent());

            String finalConversationId = conversationId;
            SessionTypeEnum finalSessionTypeEnum = sessionTypeEnum;
            new Handler(AppConfig.getApplication().getMainLooper()).postDelayed(
                    () -> {
                        if (finalSessionTypeEnum == SessionTypeEnum.P2P) {
                            SessionHelper.startP2PSession(context, finalConversationId);
                        } else {
                            SessionHelper.startTeamSession(context, finalConversationId);
                        }
                    }, 20);
        });
    }

    /**
     * Stores the contact for the click handler before the first lazy init, and restarts the show
     * and hide cycle on every call.
     */
    public void show(RecentPersonBean info) {
        this.firstContactInfo = info;
        if (contentView == null)
            init();
        contentView.setVisibility(View.VISIBLE);
        startHideAnimator();
    }

    public void startHideAnimator() {
        // Posting waits until the view is laid out, so getHeight returns the real banner height
        // for the slide distance.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // After a 2000 ms delay the banner slides up by its full height over 500 ms. When
                // the animation ends, the translation is reset and the view set to GONE, so the
                // next show starts from its normal position.
                contentView.animate()
                        .translationY(-contentView.getHeight())
                        .setDuration(500)
                        .setStartDelay(2000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                contentView.setTranslationX(0);
                                contentView.setTranslationY(0);
                                contentView.setVisibility(View.GONE);
                            }
                        });
            }
        });

    }

}
