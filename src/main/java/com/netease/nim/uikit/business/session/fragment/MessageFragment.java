/*
 * Runs one chat session. parseIntent reads the arguments, builds a Container shared by the list
 * panel and the input panel, and registers SDK observers for incoming messages and receipts. It
 * needs the rootView from onCreateView, because the panels and the voice top view are built on it.
 * Sends arrive through the ModuleProxy methods, which check the customization. With no network or
 * a true file-size check, they store a failed local copy. Otherwise they add push and receipt
 * config, hand the message to MessageSender and show it in the list. Lifecycle calls are forwarded
 * to both panels.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.CaptureAction;
import com.netease.nim.uikit.business.session.actions.IdAction;
import com.netease.nim.uikit.business.session.actions.TodoAction;
import com.netease.nim.uikit.business.session.helper.ImSessionStateHolder;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.VoicePlayPatternModule;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.input.OnInputEditTextLineCountChangedListener;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nim.uikit.business.session.module.list.MoreSelectBottomView;
import com.netease.nim.uikit.business.session.module.list.VoicePatternTopView;
import com.netease.nim.uikit.common.CommonUtil;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.robot.model.NimRobotInfo;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊/群聊界面的 Fragment：参数 account（会话 id）、type（会话类型，缺省单聊）、customization、anchor。
 * 组装消息列表面板与输入面板，收到的消息交给列表，发出的消息经 MessageSender 发出再加进列表。
 */
public class MessageFragment extends TFragment implements ModuleProxy, VoicePlayPatternModule,
        OnInputEditTextLineCountChangedListener {

    protected View rootView;
    protected InputPanel inputPanel;
    protected MessageListPanelExBase messageListPanel;
    protected VoicePatternTopView voicePatternTopView;
    private MoreSelectBottomView moreSelectBottomView;
    /**
     * One Runnable instance is kept so that a pending hide can be removed before a new one is
     * posted.
     */
    private final Runnable hideVoicePatternRunnable = () -> setVoicePlayPattern(false, false);

    /** 标题栏 */
    protected ImageView backImageView;
    protected TextView tvName;
    protected TextView tvNameRightImg;
    protected ImageView moreImageView;

    protected SessionCustomization customization;
    protected Container container;
    protected String sessionId;
    protected SessionTypeEnum sessionType;
    protected AitManager aitManager;
    /** 进入会话时的未读数 */
    protected int unRead;

    /** 收到消息 */
    public Observer<List<IMMessage>> incomingMessageObserver = this::onMessageIncoming;

    /** 单聊已读回执：对方读到的时间交给列表，更新"已读" */
    private final Observer<List<MessageReceipt>> messageReceiptObserver = receipts -> {
        // Only the first receipt matching this session reaches the list, and receipts for other
        // sessions are ignored.
        for (MessageReceipt receipt : receipts) {
            if (sessionId.equals(receipt.getSessionId())) {
                messageListPanel.receiveReceipt(receipt.getTime());
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title views are built here, before parseIntent and initView run in onActivityCreated, so
        // moreImageView already exists when its click listener is set.
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        FrameLayout titleLayout = rootView.findViewById(R.id.message_title_framelayout);
        if (titleLayout != null) {
            // The subclass fills the frame first, and the bar is added afterwards, so it is drawn
            // above in the FrameLayout.
            inflateTitleLayout(titleLayout);
            addTitleViews(titleLayout);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // parseIntent must come first, since it creates the container and panels before initView
        // wires the title buttons and the initData hook runs.
        parseIntent();
        initView();
        initData();
    }

    /** 标题栏的名字与"更多"按钮 */
    private void addTitleViews(FrameLayout titleLayout) {
        LinearLayout bar = new LinearLayout(getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        tvName = new TextView(getContext());
        tvNameRightImg = new TextView(getContext());
        tvNameRightImg.setVisibility(View.GONE);
        moreImageView = new ImageView(getContext());
        moreImageView.setImageResource(android.R.drawable.ic_menu_more);
        // Zero width with weight 1 lets the name take whatever the right-hand text and the more
        // button leave over.
        bar.addView(tvName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(tvNameRightImg);
        bar.addView(moreImageView);
        titleLayout.addView(bar);
    }

    private void parseIntent() {
        // With no arguments, an empty bundle is used, so sessionId can be null and the type falls
        // back to P2P.
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        sessionId = bundle.getString("account");
        sessionType = (SessionTypeEnum) bundle.getSerializable("type");
        if (sessionType == null) {
            sessionType = SessionTypeEnum.P2P;
        }
        customization = (SessionCustomization) bundle.getSerializable("customization");
        IMMessage anchor = (IMMessage) bundle.getSerializable("anchor");

        // This is read in onActivityCreated, before onResume marks the session as chatting. No
        // recent contact means an unread count of 0, which is later passed to the default list
        // panel.
        RecentContact recent = NIMClient.getService(MsgService.class).queryRecentContact(sessionId, sessionType);
        unRead = recent != null ? recent.getUnreadCount() : 0;

        container = new Container(requireActivity(), sessionId, sessionType, this, true);
        container.setVoicePlayPatternModule(this);
        ImSessionStateHolder.attach(this, sessionId);

        // Panels are created on the first call and reloaded on later calls, so they are reused
        // with the new container, anchor and customization.
        if (messageListPanel == null) {
            messageListPanel = createMessageListPanel(container, anchor);
        } else {
            messageListPanel.reload(anchor);
        }
        if (inputPanel == null) {
            inputPanel = createInputPanel(container);
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }
        voicePatternTopView = new VoicePatternTopView(container, rootView);
        // The at manager must be built before setAi, and it stays null when the option is off.
        initAitManager();
        inputPanel.setAi(aitManager);
        // Robot mode is on only when the session id is a known robot account.
        inputPanel.switchRobotMode(NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(sessionId) != null);
        inputPanel.setLineCountChangedListener(this);
        // The field instances are registered here, so the false call in onDestroy removes exactly
        // these observers.
        registerObservers(true);
        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }

    protected void initView() {
        backImageView = rootView.findViewById(R.id.backImageView);
        if (backImageView != null) {
            backImageView.setOnClickListener(v -> requireActivity().onBackPressed());
        }
        if (moreImageView != null) {
            moreImageView.setOnClickListener(v -> startDetailActivity());
        }
    }

    protected void initData() {
    }

    /** 标题栏布局，子类填充 */
    protected void inflateTitleLayout(FrameLayout titleLayout) {
    }

    /** 点标题栏"更多"：打开会话详情 */
    protected void startDetailActivity() {
    }

    protected MessageListPanelExBase createMessageListPanel(Container container, IMMessage anchor) {
        // Gets the anchor and the unread count taken in parseIntent, which must therefore have run
        // first.
        return new MessageListPanelEx(container, rootView, anchor, false, false, unRead);
    }

    protected InputPanel createInputPanel(Container container) {
        // Builds the action list now, so the customization has to be parsed already, and
        // parseIntent sets it before this call.
        return new InputPanel(container, rootView, getActionList(), null);
    }

    /** "更多"里的操作项：拍摄、名片、待办，再加上定制的 */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new CaptureAction());
        actions.add(new IdAction());
        actions.add(new TodoAction());
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    private void initAitManager() {
        UIKitOptions options = NimUIKitImpl.getOptions();
        if (options.aitEnable) {
            // Only a team session with at team member enabled passes its id. P2P sessions, or that
            // option off, give a null team id.
            String teamId = options.aitTeamMember && sessionType == SessionTypeEnum.Team ? sessionId : null;
            aitManager = new AitManager(getContext(), teamId, options.aitIMRobot);
            // Linked both ways: the panel feeds text changes to the manager, and the manager
            // reports back to the panel.
            inputPanel.addAitTextWatcher(aitManager);
            aitManager.setTextChangeListener(inputPanel);
        }
    }

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        // The flag picks register or unregister, so one method serves both parseIntent and
        // onDestroy.
        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMessageReceipt(messageReceiptObserver, register);
    }

    private void onMessageIncoming(List<IMMessage> messages) {
        // An empty batch stops here, and each non-empty batch is shown and then followed by
        // sendReceipt on the list.
        if (CommonUtil.isEmpty(messages)) {
            return;
        }
        messageListPanel.onIncomingMessage(messages);
        messageListPanel.sendReceipt();
    }

    // ------------------------------ ModuleProxy ------------------------------

    @Override
    public boolean sendMessageAndAddToPanel(IMMessage message) {
        // The message is shown only on true. That includes the offline or oversized case, where a
        // failed copy was stored. A message refused by the customization is neither sent nor
        // shown.
        if (sendMessage(message, false)) {
            addToPanel(message);
            return true;
        }
        return false;
    }

    @Override
    public boolean sendMessage(IMMessage message, boolean resend) {
        return sendMessage(message, resend, false);
    }

    /** noPush 为 true 时不加推送文案与群成员推送（调用方已关掉推送） */
    public boolean sendMessage(IMMessage message, boolean resend, boolean noPush) {
        if (!isAllowSendMessage(message)) {
            return false;
        }
        // 没有网络或文件超限时存为发送失败的本地消息
        if (!NetUtil.INSTANCE.isConnected()
                || MessageHelper.checkFileIMMessageSizeLimit(getActivity(), message, true, sessionId)) {
            // Returns true although nothing was sent, so callers still show the failed copy, and
            // the reply bar is left as it is.
            saveFailMessageToLocal(message);
            return true;
        }
        if (!noPush) {
            // noPush skips both push additions, but the custom config below is applied either way.
            MessageHelper.appendTeamMemberPush(message);
            MessageHelper.appendPushConfig(message);
        }
        appendCustomConfig(message);
        // resend passes through unchanged, and the reply bar is cleared only after a real hand-off
        // to MessageSender.
        MessageSender.getInstance().sendMessage(message, resend);
        if (inputPanel != null) {
            inputPanel.clearReplyMessage();
        }
        return true;
    }

    @Override
    public void addToPanel(IMMessage message) {
        messageListPanel.onMsgSend(message);
    }

    @Override
    public boolean isAllowSendMessage(IMMessage message) {
        // With no customization, every message is allowed.
        return customization == null || customization.isAllowSendMessage(message);
    }

    @Override
    public void sendTipsMessage(String content) {
        IMMessage message = MessageBuilder.createTipMessage(sessionId, sessionType);
        message.setContent(content);
        // The tip is only saved locally, already marked as success, and is never passed to
        // MessageSender.
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);
    }

    @Override
    public void onInputPanelExpand() {
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        inputPanel.collapse(false);
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks on messages are off while the input panel is recording.
        return !inputPanel.isRecording();
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
        // Acts only when the at manager exists and the list is in session mode. The attachment
        // must be a RobotAttachment for the cast below.
        if (aitManager == null || !messageListPanel.isSessionMode()) {
            return;
        }
        RobotAttachment attachment = (RobotAttachment) message.getAttachment();
        NimRobotInfo robot = NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(attachment.getFromRobotAccount());
        if (robot != null) {
            // Inserts the robot at the current cursor position, and an unknown robot account
            // inserts nothing.
            aitManager.insertAitRobot(robot.getAccount(), robot.getName(), inputPanel.getEditSelectionStart());
        }
    }

    @Override
    public void revokeMessage(IMMessage message) {
        messageListPanel.revokeMessage(message);
    }

    @Override
    public void forceRevokeMessage(IMMessage message) {
        messageListPanel.forceRevokeMessage(message);
    }

    @Override
    public void setReplyMessage(IMMessage message) {
        inputPanel.setReplyMsgLayout(message);
    }

    @Override
    public void setVoicePlayPattern(boolean isOn, boolean delayHidden) {
        if (voicePatternTopView == null) {
            return;
        }
        // Cancelling first means repeated calls restart the delayed hide instead of stacking
        // several. The posted runnable calls this method with false, which hides the top view.
        getHandler().removeCallbacks(hideVoicePatternRunnable);
        if (isOn) {
            voicePatternTopView.show(delayHidden);
            getHandler().postDelayed(hideVoicePatternRunnable, 2000);
        } else {
            voicePatternTopView.hide();
        }
    }

    /** 进入/退出多选：列表进入多选，输入框换成多选操作栏 */
    @Override
    public void setIsMoreSelect(boolean isMoreSelect) {
        // Turning multi-select off clears every check mark, and turning it on redraws every row in
        // the new mode.
        messageListPanel.getAdapter().setIsMoreSelectPattern(isMoreSelect);
        if (!isMoreSelect) {
            messageListPanel.getAdapter().clearMessageCheckStatus();
        } else {
            messageListPanel.getAdapter().notifyDataSetChanged();
        }
        messageListPanel.onMoreSelectPatternChanged(isMoreSelect);
        // The bottom bar is made once, on first use, and kept for later toggles and for
        // onActivityResult.
        if (moreSelectBottomView == null) {
            moreSelectBottomView = new MoreSelectBottomView(container, rootView, messageListPanel.getAdapter(), sessionType);
        }
        if (isMoreSelect) {
            inputPanel.hide();
            moreSelectBottomView.show();
        } else {
            moreSelectBottomView.hide();
            inputPanel.show();
        }
        // The shared session state and the subclass hook are told last, after both panels have
        // switched.
        ImSessionStateHolder.setMultiSelect(this, isMoreSelect);
        onSelectPatternChanged(isMoreSelect);
    }

    /** 多选开关变化后，子类隐藏/恢复自己的视图 */
    protected void onSelectPatternChanged(boolean on) {
    }

    /** 多选时隐藏的视图 */
    protected void hideForSelectPattern(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** 群的团队空间提示条，群聊里覆写 */
    public void hideTeamPointView() {
    }

    public void restoreTeamPointView() {
    }

    @Override
    public void onLintCountChanged() {
        // A change in the input box's line count scrolls the list to the bottom.
        messageListPanel.scrollToBottom();
    }

    // ------------------------------ 生命周期 ------------------------------

    @Override
    public void onResume() {
        super.onResume();
        inputPanel.onResume();
        messageListPanel.onResume();
        // Marks this session as being chatted in while the fragment is resumed, and onPause resets
        // it to the none account.
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        // From here on, the activity's volume keys adjust the voice call stream.
        requireActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onPause() {
        super.onPause();
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageListPanel.onDestroy();
        // Removes the same observer instances that parseIntent registered.
        registerObservers(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
        if (aitManager != null) {
            aitManager.reset();
        }
        ImSessionStateHolder.detach(this);
    }

    /** 返回键：先收起输入面板，再退出多选，最后交给列表 */
    public boolean onBackPressed() {
        // Each step returns true to mark the back press as handled. When neither the panel nor
        // multi-select acts, the list's own answer is returned.
        if (inputPanel.collapse(true)) {
            return true;
        }
        if (messageListPanel.getAdapter().getIsMoreSelectPattern()) {
            setIsMoreSelect(false);
            return true;
        }
        return messageListPanel.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every module gets the same result in turn, and the at manager and bottom bar get it only
        // when they exist.
        if (aitManager != null) {
            aitManager.onActivityResult(requestCode, resultCode, data);
        }
        messageListPanel.onActivityResult(requestCode, resultCode, data);
        inputPanel.onActivityResult(requestCode, resultCode, data);
        if (moreSelectBottomView != null) {
            moreSelectBottomView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 发送失败的消息存到本地（不计未读） */
    private void saveFailMessageToLocal(IMMessage message) {
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        // An existing config is kept and only its unread flag changes, while a message without one
        // gets a fresh config.
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.fail);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
    }

    /** 推送不带昵称，并要求已读回执 */
    private void appendCustomConfig(IMMessage message) {
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        config.enablePushNick = false;
        // Any existing config is reused, so earlier push settings stay, and only enablePushNick is
        // turned off.
        message.setMsgAck();
        message.setConfig(config);
    }
}
