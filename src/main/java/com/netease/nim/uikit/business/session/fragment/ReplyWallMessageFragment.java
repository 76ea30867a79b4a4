/*
 * Hosts a thread reply screen. It reads the session and the thread's root message from the
 * fragment arguments, builds one shared Container, then creates the reply-wall list and input
 * panels around it and registers for incoming messages. Each outgoing message first gets a thread
 * option: the quoted reply in reply state, otherwise the root message. It is then either saved
 * locally as failed, when offline or over the file size limit, or sent with push and ack settings.
 * Lifecycle and activity results are forwarded to both panels, and the observer registered in
 * parseIntent is removed in onDestroy.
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

import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.manager.skin.SkinManager;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.action.FileAction;
import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.actions.CaptureAction;
import com.netease.nim.uikit.business.session.actions.IdAction;
import com.netease.nim.uikit.business.session.actions.TodoAction;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.VoicePlayPatternModule;
import com.netease.nim.uikit.business.session.module.input.OnInputEditTextLineCountChangedListener;
import com.netease.nim.uikit.business.session.module.list.ForwardPatternTopView;
import com.netease.nim.uikit.business.session.module.list.ReplyWallMessageListPanelEx;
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
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.NimRobotInfo;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the ModuleProxy the panels call back into for sending, revoking and reply selection, as
 * the voice play module behind the top banner, and as the line-count listener that keeps the list
 * at the bottom while the input grows.
 */
public class ReplyWallMessageFragment extends TFragment
        implements ModuleProxy, VoicePlayPatternModule, View.OnClickListener, OnInputEditTextLineCountChangedListener {
    private static final String TAG = "ReplyWallMessageFragment";

    // 聊天室或单聊 的 View
    protected View rootView;
    // modules
    protected ReplyWallInputPanel inputPanel;
    /**
     * Created once; if parseIntent runs again with this field already set, the panel is reloaded
     * with the new anchor instead of being rebuilt.
     */
    protected ReplyWallMessageListPanelEx messageListPanel;
    // 语音模式下直接播放的提醒
    protected VoicePatternTopView voicePatternTopView;
    /**
     * Posted on the fragment handler 2000 ms after the voice banner is shown; setVoicePlayPattern
     * removes any pending copy first, so only the latest show schedules a hide.
     */
    private final Runnable hideVoicePatternRunnable = () -> setVoicePlayPattern(false, false);
    // 转发模式下的提醒
    protected ForwardPatternTopView forwardPatternTopView;
    //标题栏
    public ImageView backImageView;

    // data
    protected SessionCustomization customization;

    protected Container container;
    protected String sessionId;
    protected SessionTypeEnum sessionType;

    protected AitManager aitManager;

    /**
     * Root message of the thread, taken from the "threadMsg" argument; it is passed to the list
     * panel and is the default thread option for every reply sent from here.
     */
    private IMMessage threadMsg;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // parseIntent must run first: it sets sessionId and sessionType and creates the panels
        // that initView and later callbacks read; rootView already exists because onCreateView
        // runs before this.
        super.onActivityCreated(savedInstanceState);
        parseIntent();
        initView();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        FrameLayout titleLayout = rootView.findViewById(R.id.message_title_framelayout);
        // Passing titleLayout as root attaches the reply-wall title directly into the shared
        // layout's title frame.
        LayoutInflater.from(getContext()).inflate(R.layout.message_replywall_title_layout, titleLayout);
        return rootView;
    }

    private void parseIntent() {
        Bundle bundle = getArguments();
        // Missing arguments or customization show a toast, finish the host activity and stop here,
        // leaving the panels unset.
        if (null == bundle) {
            ToastUtils.showFailImageToast("参数错误");
            requireActivity().finish();
            return;
        }
        customization = (SessionCustomization) bundle.getSerializable("customization");
        if (null == customization) {
            ToastUtils.showFailImageToast("参数错误");
            requireActivity().finish();
            return;
        }
        // Absent keys come back as null from the Bundle, so anchor and threadMsg may be null here.
        sessionId = bundle.getString("account");
        sessionType = (SessionTypeEnum) bundle.getSerializable("type");
        IMMessage anchor = (IMMessage) bundle.getSerializable("anchor");
        threadMsg = (IMMessage) bundle.getSerializable("threadMsg");
        // This single Container is shared by both panels and both top views, so they all see the
        // same session id, type and proxy.
        container = new Container((BaseActivity) getActivity(), sessionId, sessionType, this, true);
        container.setVoicePlayPatternModule(this);
        // modules
        if (messageListPanel == null) {
            messageListPanel = createMessageListPanel(container, anchor, threadMsg);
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
        forwardPatternTopView = new ForwardPatternTopView(container, rootView);
        initAitManager();
        // Runs after initAitManager, which needs inputPanel to exist; aitManager stays null when @
        // support is disabled in the UIKit options.
        inputPanel.setAi(aitManager);
        // Robot mode is on only when the robot provider knows sessionId as a robot account.
        inputPanel.switchRobotMode(NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(sessionId) != null);
        inputPanel.setLineCountChangedListener(this);
        // 注册监听
        registerObservers(true);
        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }

    private void initView() {
        backImageView = rootView.findViewById(R.id.backImageView);
        // The @ button and its spacer are shown only for team sessions that MessageHelper does not
        // report as all-member teams.
        if (sessionType == SessionTypeEnum.Team && !MessageHelper.isAllMembersTeam(sessionId)) {
            rootView.findViewById(R.id.message_rb_at).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.message_rb_at_space).setVisibility(View.VISIBLE);
        }
        if (backImageView != null) {
            backImageView.setOnClickListener(this);
        }
        if (SkinManager.getInstance().isDarkMode()) {
            rootView.findViewById(R.id.messageActivityLayout).
                    setBackgroundResource(R.color.color_151413);
        }
    }


    private void initData() {
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v == backImageView) {
            // The back arrow goes through the activity's back handling instead of finishing
            // directly.
            requireActivity().onBackPressed();
        }
    }

    // 消息接收observer
    public Observer<List<IMMessage>> incomingMessageObserver = this::onMessageIncoming;


    @Override
    public boolean sendMessageAndAddToPanel(IMMessage message) {
        // sendMessage also returns true when the message was only saved locally as failed, so such
        // messages are still added to the list.
        if (sendMessage(message, false)) {
            addToPanel(message);
            return true;
        }
        return false;
    }

    @Override
    public boolean sendMessage(IMMessage message, boolean resend) {
        // Without a usable thread option nothing is saved or sent and the caller gets false.
        if (!setReplayOption(message)) {
            ToastUtils.showToast(getString(R.string.message_reply_message_revoke_send_fails));
            return false;
        }
        // send message to server and save to db
        if (!NetUtil.INSTANCE.isConnected()
                || MessageHelper.checkFileIMMessageSizeLimit(getActivity(), message, true, this.sessionId)) {
            saveFailMessageToLocal(message);//网络问题，保存到本地，不弹发送弹框
            return true;
        }
        // Push and ack settings must be attached before handing the message to MessageSender.
        MessageHelper.appendTeamMemberPush(message);
        MessageHelper.appendPushConfig(message);
        appendCustomConfig(message);
        MessageSender.getInstance().sendMessage(message, resend);
        // The parent chat already holds a resent message.
        if (!resend) {
            MessageListPanelHelper.getInstance().notifyAddMessage(message);
        }
        // Reached only on the real send path, so after an offline save the quoted reply stays
        // selected.
        inputPanel.clearReplyMessage();
        return true;
    }

    private boolean setReplayOption(IMMessage message) {
        // Cases: reply state with a selected quote uses that quote; reply state with none fails;
        // otherwise the root message is used unless it is a tip or the list panel reports it
        // revoked, which also fails.
        if (inputPanel.isReplyState()) {
            // 正常引用消息状态,直接设置当前选中的引用消息为回复消息选项
            if (inputPanel.getReplyMessage() != null) {
                message.setThreadOption(inputPanel.getReplyMessage());
            } else {
                return false;
            }
        } else {
            // 默认选中根消息为消息的回复参数,除非已撤回
            if (MsgTypeEnum.tip != threadMsg.getMsgType() && !messageListPanel.isThreadMessageRevoke()) {
                message.setThreadOption(threadMsg);
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void addToPanel(IMMessage message) {
        messageListPanel.onMsgSend(message);
    }

    // ModuleProxy
    @Override
    public boolean isAllowSendMessage(IMMessage message) {
        // customization is non-null here because parseIntent finishes the activity when it is
        // missing.
        return customization.isAllowSendMessage(message);
    }

    /**
     * 业务本地通知消息
     *
     * @param content 通知类文案
     */
    @Override
    public void sendTipsMessage(String content) {
        // Builds a tip in this session marked as successful and stores it only locally; it is not
        // sent to the server.
        IMMessage message = MessageBuilder.createTipMessage(this.sessionId, sessionType);
        message.setContent(content);
        message.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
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
        // Long clicks on messages are disabled while the input panel is recording.
        return !inputPanel.isRecording();
    }

    @Override
    public void onItemFooterClick(IMMessage message) {
        // Only in session mode does a footer click insert an @ for the robot that sent the
        // message, at the current cursor position.
        if (aitManager == null) {
            return;
        }
        if (messageListPanel.isSessionMode()) {
            // 如果是会话模式 则@这个消息的发送方
            RobotAttachment attachment = (RobotAttachment) message.getAttachment();
            NimRobotInfo robot = NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(attachment.getFromRobotAccount());
            aitManager.insertAitRobot(robot.getAccount(), robot.getName(), inputPanel.getEditSelectionStart());
        }
    }


    @Override
    public void revokeMessage(final IMMessage message) {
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
        // Example: show at 0 ms, then again at 1500 ms: the first hide is removed and the banner
        // hides at 3500 ms.
        this.getHandler().removeCallbacks(hideVoicePatternRunnable);
        if (isOn) {
            voicePatternTopView.show(delayHidden);
            this.getHandler().postDelayed(hideVoicePatternRunnable, 2000);
        } else {
            voicePatternTopView.hide();
        }
    }

    @Override
    public void setIsMoreSelect(boolean isMoreSelect) {
    }

    @Override
    public void onLintCountChanged() {
        messageListPanel.scrollToBottom();
    }

    /**
     * Overridable factory; the false flag is passed unchanged to the list panel.
     */
    protected ReplyWallMessageListPanelEx createMessageListPanel(Container container, IMMessage anchor, IMMessage reply) {
        return new ReplyWallMessageListPanelEx(container, rootView, anchor, reply, false);
    }

    private void initAitManager() {
        UIKitOptions options = NimUIKitImpl.getOptions();
        if (options.aitEnable) {
            // teamId is set only when team-member @ is enabled and this is a team session;
            // otherwise null is passed.
            String teamId = (options.aitTeamMember && sessionType == SessionTypeEnum.Team ? sessionId : null);
            aitManager = new AitManager(getContext(), teamId, options.aitIMRobot);
            // Wires both ways: the input text feeds the manager, and the manager notifies the
            // input panel of text changes.
            inputPanel.addAitTextWatcher(aitManager);
            aitManager.setTextChangeListener(inputPanel);
        }
    }

    protected ReplyWallInputPanel createInputPanel(Container container) {
        return new ReplyWallInputPanel(container, rootView, getActionList());
    }

    protected List<BaseAction> getActionList() {
        // Four fixed actions come first, then any customization actions in their own order.
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new CaptureAction());
        actions.add(new FileAction(sessionId));
        actions.add(new IdAction());
        actions.add(new TodoAction());
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class)
                .observeReceiveMessage(incomingMessageObserver, register);
    }

    /**
     * 消息接收observer
     */
    private void onMessageIncoming(List<IMMessage> messages) {
        // A null or empty batch is logged and ignored.
        if (CommonUtil.isEmpty(messages)) {
            Blog.i(TAG, "onMessageIncoming,null");
            return;
        }
        messageListPanel.onIncomingMessage(messages);
        // Receipts are sent after the batch is added to the list.
        messageListPanel.sendReceipt();
    }


    @Override
    public void onResume() {
        super.onResume();
        inputPanel.onResume();
        messageListPanel.onResume();
        // Each resume registers this session as the current chatting account with the message
        // service, and volume keys then control the music stream.
        NIMClient.getService(MsgService.class).setChattingAccount(sessionId, sessionType);
        requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Message notifications are turned back on whenever this screen leaves the foreground.
        MessageHelper.enableMsgNotification(true);

        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onDestroy() {
        // Each member is null-checked because parseIntent may have returned before creating the
        // panels or the @ manager.
        super.onDestroy();
        if (aitManager != null) {
            EventBus.getDefault().unregister(aitManager);
        }
        if (messageListPanel != null) {
            messageListPanel.onDestroy();
        }
        // Unregisters the same incomingMessageObserver instance that was registered in
        // parseIntent.
        registerObservers(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
        if (aitManager != null) {
            aitManager.reset();
        }
    }

    public boolean onBackPressed() {
        // The input panel gets the back press first; only when collapsing does nothing is the list
        // panel asked, and false lets the caller run the default back action.
        return inputPanel.collapse(true) || messageListPanel.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the @ manager first, then the list panel, then the input panel.
        super.onActivityResult(requestCode, resultCode, data);
        if (aitManager != null) {
            aitManager.onActivityResult(requestCode, resultCode, data);
        }
        messageListPanel.onActivityResult(requestCode, resultCode, data);
        inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 保存发送失败消息
     */
    private void saveFailMessageToLocal(IMMessage message) {
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        // Stored as failed with unread counting off, so a locally saved message does not raise the
        // unread count.
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.fail);

        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
    }

    /**
     * 不需要推送昵称，并要求消息已读回执
     *
     * @param message
     */
    private void appendCustomConfig(IMMessage message) {
        //设置配置
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        // Disables the sender nickname in push and requests a read ack; the config is set back
        // because it may be a new object.
        config.enablePushNick = false;
        message.setMsgAck();
        message.setConfig(config);
    }
}
