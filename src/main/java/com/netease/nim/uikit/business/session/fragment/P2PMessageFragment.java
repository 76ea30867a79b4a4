/*
 * Runs a one-to-one chat screen. It fills the title bar with the peer's name, ringed avatar,
 * member badge, product line, company tag and medals, and it picks which shortcut buttons to show
 * from the signed-in role and the peer's user type. Order and reminder messages raised on EventBus
 * are sent into the session. Two kinds of local-only rows are injected into the list: a stored
 * greeting placed by its timestamp, and resignation rows kept at the end. Both are built with the
 * SDK builder, patched by reflection and tagged so they can be found again, and clearing the
 * history stops both from being rebuilt.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.common.customergreeting.TataCustomerGreetingStore;
import com.ixtavan.tata.common.data.vo.Medal;
import com.ixtavan.tata.common.event.CannotSendEvent;
import com.ixtavan.tata.common.event.SendOrderEvent;
import com.ixtavan.tata.common.event.SessionBatchStatusResponseEvent;
import com.ixtavan.tata.common.event.SessionHistoryClearedEvent;
import com.ixtavan.tata.common.event.TataCustomerGreetingDidUpdateEvent;
import com.ixtavan.tata.common.event.TextWarnEvent;
import com.ixtavan.tata.common.medal.MedalAdapter;
import com.ixtavan.tata.common.provider.IImToRnProvider;
import com.ixtavan.tata.common.user.AuthManager;
import com.ixtavan.tata.common.utils.RockUtils;
import com.ixtavan.tata.common.utils.TaTaRNUtils;
import com.ixtavan.tata.common.utils.TextViewUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.FragmentUtil;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.applog.tracker.Tracker;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.netease.nim.demo.session.extension.AppNameHelper;
import com.netease.nim.demo.session.extension.ConsultantCardAttachment;
import com.netease.nim.demo.session.extension.ConsultantCardManager;
import com.netease.nim.demo.session.extension.MembershipLevelHelper;
import com.netease.nim.demo.session.extension.OrderInfoAttachment;
import com.netease.nim.demo.session.extension.TextWarnAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.module.list.MsgItemEventListener;
import com.netease.nim.uikit.business.session.module.list.TataCustomerGreetingMsgItemEventListener;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.DefaultUtils;

/**
 * P2P会话
 */
public class P2PMessageFragment extends MessageFragment {

    /**
     * Peer name and avatar are filled only by the user info callback in setTitleName.
     * updateTitleIv loads this avatar into ivHeader, so a title refresh that runs before that
     * callback has no avatar model to load.
     */
    private String name;
    private String avatar;
    private TextView tvSignature;
    private ImageView ivHeader;
    private ImageView ivMemberBadge;
    private TextView tvProduct;
    /**
     * Account id of the peer, taken from SessionListBean in setAsk. Click handlers read this field
     * when they fire instead of capturing a copy. The async eligibility callbacks compare against
     * it so they can drop answers meant for an earlier id.
     */
    private String p2p_userId;
    private View ivAsk;
    private View rlJoinChatContainer;
    private View ivJoinChat;
    private View ivJoinInfo;
    private View iv_order_p2p;
    private View iv_account_info;
    private View iv_order_list;
    private View ll_order_p2p;
    private ImageView iv_mic_coupon_send;
    private ImageView iv_new_coupon;
    private View iv_text_package_buy;
    private View iv_appoint_consult;
    private ImageView iv_teacher_directed_question;
    private ImageView iv_teacher_live_room_invite;
    private ImageView iv_callback_user;
    private TextView tvCompanyShortName;
    /**
     * isLiving is first seeded in setTitleName from the microphone status map and later
     * overwritten when reqNetworkTargetUser answers. It switches the title between the plain name
     * and the clickable live-room name, and it decides what showCanNotSend offers. canAsk holds
     * the last checkQuestionSkill answer.
     */
    private boolean canAsk;
    private boolean isLiving;
    private RecyclerView medalRecyclerView;
    /**
     * One-shot guards. setAsk can run more than once for the same fragment, so these make sure
     * each eligibility request (callback, appointment) is sent at most once per fragment instance.
     */
    private boolean callbackChecked = false;
    private boolean appointConsultChecked = false;
    private View ll_consultant_info_container;
    private View ll_consultant_info;
    private TextView tv_consultant_service_duration;
    private TextView tv_consultant_rating;
    /**
     * True only when the signed-in user is a student and the peer's user type is 2. While it is
     * false, updateConsultantInfo keeps the consultant card hidden whatever card data exists.
     */
    private boolean consultantInfoEligible = false;
    /**
     * Mirrors the multi-select state so that any later updateConsultantInfo call, including ones
     * from async callbacks, keeps the card hidden while selection is active.
     */
    private boolean inMultiSelectPattern = false;

    /**
     * Keys read from the "sp_default" shared preferences. The offline key counts as set only when
     * its stored string is exactly "true"; the message key is shown as-is when the input is
     * disabled.
     */
    private static final String VOICE_ROOM_USER_OFFLINE_KEY = "VOICE_ROOM_USER_OFFLINE";
    private static final String VOICE_ROOM_USER_DISABLED_MSG_KEY = "VOICE_ROOM_USER_DISABLED_MSG";

    /**
     * Set once the chat history of this session is cleared; local virtual messages are no longer rebuilt afterwards.
     */
    private volatile boolean suppressLocalVirtualUntilLeave = false;

    /**
     * Badge images and widths for the two membership levels. Only the width differs by level, and
     * the dp values are turned into pixels in updateMemberBadge.
     */
    private static final String VIP_MEMBER_BADGE_URL =
            "https://static.example/member/vip-icon-z.png";
    private static final int VIP_MEMBER_BADGE_WIDTH_DP = 42;
    private static final String SVIP_MEMBER_BADGE_URL =
            "https://static.example/member/svip-icon-z.png";
    private static final int SVIP_MEMBER_BADGE_WIDTH_DP = 48;
    /**
     * Shared badge height. At a density of 2.0 it becomes (int)(17 * 2 + 0.5) = 34 px.
     */
    private static final int MEMBER_BADGE_HEIGHT_DP = 17;

    /**
     * The lifecycle overrides below only add a log line after the superclass call, except onResume
     * and onViewCreated, which also schedule greeting merges.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Blog.d("MessageFragment", "onAttach");
    }


    /**
     * Runs on the main thread each time a batch status response is posted. It refreshes both name
     * views and the badge. Only one of the two name views is visible, chosen by isLiving, so both
     * must hold the same text. Exceptions are swallowed, so a failure leaves the title unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionSessionBatchStatusResponseEvent(SessionBatchStatusResponseEvent event) {
        try {
            String titleName = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P);
            tvName.setText(titleName);
            tvNameRightImg.setText(titleName);
            updateMemberBadge();
        }catch (Exception e){

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Blog.d("MessageFragment", "onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        Blog.d("MessageFragment", "onStart");
    }

    @Override
    public void onResume() {
        try {
            // If the superclass resume throws, the host activity is finished instead of crashing
            // the app. The inner try covers requireActivity, which throws IllegalStateException
            // when the fragment is no longer attached.
            super.onResume();
        } catch (Exception e) {
            try {
                requireActivity().finish();
            } catch (Exception ignored) {
            }
        }
        Blog.d("MessageFragment", "onResume");
        // Merges now and again after 800 ms, so a greeting stored while the screen was in the
        // background shows up on return.
        mergeCustomerGreetingIfNeededWithRetry();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Blog.d("MessageFragment", "onViewCreated");

        // Starts the asynchronous user info lookup that later drives setAsk, the title and the
        // consultant card.
        setTitleName();
        // Initialises the speech utility for this context with the given configuration string,
        // then turns off that library's logging.
        SpeechUtility.createUtility(getContext(), "appid=YOUR_IFLYTEK_APP_ID");
        Setting.setShowLog(false);
        // Rebuild virtual messages once the view has been laid out
        if (rootView != null) {
            // Posting defers the first merge to a later main-loop message instead of running it
            // inside onViewCreated. The retry helper then runs it once more 800 ms later.
            rootView.post(this::mergeCustomerGreetingIfNeededWithRetry);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Blog.d("MessageFragment", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Blog.d("MessageFragment", "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Blog.d("MessageFragment", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Blog.d("MessageFragment", "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Blog.d("MessageFragment", "onDetach");
    }

    @Override
    protected void onSelectPatternChanged(boolean on) {
        // The flag is stored before views change so that callbacks arriving during selection see
        // it through updateConsultantInfo.
        inMultiSelectPattern = on;

        // Only the consultant card is handled on exit. updateConsultantInfo re-checks all of its
        // rules instead of simply showing the card, so a card that should stay hidden stays
        // hidden.
        if (on) {
            // Hide top bar and consultant card during multi-select
            hideForSelectPattern(rootView.findViewById(R.id.topView));
            hideForSelectPattern(ll_consultant_info_container);
        } else {
            // Restore consultant card
            updateConsultantInfo();
        }
    }

    @Override
    protected void initView() {
        // setAsk, updateTitleIv and syncJoinChatContainerVisibility dereference the views bound
        // here without null checks, so those methods depend on this binding having run first.
        super.initView();

        if (moreImageView != null) {
            moreImageView.setVisibility(View.VISIBLE);
        }

        tvSignature = rootView.findViewById(R.id.message_middle_title_signature);
        ivHeader = rootView.findViewById(R.id.iv_header);
        ivHeader.setOnClickListener(view -> {
            Tracker.onClick(view);
            onTitleAvatarClicked();
        });
        ivMemberBadge = rootView.findViewById(R.id.iv_member_badge);
        tvProduct = rootView.findViewById(R.id.message_middle_title_product);
        medalRecyclerView = rootView.findViewById(R.id.messageMiddleMedalRecyclerView);
        tvCompanyShortName = rootView.findViewById(R.id.tv_company_short_name);
        // When the session is with the signed-in account itself, the more button shows a search
        // icon. startDetailActivity and onTitleAvatarClicked also do nothing for that self
        // session.
        if (TextUtils.equals(NimUIKit.getAccount(), sessionId)) {
            moreImageView.setImageResource(R.drawable.message_icon_search_big);
        }
        setP2pLabelAndMedal();
        ivAsk = rootView.findViewById(R.id.iv_ask_p2p);
        ivJoinChat = rootView.findViewById(R.id.ivJoinChat);
        rlJoinChatContainer = rootView.findViewById(R.id.rl_join_chat_container);
        ivJoinInfo = rootView.findViewById(R.id.ivJoinInfo);
        iv_order_p2p = rootView.findViewById(R.id.iv_order_p2p);
        iv_account_info = rootView.findViewById(R.id.iv_account_info);
        iv_order_list = rootView.findViewById(R.id.iv_order_list);
        ll_order_p2p = rootView.findViewById(R.id.ll_order_p2p);
        iv_new_coupon = rootView.findViewById(R.id.iv_new_coupon);
        iv_mic_coupon_send = rootView.findViewById(R.id.iv_mic_coupon_send);
        iv_teacher_directed_question = rootView.findViewById(R.id.iv_teacher_directed_question);
        iv_teacher_live_room_invite = rootView.findViewById(R.id.iv_teacher_live_room_invite);
        iv_callback_user = rootView.findViewById(R.id.iv_callback_user);
        iv_text_package_buy = rootView.findViewById(R.id.iv_text_package_buy);
        iv_appoint_consult = rootView.findViewById(R.id.iv_appoint_consult);
        ll_consultant_info_container = rootView.findViewById(R.id.ll_consultant_info_container);
        ll_consultant_info = rootView.findViewById(R.id.ll_consultant_info);
        tv_consultant_service_duration = rootView.findViewById(R.id.tv_consultant_service_duration);
        tv_consultant_rating = rootView.findViewById(R.id.tv_consultant_rating);

        // Requests batch info for the single peer of this session. Students also get question
        // recommendations for the same peer.
        List<String> userId = new ArrayList<>();
        userId.add(sessionId);

        TaTaRNUtils.imInfoBatch(userId);

        if (DefaultUtils.INSTANCE.isStu()) {
            TaTaRNUtils.questionRecommend(sessionId);
        }
    }


    /**
     * Both helpers route by sessionId. showCanNotSend instead routes by container.account.
     */
    protected void gotoLiveRoom(){

        TaTaRNUtils.goLiving(sessionId);
    }
    protected void gotoAsk(){

        TaTaRNUtils.gotoAsk(sessionId);
    }

    /**
     * Routes a tap on the title avatar. Empty or self sessions are ignored, and the peer is read
     * synchronously from the cached provider rather than through a callback. A host opens the
     * talent home page, user type 1 opens CustomerIndex with masterUserId, and any other type, for
     * example a non-host of type 2, is only logged.
     */
    private void onTitleAvatarClicked() {
        if (TextUtils.isEmpty(sessionId) || TextUtils.equals(
                NimUIKit.getAccount(), sessionId)) {

            Blog.w("MessageFragment", "onTitleAvatarClicked invalid session id:" + sessionId);
            return;
        }

        SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider()
                .getUserInfo(sessionId);
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            Blog.w("MessageFragment", "onTitleAvatarClicked missing user info, sessionId:" + sessionId);
            return;
        }

        // The host check comes before the type check, so a host of type 1 still goes to the talent
        // page.
        if (userInfo.isHost()) {
            Blog.d("MessageFragment", "onTitleAvatarClicked counselor home userId:" + userInfo.getUserId());
            TaTaRNUtils.openTalentHomePage(userInfo.getUserId());
            return;
        }

        if (userInfo.getUserType() == 1) {
            Blog.d("MessageFragment", "onTitleAvatarClicked user home userId:" + userInfo.getUserId());
            Map<String, Object> params = new HashMap<>();
            params.put("masterUserId", userInfo.getUserId());
            TaTaRNUtils.gotoPage("CustomerIndex", params);
            return;
        }

        Blog.w("MessageFragment", "onTitleAvatarClicked unsupported userType:" + userInfo.getUserType());
    }

    @Override
    protected void inflateTitleLayout(FrameLayout view) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The title layout is inflated straight into the given frame, and initView later finds its
        // views through rootView.
        inflater.inflate(R.layout.message_p2p_left_title, view);
    }

    @Override
    protected void startDetailActivity() {
        // The profile route gets the session id and starts from the current activity. It is
        // skipped for the self session.
        if (!NimUIKit.getAccount().equals(sessionId)) {
            ARouter.getInstance().build("/message/profile")
                    .withString("sessionId", sessionId)
                    .navigation(getActivity());
        }
    }

    /**
     * 无法发送消息时提示，并引导进入直播间或提问
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showCanNotSend(CannotSendEvent event) {
        // cannotSendMsg gets both flags and a callback that runs when the user accepts the prompt.
        // The callback opens the live room if the peer is living, otherwise the ask page, and logs
        // which one was chosen. It has to return a value, so it returns null.
        TaTaRNUtils.cannotSendMsg(isLiving, canAsk, () -> {
            if (isLiving) {
                eventLog("p2p_nomsg_click_room_goto");
                TaTaRNUtils.goLiving(container.account);
            } else {
                eventLog("p2p_nomsg_click_master_ask_goto");
                TaTaRNUtils.gotoAsk(container.account);
            }
            return null;
        });
    }


    /**
     * 发送订单消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendMsg(SendOrderEvent event) {
        // The order arrives as a JSON string on the event and is parsed into the attachment before
        // the custom message is built. Any parse or send exception is swallowed, so a malformed
        // order is dropped without feedback.
        try {
            OrderInfoAttachment attachment = new OrderInfoAttachment();
            attachment.fromJson(JSONObject.parseObject(event.getOrder()));
            IMMessage message = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P, attachment);
            sendMessageAndAddToPanel(message);
        } catch (Exception e) {

        }
    }


    /**
     * 发送文字提醒消息（不推送）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendTextWarn(TextWarnEvent event) {
        try {
            TextWarnAttachment attachment = new TextWarnAttachment();
            // The attachment is filled from a JSON object holding the event's "me" and "that"
            // values.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("me", event.getMe());
            jsonObject.put("that", event.getThat());

            attachment.fromJson(jsonObject);
            IMMessage message = MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.P2P, attachment);
            CustomMessageConfig config = new CustomMessageConfig();
            // Push is turned off for this message only, through its own config.
            config.enablePush = false;
            message.setConfig(config);
            // The row is added to the panel only when sendMessage returns true.
            if (sendMessage(message, false, true)) {
                addToPanel(message);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing if any card view is unbound. Otherwise the card is hidden if the session is
     * ineligible, multi-select is on, or no card data is cached for the session. Only after all
     * three checks does it show the card. Duration and score are printed with String.valueOf, so a
     * score of 5 shows as "5.0".
     */
    private void updateConsultantInfo() {
        if (ll_consultant_info_container == null || ll_consultant_info == null ||
                tv_consultant_service_duration == null || tv_consultant_rating == null) {
            return;
        }
        if (!consultantInfoEligible) {
            ll_consultant_info_container.setVisibility(View.GONE);
            return;
        }
        if (inMultiSelectPattern) {
            ll_consultant_info_container.setVisibility(View.GONE);
            return;
        }
        if (ConsultantCardManager.INSTANCE.getCardData(sessionId) == null) {
            ll_consultant_info_container.setVisibility(View.GONE);
            return;
        }
        ll_consultant_info_container.setVisibility(View.VISIBLE);

        int duration = ConsultantCardManager.getConsultantServiceDuration(sessionId);
        tv_consultant_service_duration.setText(String.valueOf(duration));

        double score = ConsultantCardManager.getConsultantScore(sessionId);
        tv_consultant_rating.setText(String.valueOf(score));
    }

    /**
     * Null or empty text hides the signature line. Otherwise the text is set and then measured
     * with the emoji-aware helper.
     */
    public void setSignature(String signature) {
        if (tvSignature == null) {
            return;
        }
        if (TextUtils.isEmpty(signature)) {
            tvSignature.setVisibility(View.GONE);
        } else {
            tvSignature.setVisibility(View.VISIBLE);
            tvSignature.setText(signature);
            TextViewUtils.measureTextWithEmoji(tvSignature, signature);
        }
    }

    /**
     * Evaluated each time the more button is tapped, so it reflects the current preferences. The
     * offline flag wins. Next, either a customer-service signed-in account or a peer of type 3
     * gives "customer_service". Anything else is "normal".
     */
    private String currentMoreActionScene() {
        if (isVoiceRoomUserOffline()) {
            return "offline";
        }
        if (DefaultUtils.INSTANCE.isKeFu(NimUIKit.getAccount())) {
            return "customer_service";
        }
        SessionListBean sessionListBean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(sessionId);
        if (sessionListBean != null && sessionListBean.getUserType() == 3) {
            return "customer_service";
        }
        return "normal";
    }

    /**
     * Called from the user info callback, possibly more than once. It records the peer id and
     * starts the membership level fetch before deciding which shortcut buttons appear.
     */
    private void setAsk(SessionListBean bean) {
        p2p_userId = bean.getUserId();
        requestSessionMembershipLevels();
        moreImageView.setVisibility(View.VISIBLE);

        // The scene is worked out at tap time rather than now, because the offline preference may
        // change while the screen is open.
        moreImageView.setOnClickListener(view -> {
            Tracker.onClick(view);
            TaTaRNUtils.goMoreAction(this.sessionId, p2p_userId,currentMoreActionScene());
        });
        // An offline peer gets every shortcut and the ask button hidden. The method then returns,
        // so no click handlers are wired and none of the async checks below start.
        if (isVoiceRoomUserOffline()) {
            ivJoinChat.setVisibility(View.GONE);
            ivJoinInfo.setVisibility(View.GONE);
            iv_order_p2p.setVisibility(View.GONE);
            ll_order_p2p.setVisibility(View.GONE);
            iv_mic_coupon_send.setVisibility(View.GONE);
            iv_teacher_directed_question.setVisibility(View.GONE);
            iv_teacher_live_room_invite.setVisibility(View.GONE);
            iv_callback_user.setVisibility(View.GONE);
            iv_text_package_buy.setVisibility(View.GONE);
            iv_appoint_consult.setVisibility(View.GONE);
            iv_new_coupon.setVisibility(View.GONE);
            ivAsk.setVisibility(View.GONE);
            syncJoinChatContainerVisibility();
            return;
        }
        // Every shortcut is reset to hidden on each call, so a re-run cannot leave buttons from an
        // earlier role or peer visible. The branches below then show only what applies.
        ivJoinChat.setVisibility(View.GONE);
        iv_new_coupon.setVisibility(View.GONE);
        ivJoinInfo.setVisibility(View.GONE);
        iv_order_p2p.setVisibility(View.GONE);
        ll_order_p2p.setVisibility(View.GONE);
        iv_mic_coupon_send.setVisibility(View.GONE);
        iv_teacher_directed_question.setVisibility(View.GONE);
        iv_teacher_live_room_invite.setVisibility(View.GONE);
        iv_callback_user.setVisibility(View.GONE);
        iv_text_package_buy.setVisibility(View.GONE);
        iv_appoint_consult.setVisibility(View.GONE);
        // The join-info handler is wired for everyone, but the button is made visible only for
        // customer-service accounts in service category 2.
        ivJoinInfo.setOnClickListener(view -> {
            Tracker.onClick(view);
            Map<String, Object> params = new HashMap<>();
            params.put("click", "joinInfo");
            params.put("userId", p2p_userId);
            TaTaRNUtils.callRn("customer_server", params);
        });

        // Customer-service accounts in category 1 get the order strip (account info, order list)
        // and the mic coupon button. Category 2 shows only join info.
        if (DefaultUtils.INSTANCE.isKeFu(NimUIKit.getAccount())) {
            if (DefaultUtils.INSTANCE.serviceCategory(null) == 1) {
                ll_order_p2p.setVisibility(View.VISIBLE);
                iv_account_info.setOnClickListener(view -> {
                    Tracker.onClick(view);
                    Map<String, Object> params = new HashMap<>();
                    params.put("click", "accountInfo");
                    params.put("userId", p2p_userId);
                    TaTaRNUtils.callRn("customer_server", params);
                });

                iv_order_list.setOnClickListener(view -> {
                    Tracker.onClick(view);
                    Map<String, Object> params = new HashMap<>();
                    params.put("click", "orderList");
                    params.put("userId", p2p_userId);
                    TaTaRNUtils.callRn("customer_server", params);
                });
                iv_mic_coupon_send.setVisibility(View.VISIBLE);
                iv_mic_coupon_send.setOnClickListener(view -> {
                    Tracker.onClick(view);
                    Map<String, Object> params = new HashMap<>();
                    params.put("click", "micCouponSend");
                    params.put("userId", p2p_userId);
                    params.put("sessionId",sessionId);
                    TaTaRNUtils.callRn("customer_server", params);
                });
            } else if (DefaultUtils.INSTANCE.serviceCategory(null) == 2) {
                ll_order_p2p.setVisibility(View.GONE);
                ivJoinInfo.setVisibility(View.VISIBLE);
            }
        }

        // Teachers always get mic coupon, directed question and live-room invite. The callback
        // button starts hidden and is shown only after an asynchronous yes.
        if (DefaultUtils.INSTANCE.isTeacher()) {
            iv_callback_user.setVisibility(View.GONE);
            iv_callback_user.setOnClickListener(view -> {
                Tracker.onClick(view);
                Map<String, Object> params = new HashMap<>();
                params.put("click", "callbackUser");
                params.put("userId", p2p_userId);
                params.put("sessionId", sessionId);
                TaTaRNUtils.callRn("customer_server", params);
            });
            // The id being checked is captured so a late answer is applied only if p2p_userId
            // still matches it.
            if (!callbackChecked && p2p_userId != null && !p2p_userId.isEmpty()) {
                callbackChecked = true;
                final String checkingUserId = p2p_userId;
                TaTaRNUtils.canCallback(checkingUserId, canCallback -> {
                    if (canCallback && checkingUserId.equals(p2p_userId)) {
                        iv_callback_user.setVisibility(View.VISIBLE);
                    }
                });
            }
            iv_mic_coupon_send.setVisibility(View.VISIBLE);
            iv_mic_coupon_send.setOnClickListener(view -> {
                Tracker.onClick(view);
                Map<String, Object> params = new HashMap<>();
                params.put("click", "micCouponSend");
                params.put("userId", p2p_userId);
                params.put("sessionId", sessionId);
                TaTaRNUtils.callRn("customer_server", params);
            });
            iv_teacher_directed_question.setVisibility(View.VISIBLE);
            iv_teacher_live_room_invite.setVisibility(View.VISIBLE);
            iv_teacher_directed_question.setOnClickListener(view -> {
                Tracker.onClick(view);
                Map<String, Object> params = new HashMap<>();
                params.put("click", "teacherDirectedQuestion");
                params.put("userId", p2p_userId);
                params.put("sessionId", sessionId);
                TaTaRNUtils.callRn("customer_server", params);
            });
            iv_teacher_live_room_invite.setOnClickListener(view -> {
                Tracker.onClick(view);
                Map<String, Object> params = new HashMap<>();
                params.put("click", "teacherLiveRoomInvite");
                params.put("userId", p2p_userId);
                params.put("sessionId", sessionId);
                TaTaRNUtils.callRn("customer_server", params);
            });
        }

        // Students chatting with a type 2 peer get the text package button. The appointment button
        // waits for canAppointConsult, and a positive answer both shows it and reports one
        // exposure point.
        if (DefaultUtils.INSTANCE.isStu() && bean != null && bean.getUserType() == 2) {
            iv_text_package_buy.setVisibility(View.VISIBLE);
            iv_text_package_buy.setOnClickListener(view -> {
                Tracker.onClick(view);
                Map<String, Object> params = new HashMap<>();
                params.put("userId", p2p_userId);
                TaTaRNUtils.callRn("alert_pay_text", params);
            });

            iv_appoint_consult.setVisibility(View.GONE);
            iv_appoint_consult.setOnClickListener(view -> {
                Tracker.onClick(view);
                Map<String, Object> params = new HashMap<>();
                params.put("click", "appointConsult");
                params.put("userId", p2p_userId);
                params.put("sessionId", sessionId);
                TaTaRNUtils.callRn("customer_server", params);
            });
            if (!appointConsultChecked && p2p_userId != null && !p2p_userId.isEmpty()) {
                appointConsultChecked = true;
                final String checkingUserId = p2p_userId;
                TaTaRNUtils.canAppointConsult(checkingUserId, canAppoint -> {
                    if (canAppoint && checkingUserId.equals(p2p_userId)) {
                        iv_appoint_consult.setVisibility(View.VISIBLE);
                        Map<String, Object> buryingPointItem = new HashMap<>();
                        buryingPointItem.put("event", "reservation_im_entry_exposure");
                        buryingPointItem.put("params", new HashMap<>());
                        TaTaRNUtils.reportBuryingPoint(buryingPointItem);
                    }
                });
            }
        }

        // A type 3 peer in service category 1 gets the send-order button. In category 2, or any
        // other category, it stays hidden.
        if (bean.getUserType() == 3) {
            if (bean.getServiceCategory() == 1) {
                iv_order_p2p.setVisibility(View.VISIBLE);
                iv_order_p2p.setOnClickListener(view -> {
                    Tracker.onClick(view);
                    Map<String, Object> params = new HashMap<>();
                    params.put("click", "sendOrder");
                    params.put("userId", p2p_userId);
                    TaTaRNUtils.callRn("customer_server", params);
                });
            } else if (bean.getServiceCategory() == 2) {
                iv_order_p2p.setVisibility(View.GONE);
            }
        } else if (DefaultUtils.INSTANCE.isStu() && p2p_userId != null) {
            ivJoinChat.setVisibility(View.VISIBLE);
            ivJoinChat.setOnClickListener(view -> {
                Tracker.onClick(view);
                Map<String, Object> params = new HashMap<>();
                params.put("userId", p2p_userId);
                params.put("sessionId", sessionId);
                TaTaRNUtils.callRn("join_chat", params);
            });
            Map<String, Object> paramsQuery = new HashMap<>();
            paramsQuery.put("counselorId", p2p_userId);
            // The counselor id is passed as both parameter maps. A network error shows a toast.
            // Otherwise the response is used only while the fragment is attached and not
            // destroyed, and only if "success" is true and "content" holds freeMicroSeconds.
            TaTaRNUtils.reqNetworkNew("/tata-server/coupon/free-live-micro/config/v2",
                    "get",
                    paramsQuery,
                    paramsQuery,
                    (error, response) -> {
                        if (error != null) {
                            CommonUtilKt.showTextToast("网络请求失败，请稍后再试", false);
                        } else if (!isDetached() && !isDestroyed() && response != null) {
                            Boolean success = (Boolean) response.get("success");
                            if (success != null && success) {
                                Map<?, ?> content = (Map<?, ?>) response.get("content");

                                if (content != null) {
                                    Double freeMicroSeconds = (Double) content.get("freeMicroSeconds");
                                    if (freeMicroSeconds != null) {
                                        // Integer minutes from seconds. 300 s gives 5 and the 5
                                        // image. 180 s gives 3, and so does 600 s (10), which both
                                        // use the 3 image. 59 s gives 0, so the coupon stays
                                        // hidden.
                                        int freeMicroMinutes = freeMicroSeconds.intValue() / 60;
                                        if (freeMicroMinutes > 0) {
                                            iv_new_coupon.setVisibility(View.VISIBLE);
                                            if (freeMicroMinutes == 5) {
                                                iv_new_coupon.setImageResource(R.drawable.quan_5);
                                            } else {
                                                iv_new_coupon.setImageResource(R.drawable.quan_3);
                                            }
                                            iv_new_coupon.setOnClickListener(view -> {
                                                Tracker.onClick(view);
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("userId", p2p_userId);
                                                params.put("sessionId", sessionId);
                                                TaTaRNUtils.callRn("join_chat", params);
                                            });
                                            // This callback arrives after the sync at the end of
                                            // setAsk has already run, so the container is
                                            // recomputed here to take the coupon into account.
                                            syncJoinChatContainerVisibility();
                                        }
                                    }
                                }
                            }
                        }
                        return null;
                    }
            );

            try {
                // The stored canAsk is also what showCanNotSend later offers, so both the button
                // and the prompt follow the latest answer.
                TaTaRNUtils.checkQuestionSkill(p2p_userId, canAsk -> {
                    this.canAsk = canAsk;
                    if (canAsk) {
                        this.ivAsk.setVisibility(View.VISIBLE);
                    } else {
                        this.ivAsk.setVisibility(View.GONE);
                    }
                    return null;
                });

                ivAsk.setOnClickListener(view -> {
                    Tracker.onClick(view);
                    gotoAsk();
                    eventLog("p2p_click_master_ask_goto");
                });
                // A non-null status map means the peer is living. The title is then redrawn, with
                // the user type looked up by peer id, so the name view and the avatar ring switch
                // over.
                TaTaRNUtils.reqNetworkTargetUser(p2p_userId, statusMap -> {
                    this.isLiving = statusMap != null;
                    updateTitleIv(AppNameHelper.INSTANCE.getUserType(p2p_userId));
                    return null;
                });
            } catch (Exception ignore) {

            }
        } else {
            // Any other case (type 3 peers, non-students, or an unknown peer id) hides the ask
            // button.
            ivAsk.setVisibility(View.GONE);
        }
        // Recomputes the container from the join-chat and coupon buttons as they stand now, so a
        // hidden pair also hides it.
        syncJoinChatContainerVisibility();
        // Posted after the buttons change, for the message list panel's decoration listener.
        EventBus.getDefault().post(new MessageListPanelExBase.AddItemDecorationEvent());
    }

    /**
     * The container shows when at least one child is visible. For example, join chat GONE with the
     * coupon VISIBLE gives VISIBLE, and both GONE gives GONE.
     */
    private void syncJoinChatContainerVisibility() {
        if (rlJoinChatContainer == null) {
            return;
        }
        boolean shouldShow = ivJoinChat.getVisibility() == View.VISIBLE
                || iv_new_coupon.getVisibility() == View.VISIBLE;
        rlJoinChatContainer.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    public void setTitleName() {
        try {
            // A missing status, or 0, means not living. Any other value, for example 1, means
            // living, until reqNetworkTargetUser later overwrites it.
            Integer openStatus =
                    DefaultUtils.INSTANCE.getMicrophoneOpenStatusMap().get(sessionId);
            this.isLiving = openStatus != null && openStatus != 0;
            // The callback is dropped when the bean is null, when the fragment is no longer safe
            // to touch, or when the peer has no name. Only a named peer drives the title, setAsk
            // and the consultant card.
            NimUIKit.getUserInfoProvider().getUserInfo(sessionId, ((success, sessionListBean, code) -> {
                if (sessionListBean == null) {

                    Blog.e("MessageFragment", "setSessionSendName null sessionListBean == null");
                    return;
                }
                if (!FragmentUtil.isSafeFragment(this)) {
                    return;
                }

                if (!TextUtils.isEmpty(sessionListBean.getName())) {
                    name = sessionListBean.getName();
                    avatar = sessionListBean.getAvatar();
                    updateTitleIv(sessionListBean.getUserType());
                    setAsk(sessionListBean);
                    // Computed after setAsk, which has just stored p2p_userId for the card fetch
                    // below.
                    consultantInfoEligible = DefaultUtils.INSTANCE.isStu()
                            && sessionListBean.getUserType() == 2;
                    if (consultantInfoEligible) {
                        // The fetch callback may run off the main thread, so all view work goes
                        // through runOnUiThread and re-checks the panel. Ready card data refreshes
                        // the list. Without it, an offline peer has the input disabled with the
                        // stored message.
                        ConsultantCardManager.INSTANCE.fetchCardData(p2p_userId, sessionId, cardReady -> {
                            // If no card data, check whether the consultant is offline
                            if (cardReady && messageListPanel != null) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        if (messageListPanel != null) {
                                            messageListPanel.refreshMessageList();
                                        }
                                    });
                                }
                            } else if (isVoiceRoomUserOffline()) {
                                String disabledMsg = getVoiceRoomDisabledMsg();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(() -> {
                                        if (inputPanel != null) {
                                            inputPanel.disableForOffline(disabledMsg);
                                        }
                                    });
                                }
                                // Resignation rows are inserted only when no disabled message is
                                // stored. They come from the recommendation fetch and are added on
                                // the UI thread.
                                if (TextUtils.isEmpty(disabledMsg)) {
                                    ConsultantCardManager.INSTANCE.fetchResignationRecommend(
                                            sessionId, recommendation -> {
                                                if (recommendation != null && getActivity() != null) {
                                                    String content = recommendation.getResignationContent();
                                                    getActivity().runOnUiThread(() ->
                                                            insertResignationMessages(sessionId, sessionId, content));
                                                }
                                                return kotlin.Unit.INSTANCE;
                                            });
                                }
                            }
                            // Runs after either branch, so the card's visibility follows the new
                            // card data or offline state.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(this::updateConsultantInfo);
                            }
                            return null;
                        });
                    } else if (ll_consultant_info_container != null) {
                        ll_consultant_info_container.setVisibility(View.GONE);
                    }
                }
            }));
        } catch (Exception ignore) {
        }
    }

    /**
     * Sets both name views, then picks the layout. When not living, the plain name shows and the
     * border width is forced to 0, so the avatar has no ring. When living, the right-image name
     * shows and opens the live room. The two colours are the gradient stops of the ring.
     */
    void updateTitleIv(int userType) {
        String userTitleName = UserInfoHelper.getUserTitleName(sessionId);
        tvName.setText(userTitleName);
        tvNameRightImg.setText(userTitleName);
        // GradientBorderTransformation also crops to a circle itself, so the ring is drawn on an
        // already circular image.
        float borderWidth = getResources().getDimension(R.dimen.p2p_header_border_width);
        int nameColor = Color.parseColor("#FF133EDB");
        int borderColor = Color.parseColor("#8F4CFB");

        if (!isLiving) {
            tvName.setVisibility(View.VISIBLE);
            tvNameRightImg.setVisibility(View.GONE);
            borderWidth = 0;
        } else {
            tvNameRightImg.setOnClickListener(view -> {
                Tracker.onClick(view);
                gotoLiveRoom();
                eventLog("p2p_click_room_goto");
            });
            tvName.setVisibility(View.GONE);
            tvNameRightImg.setVisibility(View.VISIBLE);
        }
        // Load the avatar with a circular transformation and a gradient border
        Glide.with(this).load(avatar).placeholder(R.drawable.nim_avatar_default)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .apply(RequestOptions.bitmapTransform(
                        new GradientBorderTransformation(getContext(), borderWidth, nameColor,
                                borderColor)))
                .into(ivHeader);
        updateMemberBadge();

        // The product line is shown only for peers of user type 1.
        updateProductLine(userType == 1);
    }

    /**
     * Shows the product line with the app name for this session when visible. The title column is
     * centred horizontally when the line shows and start-aligned when it doesn't.
     */
    private void updateProductLine(boolean visible) {
        if (tvProduct == null) {
            return;
        }
        if (visible) {
            tvProduct.setText("所属产品：" + AppNameHelper.INSTANCE.getAppName(sessionId));
            tvProduct.setVisibility(View.VISIBLE);
        } else {
            tvProduct.setVisibility(View.GONE);
        }
        View column = rootView.findViewById(R.id.title_text_column);
        if (column instanceof android.widget.LinearLayout) {
            ((android.widget.LinearLayout) column)
                    .setGravity(visible ? android.view.Gravity.CENTER_HORIZONTAL
                            : android.view.Gravity.START);
        }
    }

    /**
     * Only teachers see the peer's badge. Level 1 uses the VIP image and level 2 the SVIP image;
     * any other level hides the badge. At density 3.0 the VIP width is (int)(42 * 3 + 0.5) = 126
     * px, the SVIP width 144 px and the height 51 px.
     */
    private void updateMemberBadge() {
        if (ivMemberBadge == null) {
            return;
        }
        if (!DefaultUtils.INSTANCE.isTeacher()) {
            ivMemberBadge.setVisibility(View.GONE);
            return;
        }
        int membershipLevel = MembershipLevelHelper.getMembershipLevel(p2p_userId);
        float densityScale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        int badgeHeightPx = (int) (MEMBER_BADGE_HEIGHT_DP * densityScale + 0.5f);
        ViewGroup.LayoutParams layoutParams = ivMemberBadge.getLayoutParams();
        if (membershipLevel == 1) {
            layoutParams.width = (int) (VIP_MEMBER_BADGE_WIDTH_DP * densityScale + 0.5f);
            layoutParams.height = badgeHeightPx;
            ivMemberBadge.setLayoutParams(layoutParams);
            ivMemberBadge.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(VIP_MEMBER_BADGE_URL)
                    .into(ivMemberBadge);
        } else if (membershipLevel == 2) {
            layoutParams.width = (int) (SVIP_MEMBER_BADGE_WIDTH_DP * densityScale + 0.5f);
            layoutParams.height = badgeHeightPx;
            ivMemberBadge.setLayoutParams(layoutParams);
            ivMemberBadge.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(SVIP_MEMBER_BADGE_URL)
                    .into(ivMemberBadge);
        } else {
            ivMemberBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Load VIP/SVIP levels for the header user and {@code NimUIKit.getAccount()}, then refresh the badge and message list.
     */
    private void requestSessionMembershipLevels() {
        // Collects the peer id and the signed-in user's resolved id, skipping empties and a
        // duplicate. If the resolved self id equals the peer id, the list holds one entry. If both
        // are empty, nothing is fetched.
        List<String> tataUserIds = new ArrayList<>();
        if (!TextUtils.isEmpty(p2p_userId)) {
            tataUserIds.add(p2p_userId);
        }
        String selfTataUserId = MembershipLevelHelper.resolveTataUserId(NimUIKit.getAccount());
        if (!TextUtils.isEmpty(selfTataUserId) && !tataUserIds.contains(selfTataUserId)) {
            tataUserIds.add(selfTataUserId);
        }
        if (tataUserIds.isEmpty()) {
            return;
        }
        // The callback goes back to the UI thread only while an activity is present and the
        // fragment is not detached. It then refreshes the badge and the message list.
        MembershipLevelHelper.fetchMembershipLevels(tataUserIds, () -> {
            Activity activity = getActivity();
            if (activity == null || isDetached()) {
                return;
            }
            activity.runOnUiThread(() -> {
                updateMemberBadge();
                if (messageListPanel != null) {
                    messageListPanel.refreshMessageList();
                }
            });
        });
    }

    /**
     * Message list panel that re-merges the local customer greeting after scrolling to the bottom.
     */
    @Override
    protected MessageListPanelExBase createMessageListPanel(
            Container container, IMMessage anchor) {
        // The panel is built without the two boolean features and with the unread value from the
        // base class. Its item events go to a greeting-aware listener.
        return new MessageListPanelEx(container, rootView, anchor, false, false, unRead) {
            @Override
            protected MsgItemEventListener makeEventListener() {
                return new TataCustomerGreetingMsgItemEventListener(this);
            }

            // The merge is posted so the scroll and its list update finish first. Because each
            // merge removes earlier greeting rows before inserting, repeated scrolls never
            // duplicate the greeting.
            @Override
            protected void doScrollToBottom() {
                super.doScrollToBottom();
                if (rootView != null) {
                    rootView.post(() -> mergeCustomerGreetingIfNeeded());
                }
            }
        };
    }

    /**
     * Glide transformation that centre-crops to a square, paints the image as a circle inset by
     * half the stroke, and, when the width is positive, strokes a diagonal gradient ring on the
     * same circle. Width and colours feed the cache key.
     */
    static class GradientBorderTransformation extends BitmapTransformation {
        private final Context context;
        private final float borderWidth;
        private final int[] borderColors;

        /**
         * The colour array is cloned, so later changes to a caller's array cannot alter the
         * drawing or the cache key.
         */
        public GradientBorderTransformation(Context context, float borderWidth, int... borderColors) {
            this.context = context;
            this.borderWidth = borderWidth;
            // Store the colors for the gradient
            this.borderColors = borderColors.clone();
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // A null source returns null and nothing is drawn.
            if (toTransform == null) {
                return null;
            }

            // Centred square crop. A 200x300 source gives size 200 with offsets x 0 and y 50.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());

            // Crop to a square bitmap
            Bitmap squaredBitmap = Bitmap.createBitmap(
                    toTransform,
                    (toTransform.getWidth() - size) / 2,
                    (toTransform.getHeight() - size) / 2,
                    size,
                    size
            );

            // Create a new bitmap for the circle image
            Bitmap circleBitmap = pool.get(size, size, Bitmap.Config.ARGB_8888);
            // A fresh ARGB_8888 bitmap is created when the pool hands back none.
            if (circleBitmap == null) {
                circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(circleBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // CLAMP stretches the square's edge pixels, but the circle never reaches past the
            // square, so only the image itself shows.
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);

            // With size 200 and stroke 6, the circle radius is (200 - 6) / 2 = 97 around centre
            // 100. The stroke, centred on that path, spans 94 to 100, so the ring ends exactly at
            // the bitmap edge.
            float radius = size / 2f;
            float strokeWidth = borderWidth;

            // Draw the circle image
            canvas.drawCircle(radius, radius, (size - strokeWidth) / 2f, paint);

            // Draw the gradient border
            if (borderWidth > 0) {
                // The ring is drawn only for a positive width, which updateTitleIv sets only while
                // the peer is living.
                Paint borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
                borderPaint.setStrokeWidth(strokeWidth);
                borderPaint.setStyle(Paint.Style.STROKE);

                // Create a gradient shader for the border
                LinearGradient gradient = new LinearGradient(
                        0, 0,  // Start point
                        size, size,  // End point
                        borderColors,  // Array of colors for the gradient
                        null,  // Default positions: equally spaced
                        Shader.TileMode.CLAMP  // No tiling
                );

                borderPaint.setShader(gradient);

                // Same centre and radius as the image circle, so the ring covers its outer edge.
                canvas.drawCircle(radius, radius, (size - strokeWidth) / 2f, borderPaint);
            }

            // Bitmap.createBitmap can return the source itself when nothing is cropped. That
            // source must not be recycled here, so only a separate crop is freed.
            if (squaredBitmap != toTransform) {
                squaredBitmap.recycle();
            }

            return circleBitmap;
        }

        /**
         * Width and colours are in the key, so ringed and plain avatars are cached separately.
         * getBytes uses the platform default charset.
         */
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            // Provide a unique key for caching
            messageDigest.update(("gradient_border_transformation" + borderWidth
                    + Arrays.toString(borderColors)).getBytes());
        }
    }

    // Re-merge the customer greeting when the stored greeting is updated
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTataCustomerGreetingDidUpdate(TataCustomerGreetingDidUpdateEvent event) {
        // Only P2P sessions react to greeting updates.
        if (sessionType != SessionTypeEnum.P2P) {
            return;
        }
        // A null event yields an empty id. Like an empty id, it is treated as applying to every
        // session. A non-empty id must match this session after trimming.
        String eventCid = event != null ? event.getCustomerYxUserId() : "";
        if (eventCid != null && !eventCid.isEmpty()
                && !tataSessionIdEquals(sessionId, eventCid)) {
            return;
        }
        mergeCustomerGreetingIfNeededWithRetry();
    }

    /**
     * Clears the message panel for the given session and stops rebuilding the local greeting/resignation rows.
     */
    public void clearChattingHistoryUI(String historySessionId) {
        // Calls for other sessions are ignored.
        if (sessionId == null || !sessionId.equals(historySessionId)) {
            return;
        }
        // The flag is set before the rows are dropped, so pending merges and later resignation
        // inserts stop. With resignationCardMsg null, the delayed resignation check also stops.
        suppressLocalVirtualUntilLeave = true;
        resignationTextMsg = null;
        resignationCardMsg = null;
        if (messageListPanel != null) {
            messageListPanel.clearAllMessages();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSessionHistoryCleared(SessionHistoryClearedEvent event) {
        if (event == null) {
            return;
        }
        Blog.i("MessageFragment", "onSessionHistoryCleared eventSessionId=" + event.getSessionId()
                + " currentSessionId=" + sessionId + " panelNull=" + (messageListPanel == null));
        // The sticky event is removed only when it matches this session, so a screen for another
        // session can still receive it later.
        if (sessionId != null && sessionId.equals(event.getSessionId())) {
            EventBus.getDefault().removeStickyEvent(event);
            clearChattingHistoryUI(event.getSessionId());
        }
    }

    /**
     * Null on either side is never equal, and surrounding spaces are ignored: "abc " equals "abc".
     */
    private static boolean tataSessionIdEquals(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return TextUtils.equals(a.trim(), b.trim());
    }

    /**
     * Merges now and once more 800 ms later. Running twice adds nothing extra, because each merge
     * removes earlier greeting rows first.
     */
    private void mergeCustomerGreetingIfNeededWithRetry() {
        mergeCustomerGreetingIfNeeded();
        if (rootView != null) {
            rootView.postDelayed(this::mergeCustomerGreetingIfNeeded, 800L);
        }
    }

    /**
     * Rebuild the local greeting row and insert it into the list according to its timestamp.
     */
    private void mergeCustomerGreetingIfNeeded() {
        // Stops once history is cleared, while the fragment is not added or has no panel, for
        // non-P2P sessions, and with no context.
        if (suppressLocalVirtualUntilLeave) {
            return;
        }
        if (!isAdded() || messageListPanel == null) {
            return;
        }
        if (sessionId == null || sessionType != SessionTypeEnum.P2P) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        TataCustomerGreetingStore.Record record = TataCustomerGreetingStore.readRecord(context);
        MsgAdapter adapter = messageListPanel.getAdapter();
        List<IMMessage> data = adapter.getData();
        // Old greeting rows are stripped before the record is checked, so a greeting that no
        // longer applies vanishes on the next merge.
        removeTataVirtualMessages(adapter, data);

        // No record, no customer id, a record for another customer, or empty greeting text leaves
        // the list without a greeting and only refreshes it.
        if (record == null || TextUtils.isEmpty(record.getCustomerYxUserId())
                || !tataSessionIdEquals(sessionId, record.getCustomerYxUserId())
                || TextUtils.isEmpty(record.getGreetings())) {
            messageListPanel.refreshMessageList();
            return;
        }

        // A timestamp of zero or less falls back to the current time, which places the greeting at
        // the end of the list.
        long ts =
                record.getGreetingsTimestampMs() > 0
                        ? record.getGreetingsTimestampMs()
                        : System.currentTimeMillis();
        IMMessage msg = buildTataCustomerGreetingMessage(
                sessionId, record.getCustomerYxUserId(), record.getGreetings(), ts);
        // The index is computed on the list after removal, since removing rows shifts positions.
        int insertIndex = computeTataGreetingInsertIndex(adapter.getData(), ts);
        List<IMMessage> single = new ArrayList<>(1);
        single.add(msg);
        // The time label is decided on a single-element list before the row is inserted.
        adapter.updateShowTimeItem(single, false, true);
        adapter.add(insertIndex, msg);
        messageListPanel.refreshMessageList();
    }

    private static void removeTataVirtualMessages(MsgAdapter adapter, List<IMMessage> data) {
        // Walking backwards keeps indexes valid while removing. Going forward with greeting rows
        // at 2 and 3, removing 2 would shift the other to 2 and skip it.
        for (int i = data.size() - 1; i >= 0; i--) {
            if (isTataGreetingVirtualMessage(data.get(i))) {
                adapter.remove(i);
            }
        }
    }

    /**
     * Two markers are checked: the uuid prefix set by reflection, and the local extension flag.
     * The flag still identifies a row whose reflective uuid write failed.
     */
    private static boolean isTataGreetingVirtualMessage(IMMessage message) {
        if (message == null) {
            return false;
        }
        String uuid = message.getUuid();
        if (uuid != null && uuid.startsWith("tata-local-greeting-v1-")) {
            return true;
        }
        Map<String, Object> local = message.getLocalExtension();
        if (local == null) {
            return false;
        }
        // String.valueOf matches a string "1" or an Integer 1. A missing key becomes "null" and
        // does not match.
        return "1".equals(String.valueOf(local.get("tataGreetingVirtual")));
    }

    /**
     * Returns the first index whose time is strictly later than the greeting, so ties go after
     * existing rows. With times [100, 200, 300] and 200, the result is 2. An empty list gives 0,
     * and a later timestamp than every row gives the list size, which appends.
     */
    private static int computeTataGreetingInsertIndex(List<IMMessage> data, long greetingTs) {
        int insert = 0;
        while (insert < data.size()) {
            if (data.get(insert).getTime() > greetingTs) {
                break;
            }
            insert++;
        }
        return insert;
    }

    private IMMessage buildTataCustomerGreetingMessage(
            String thisSessionId,
            String cid,
            String content,
            long timeMs) {
        // A text row already marked success. Reflection then gives it the chosen time, the
        // incoming direction with the customer as sender, and a uuid fixed per customer id.
        IMMessage msg = MessageBuilder.createTextMessage(thisSessionId, SessionTypeEnum.P2P, content);
        msg.setStatus(MsgStatusEnum.success);
        try {
            setMessageTime(msg, timeMs);
            setMessageAsReceived(msg, cid);
            setMessageUuid(msg, "tata-local-greeting-v1-" + cid);
        } catch (Exception e) {
            // If reflection fails, the row keeps the builder defaults and is still inserted and
            // tagged.
            Blog.e("MessageFragment", "buildTataCustomerGreetingMessage: " + e.getMessage());
        }
        // The flag is set on every path, so removeTataVirtualMessages can find the row even
        // without the custom uuid.
        Map<String, Object> localExt = new HashMap<>();
        localExt.put("tataGreetingVirtual", "1");
        msg.setLocalExtension(localExt);
        return msg;
    }

    /**
     * findField searches superclasses too, so the field may be declared on a parent class of the
     * message.
     */
    private static void setMessageUuid(IMMessage m, String uuid) throws Exception {
        Field f = findField(m.getClass(), "uuid");
        f.set(m, uuid);
    }


    // 查询语音房用户是否离线（通过SharedPreferences缓存判断）
    private boolean isVoiceRoomUserOffline() {
        // No context, a missing key (default ""), or any exception all count as online.
        try {
            Context ctx = getContext();
            if (ctx == null) {
                return false;
            }
            android.content.SharedPreferences sp =
                    ctx.getSharedPreferences("sp_default", Context.MODE_PRIVATE);
            return "true".equals(sp.getString(VOICE_ROOM_USER_OFFLINE_KEY, ""));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns an empty string when there is no context, no stored value, or any exception.
     * setTitleName uses empty to decide whether resignation rows are fetched.
     */
    private String getVoiceRoomDisabledMsg() {
        try {
            Context ctx = getContext();
            if (ctx == null) {
                return "";
            }
            android.content.SharedPreferences sp =
                    ctx.getSharedPreferences("sp_default", Context.MODE_PRIVATE);
            return sp.getString(VOICE_ROOM_USER_DISABLED_MSG_KEY, "");
        } catch (Exception e) {
            return "";
        }
    }

    // 离职虚拟消息
    private IMMessage resignationTextMsg;
    /**
     * References to the current resignation rows, so they can be removed by identity and moved to
     * the end. clearChattingHistoryUI nulls both.
     */
    private IMMessage resignationCardMsg;

    private void insertResignationMessages(String peerAccount, String userId, String resignationContent) {
        try {
            long baseTime = System.currentTimeMillis();
            IMMessage textMsg = null;
            // The text row exists only for non-empty content. Otherwise resignationTextMsg is
            // cleared and only the card is added.
            if (resignationContent != null && !resignationContent.isEmpty()) {
                textMsg = MessageBuilder.createTextMessage(peerAccount, SessionTypeEnum.P2P, resignationContent);
                textMsg.setStatus(MsgStatusEnum.success);

                // 标记为虚拟消息
                HashMap<String, Object> localExt = new HashMap<>();
                localExt.put("tataVirtualMsg", "resignation");
                textMsg.setLocalExtension(localExt);

                try {
                    setMessageTime(textMsg, baseTime);
                    setMessageAsReceived(textMsg, userId);
                } catch (Exception e) {
                    Blog.e("P2PMessageFragment", "setMessageAsReceived error: " + e.getMessage());
                }
                resignationTextMsg = textMsg;
            } else {
                resignationTextMsg = null;
            }
            // The card is always built, with fixed content and its unread count turned off through
            // the config.
            ConsultantCardAttachment attachment = new ConsultantCardAttachment();
            attachment.setContent("推荐咨询师");
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;
            IMMessage cardMsg = MessageBuilder.createCustomMessage(
                    peerAccount, SessionTypeEnum.P2P, "推荐咨询师", attachment, config);
            cardMsg.setStatus(MsgStatusEnum.success);
            try {
                // Timed one millisecond after the text row, so by time the card sorts after it.
                setMessageTime(cardMsg, baseTime + 1);
            } catch (Exception e) {
                Blog.e("P2PMessageFragment", "setMessageTime error: " + e.getMessage());
            }
            resignationCardMsg = cardMsg;

            // Adds the rows through the panel, then refreshes the consultant card, which stays
            // hidden while card data is missing.
            ensureResignationMessagesAtEnd(textMsg, cardMsg);
            updateConsultantInfo();
        } catch (Exception e) {
            Blog.e("P2PMessageFragment", "insertResignationMessages error: " + e.getMessage());
        }
    }

    /**
     * Does nothing once history is cleared or without a panel. Otherwise it appends the text row
     * (if any) and then the card through the panel's send path. Eight hundred milliseconds later
     * it checks that the card is still last.
     */
    private void ensureResignationMessagesAtEnd(IMMessage textMsg, IMMessage cardMsg) {
        if (suppressLocalVirtualUntilLeave) {
            return;
        }
        if (messageListPanel == null) {
            return;
        }
        List<IMMessage> items = messageListPanel.getAdapter().getData();
        // Remove existing resignation messages by reference before re-adding to avoid duplicates
        if (resignationTextMsg != null) {
            items.remove(resignationTextMsg);
        }
        if (resignationCardMsg != null) {
            items.remove(resignationCardMsg);
        }
        // The text row is appended before the card, so the pair stays in reading order.
        if (textMsg != null) {
            messageListPanel.onMsgSend(textMsg);
        }
        messageListPanel.onMsgSend(cardMsg);

        // 延迟检查：若离职消息不在列表末尾，重新移到末尾
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            // The delayed check stops if the fragment has left or the card reference was cleared.
            if (!isAdded() || isDetached() || messageListPanel == null) {
                return;
            }
            if (resignationCardMsg == null) {
                return;
            }
            List<IMMessage> currentItems = messageListPanel.getAdapter().getData();
            int cardIndex = currentItems.indexOf(resignationCardMsg);
            // indexOf gives -1 when the card is missing. On a non-empty list that differs from
            // size - 1, so the pair is re-added at the end. On an empty list both are -1, so
            // nothing happens. A card at index 3 of 5 rows is moved to index 4.
            if (cardIndex != currentItems.size() - 1) {
                if (resignationTextMsg != null) {
                    currentItems.remove(resignationTextMsg);
                }
                currentItems.remove(resignationCardMsg);
                // Re-added text first, then the card, keeping their order at the bottom before the
                // refresh and scroll.
                if (resignationTextMsg != null) {
                    currentItems.add(resignationTextMsg);
                }
                currentItems.add(resignationCardMsg);
                messageListPanel.refreshMessageList();
                messageListPanel.scrollToBottom();
            }
        }, 800);
    }

    // 设置消息发送方向为接收（让气泡显示在左侧）
    private static void setMessageAsReceived(IMMessage msg, String fromAccount) throws Exception {
        // Writes the direction and the sender straight into the message's fields. Either failed
        // lookup throws to the caller, which logs it.
        Field directField = findField(msg.getClass(), "direct");
        directField.set(msg, MsgDirectionEnum.In);
        Field fromField = findField(msg.getClass(), "fromAccount");
        fromField.set(msg, fromAccount);
    }

    /**
     * The time is written directly, so the row's time and its place in the list follow the given
     * value.
     */
    private static void setMessageTime(IMMessage msg, long time) throws Exception {
        Field timeField = findField(msg.getClass(), "time");
        timeField.set(msg, time);
    }

    /**
     * Looks for the field on the class and then recursively on each superclass, making any match
     * accessible. If no class up to the top of the chain declares it, NoSuchFieldException reaches
     * the caller.
     */
    private static Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            Class<?> superClass = clazz.getSuperclass();
            if (superClass != null) {
                return findField(superClass, fieldName);
            }
            throw e;
        }
    }

    void eventLog(String eventName) {
        try {
            // The provider is resolved by route each time. If the result does not implement
            // IImToRnProvider, nothing is reported.
            Object provider = ARouter.getInstance().build("/app/imToRn").navigation();
            if (provider instanceof IImToRnProvider) {
                IImToRnProvider iImToRnProvider = (IImToRnProvider) provider;
                Map<String, Object> params = new HashMap<>();
                // p2p_userId is read at call time, so events logged before setAsk carry a null
                // counselor id. Every error is swallowed.
                params.put("counselor_userId",p2p_userId);
                params.put("userId", DefaultUtils.INSTANCE.userId());
                Map<String, Object> item = new HashMap<>();
                item.put("event",eventName);
                item.put("params",params);
                iImToRnProvider.sendNormalEvent("reportBuryingPoint", item);
            }
        }catch (Exception ignore){}
    }

    private void setCompanyShortName() {
        String shortName = UserInfoHelper.getCompanyShortName(sessionId);
        if (!TextUtils.isEmpty(shortName)) {
            // Wrapped in square brackets, so "ABC" shows as "[ABC]". An empty name changes
            // nothing, leaving the view in its layout default.
            tvCompanyShortName.setText(String.format(Locale.getDefault(), "[%s]", shortName));
            tvCompanyShortName.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置勋章
     */
    public void setMedal() {
        // Uses the cached user info synchronously, so nothing happens if it isn't loaded yet.
        SessionListBean sessionListBean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(sessionId);

        if (sessionListBean == null) {
            return;
        }

        // Medals are shown only when both the peer and the signed-in user pass the group check for
        // their company types, and the peer has not resigned.
        boolean isInGtGroup = UserInfoHelper.isInGaoTuGroup(sessionListBean.getCompanyType(), AuthManager.getInstance().getCurrentUserInfo().getCompanyType());

        if (!isInGtGroup) {
            return;
        }

        boolean isResignation = UserInfoHelper.isUserResignationByAccount(sessionId);

        if (isResignation) {
            return;
        }

        FragmentActivity context = getActivity();

        if (context == null) {
            return;
        }

        // The adapter and a horizontal layout manager are attached before data is known. The list
        // becomes visible only when parsing yields at least one medal.
        MedalAdapter adapter = new MedalAdapter(2, null);
        medalRecyclerView.setAdapter(adapter);
        medalRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        List<Integer> userMedalList = UserInfoHelper.getUserMedalList(sessionId);

        if (userMedalList != null && FragmentUtil.isSafeFragment(this)) {
            List<Medal> medalList = RockUtils.parseMedalIconType(userMedalList);
            if (medalList.size() > 0) {
                medalRecyclerView.setVisibility(View.VISIBLE);
                adapter.setData(medalList);
            }
        }
    }

    /**
     * Called from initView after the company and medal views are bound, because both helpers use
     * them.
     */
    public void setP2pLabelAndMedal() {
        setCompanyShortName();
        setMedal();
    }
}
