/*
 * Runs the message list of one chat session: it builds the pull-to-refresh layout and
 * RecyclerView, creates a MsgAdapter over the `items` list, and keeps that list in step with SDK
 * observers, a local observer from MessageListPanelHelper and EventBus events. Incoming messages
 * are filtered to this session, deduplicated and sorted. The list then either scrolls to the
 * bottom or raises an unread tip. Other methods look rows up by uuid or server id and refresh,
 * delete, revoke, resend or re-time them. The constructor registers every listener through init,
 * so onDestroy must run to unregister them and dispose pending requests.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.data.vo.MessageFileTransferRevokeRequest;
import com.ixtavan.tata.common.event.PointOrNotEvent;
import com.ixtavan.tata.common.event.QuickCommentAddOrDelEvent;
import com.ixtavan.tata.common.event.QuickCommentAllMemberEvent;
import com.ixtavan.tata.common.event.RefreshSingleMessage;
import com.ixtavan.tata.common.event.SelectMoreMessageEvent;
import com.ixtavan.tata.common.socket.AllMemberTeamMsgChangeResponseWrapper;
import com.ixtavan.tata.common.socket.TeamMessageReceiptResponseMapWrapper;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.WaterMarkUtil;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.utils.StringUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.library.widget.recyclerview.SwipeMenuItem;
import com.ixtavan.tata.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.tata.library.widget.recyclerview.adapter.IRecyclerView;
import com.ixtavan.tata.library.widget.recyclerview.listener.OnItemClickListener;
import com.ixtavan.tata.library.widget.recyclerview.loadmore.MsgListFetchLoadMoreView;
import com.ixtavan.tata.library.widget.recyclerview.util.RecyclerViewUtil;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.repo.ChatApiRepository;
import com.ixtavan.tata.message.data.repo.CustomEmoticonApiRepository;
import com.ixtavan.tata.message.data.repo.PointApiRepository;
import com.ixtavan.tata.message.data.vo.AddExistingEmoticonRequest;
import com.ixtavan.tata.message.data.vo.AddExistingEmoticonResponse;
import com.ixtavan.tata.message.data.vo.AddProcessedUrlRequest;
import com.ixtavan.tata.message.data.vo.AddProcessedUrlResponse;
import com.ixtavan.tata.message.data.vo.CollectionEmoticonItem;
import com.ixtavan.tata.message.data.vo.MessageForceRevokeRequest;
import com.ixtavan.tata.message.session.PointManager;
import com.ixtavan.tata.message.utils.AllMemberTeamHelper;
import com.ixtavan.tata.message.utils.MessageUtils;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.demo.session.extension.ReactiveCardAttachment;
import com.netease.nim.demo.session.extension.reactive.NotifyResponse;
import com.netease.nim.demo.session.extension.reactive.ReactiveCard;
import com.netease.nim.demo.session.extension.reactive.ReactiveCardManager;
import com.netease.nim.demo.team.receipt.AckData;
import com.netease.nim.demo.team.receipt.TeamReceiptHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.robot.parser.elements.group.LinkElement;
import com.netease.nim.uikit.business.session.activity.VoiceTrans;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.business.session.fragment.MessageSender;
import com.netease.nim.uikit.business.session.helper.CollectionHelper;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.SendForwardMessagesEvent;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentUtils;
import com.netease.nim.uikit.business.session.viewholder.robot.RobotLinkView;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.HandleQuickCommentOption;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageKey;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.SessionMsgDeleteOption;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import silent_reply.SilentReplyResponse;

import team_message_receipt.TeamMessageReceiptResponseDto;
import team_message_receipt.TeamMessageReceiptResponseMap;

/**
 * Subclasses can replace the adapter and the item event listener through the protected factory
 * methods createMsgAdapter and makeEventListener.
 */
public abstract class MessageListPanelExBase {
    protected static final String TAG = "MessageListPanelEx";

    protected View rootView;
    /**
     * Vertical scroll accumulated since the list last sat at its bottom. Scrolling toward older
     * messages makes it negative. The scroll listener resets it at the bottom, and
     * onIncomingMessage resets it on every batch.
     */
    protected int dyCount;
    protected ImageView ivBackground;
    protected TextView refreshHeaderTv;
    /**
     * Message list handed to the adapter at creation. The panel adds to it directly before
     * notifying the adapter, and every uuid or server-id lookup below returns an index into it.
     */
    protected List<IMMessage> items;
    protected boolean recordOnly;
    protected VoiceTrans voiceTrans;
    protected ForwardMessagePrompt forwardMessagePrompt;
    /**
     * Each new request overwrites its field, so dispose can only cancel the latest request of each
     * kind.
     */
    private Disposable pointCancelDisposable;
    private Disposable pointSetDisposable;
    private Disposable addCollectionDisposable;

    /**
     * Set first in onDestroy and read by callbacks that were posted to uiHandler earlier, so late
     * SDK events are dropped once the panel is gone.
     */
    private volatile boolean panelDestroyed = false;

    /**
     * Cancels only subscriptions that exist and are still running, so it is safe to call even if
     * no point or collection request was ever made.
     */
    private void dispose() {
        if (pointCancelDisposable != null && !pointCancelDisposable.isDisposed()) {
            pointCancelDisposable.dispose();
        }
        if (pointSetDisposable != null && !pointSetDisposable.isDisposed()) {
            pointSetDisposable.dispose();
        }
        if (addCollectionDisposable != null && !addCollectionDisposable.isDisposed()) {
            addCollectionDisposable.dispose();
        }
    }

    /**
     * 控件
     */
    protected SwipeRecyclerView messageListView;
    protected SmartRefreshLayout smartRefreshLayout;

    /**
     * 逻辑
     */
    protected Container container;                            // 聊天界面容器
    protected Handler uiHandler;
    private MsgAdapter adapter;
    /**
     * Defaults to true and is only read and written through the setter and getter below.
     */
    private boolean isUpdateRoamMsgHasMoreTag = true; //更新漫游消息的时候是否根据实际数量更新 hasMore

    protected boolean isInBackgroundNow;

    /**
     * Static, so one decoded background is shared by every panel instance. It holds a single path
     * and bitmap pair, and a different path replaces it.
     */
    protected static Pair<String, Bitmap> background;

    /**
     * 新消息提示
     */
    protected int unread = 0; // 未读条数
    protected IncomingMsgPrompt incomingMsgPrompt; // 未读消息视图
    protected long recordLastIncomingMessageTime = 0; // 记录上一次收到消息的时间，
    /**
     * Milliseconds. A batch that arrives within this time of the previous one never auto-scrolls.
     */
    protected static int INCOMING_TIME_INTERVAL = 50; // 收消息

    /**
     * 多选已选中的条数
     */
    private int selectMessageSize = 0;

    public void setDyCount(int dyCount) {
        this.dyCount = dyCount;
    }

    /**
     * 构造&生命周期
     */
    public MessageListPanelExBase(Container container, View rootView, boolean recordOnly) {
        this(container, rootView, null, recordOnly);
    }

    public MessageListPanelExBase(Container container, View rootView, IMMessage anchor, boolean recordOnly) {
        this(container, rootView, anchor, recordOnly, 0);
    }

    /**
     * init runs inside this constructor, so a subclass override of createMsgAdapter or
     * makeEventListener is called before the subclass's own fields are initialised and sees them
     * at their default values.
     */
    public MessageListPanelExBase(Container container, View rootView, IMMessage anchor, boolean recordOnly, int unreadCount) {
        this.container = container;
        this.rootView = rootView;
        this.recordOnly = recordOnly;
        this.unread = unreadCount;
        init(anchor);
    }

    /**
     * Reapplies the stored earpiece preference to the audio player with update false, so nothing
     * is written back to preferences.
     */
    public void onResume() {
        isInBackgroundNow = false;
        setEarPhoneMode(UserPreferences.isEarPhoneModeEnable(), false);
    }

    public void onPause() {
        isInBackgroundNow = true;
        MessageAudioControl.getInstance(container.activity).stopAudio(); // 界面不可见时停止声音的播放
    }

    /**
     * Marks the panel dead before anything else so queued callbacks bail out, then cancels
     * requests, removes SDK, local and EventBus listeners, and releases the adapter.
     */
    public void onDestroy() {
        panelDestroyed = true;
        dispose();
        registerObservers(false);
        EventBus.getDefault().unregister(this);
        adapter.release();
    }

    /**
     * Returns true only when it closed an open voice-to-text view, which means the back press was
     * consumed. Audio stops either way.
     */
    public boolean onBackPressed() {
        MessageAudioControl.getInstance(container.activity).stopAudio(); // 界面不可见时停止声音的播放
        if (voiceTrans != null && voiceTrans.isShow()) {
            voiceTrans.hide();
            return true;
        }
        return false;
    }

    /**
     * Empties the adapter and installs a fresh MessageLoader for the given anchor. The loader then
     * fetches the list again from that point.
     */
    public void reload(IMMessage anchor) {
        if (adapter != null) {
            adapter.clearData();
        }
        initFetchLoadListener(anchor);
    }

    /**
     * The RecyclerView may hold a different MsgAdapter than the field, or none yet because
     * setAdapter runs on a 400 ms delay. The method falls back to the field, clears both adapters,
     * and then reattaches the field adapter.
     */
    public void clearAllMessages() {
        MsgAdapter visibleAdapter = messageListView.getOriginAdapter() instanceof MsgAdapter
                ? (MsgAdapter) messageListView.getOriginAdapter()
                : adapter;

        Blog.i(TAG, "clearAllMessages panel=" + System.identityHashCode(this)
                + " fieldAdapter=" + System.identityHashCode(adapter)
                + " originAdapter=" + System.identityHashCode(messageListView.getOriginAdapter())
                + " sameOrigin=" + (visibleAdapter == adapter)
                + " visibleData=" + visibleAdapter.getData().size()
                + " fieldData=" + adapter.getData().size()
                + " childCount=" + messageListView.getChildCount());

        // Iterates a copy because deleteItem removes entries from the adapter's data while the
        // loop is running.
        for (IMMessage message : new ArrayList<>(visibleAdapter.getData())) {
            visibleAdapter.deleteItem(message, false);
        }
        if (visibleAdapter != adapter) {
            for (IMMessage message : new ArrayList<>(adapter.getData())) {
                adapter.deleteItem(message, false);
            }
        }
        items.clear();
        messageListView.setAdapter(adapter);
        // Marks fetch-more as finished so pulling down on the now-empty list does not try to load
        // older history.
        adapter.fetchMoreEnd(null, true);
        if (incomingMsgPrompt != null) {
            incomingMsgPrompt.hide();
        }
        // Leaves multi-select mode, because no checked rows can remain after the clear.
        if (adapter.getIsMoreSelectPattern()) {
            container.proxy.setIsMoreSelect(false);
        }
        Blog.i(TAG, "clearAllMessages after visibleData=" + visibleAdapter.getData().size()
                + " fieldData=" + adapter.getData().size()
                + " childCount=" + messageListView.getChildCount());
    }

    /**
     * uiHandler is created before observers and EventBus are registered, because several callbacks
     * post to it and would otherwise find it null.
     */
    public void init(IMMessage anchor) {
        initListView(anchor);
        uiHandler = new Handler();
        if (!recordOnly) {
            // The unread prompt exists only in session mode. Every use below checks it for null,
            // because record-only panels never create it.
            incomingMsgPrompt = new IncomingMsgPrompt(this, container.activity, rootView, messageListView, adapter, uiHandler);
        }
        registerObservers(true);
        EventBus.getDefault().register(this);
        forwardMessagePrompt = new ForwardMessagePrompt(container, this);
    }

    private void initListView(IMMessage anchor) {
        ivBackground = rootView.findViewById(R.id.message_activity_background);
        refreshHeaderTv = rootView.findViewById(R.id.refreshHeader);

        smartRefreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        smartRefreshLayout.setDragRate(0.8f);//显示下拉高度/手指真实下拉高度=阻尼效果
        smartRefreshLayout.setReboundDuration(700);//回弹动画时长（毫秒）
        smartRefreshLayout.setEnableOverScrollBounce(false);//是否启用越界回弹
        smartRefreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        // Pulling down the refresh layout loads older messages from the server through
        // MessageHistoryLoader.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            pullRemoteMessage();
        });

        // 列表
        messageListView = rootView.findViewById(R.id.messageListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(container.activity);
        messageListView.setLayoutManager(layoutManager);
        messageListView.requestDisallowInterceptTouchEvent(true);

        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //添加侧滑操作
        setSwipeMenu();

        items = new ArrayList<>();
        adapter = createMsgAdapter();
        adapter.setFetchMoreView(new MsgListFetchLoadMoreView());
        adapter.setLoadMoreView(new MsgListFetchLoadMoreView());
        adapter.setEventListener(makeEventListener());
        initFetchLoadListener(anchor);
        // The adapter is attached 400 ms after creation. Until then the RecyclerView shows
        // nothing, even though the loader is already installed.
        messageListView.postDelayed(() -> messageListView.setAdapter(adapter), 400);
        messageListView.addOnItemTouchListener(listener);
        messageListView.addOnScrollListener(onScrollListener);

        Blog.d("TeamReceiptHelper", "sessionId= " + container.account + ", isCustomReceiptTeam: " + (adapter.getTeamReceiptHelper() != null));
        // A receipt helper exists only for teams that use the custom receipt flow. Its polling
        // loop starts as soon as the list is built.
        if (adapter.getTeamReceiptHelper() != null) {
            adapter.getTeamReceiptHelper().startLoop();
        }
    }

    public void setChattingBackground(String background, int color) {
        ImageView ivWaterMarkBg = rootView.findViewById(R.id.message_activity_waterMarkBg);
        WaterMarkUtil.setWaterMarkBg(ivWaterMarkBg);
        if (background != null) {
            Uri uri = Uri.parse(background);
            if (uri.getScheme().equalsIgnoreCase("file") && uri.getPath() != null) {
                ivBackground.setImageBitmap(getBackground(uri.getPath()));
            } else if (uri.getScheme().equalsIgnoreCase("android.resource")) {
                List<String> paths = uri.getPathSegments();
                if (paths == null || paths.size() != 2) {
                    return;
                }
                String type = paths.get(0);
                String name = paths.get(1);
                String packageName = uri.getHost();
                int id = container.activity.getResources().getIdentifier(name, type, packageName);
                // getIdentifier returns 0 when no such resource exists, and the background is then
                // left unchanged.
                if (id != 0) {
                    ivBackground.setBackgroundResource(id);
                }
            }
        } else if (color != 0) {
            ivBackground.setBackgroundColor(color);
        }
    }

    /**
     * With update true the choice is also persisted. onResume passes false because it is only
     * restoring the stored value.
     */
    protected void setEarPhoneMode(boolean earPhoneMode, boolean update) {
        if (update) {
            UserPreferences.setEarPhoneModeEnable(earPhoneMode);
        }
        MessageAudioControl.getInstance(container.activity).setEarPhoneModeEnable(earPhoneMode);
    }

    // 背景图按路径缓存，assets 路径从资源包中读取
    private Bitmap getBackground(String path) {
        // A cache hit needs the same path and a non-null bitmap, so a path that failed to decode
        // is tried again on the next call.
        if (background != null && path.equals(background.first) && background.second != null) {
            return background.second;
        }
        Bitmap bitmap;
        if (path.startsWith("/android_asset")) {
            // Drops the leading asset directory: for "/android_asset/bg/a.jpg" the second '/' is
            // at index 14, leaving "bg/a.jpg" for AssetManager.open.
            String asset = path.substring(path.indexOf("/", 1) + 1);
            bitmap = null;
            try {
                InputStream is = container.activity.getAssets().open(asset);
                bitmap = BitmapDecoder.decodeSampled(is, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bitmap = BitmapDecoder.decodeSampled(path, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
        }
        // The result is cached even when it is null, replacing any earlier path for every panel.
        background = new Pair<>(path, bitmap);
        return bitmap;
    }

    protected MsgItemEventListener makeEventListener() {
        return new MsgItemEventListener(this);
    }

    protected MsgAdapter createMsgAdapter() {
        return new MsgAdapter(messageListView, items, container);
    }


    /**
     * Runs once per panel: the flag blocks repeats. It pads the list bottom by the ask_p2p
     * dimension and scrolls by the same amount, so the newest row is not hidden under the bottom
     * tool.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addItemDecoration(AddItemDecorationEvent event) {
        if (isAddItemDecoration) {
            return;
        }
        isAddItemDecoration = true;
        int inputHeight = messageListView.getContext().getResources().getDimensionPixelSize(R.dimen.ask_p2p);

        applyBottomToolPadding(inputHeight);

        messageListView.scrollBy(0, inputHeight);
    }

    private int bottomToolPadding = 0;

    /**
     * Remembers the padding so onMoreSelectPatternChanged can restore it. While multi-select is
     * already active the padding is applied as 0.
     */
    private void applyBottomToolPadding(int padding) {
        bottomToolPadding = padding;
        int targetPadding = adapter != null && adapter.getIsMoreSelectPattern() ? 0 : bottomToolPadding;
        messageListView.setPadding(
                messageListView.getPaddingLeft(),
                messageListView.getPaddingTop(),
                messageListView.getPaddingRight(),
                targetPadding
        );
    }

    /**
     * 长按多选后取消边栏遮挡
     */
    public void onMoreSelectPatternChanged(boolean moreSelect) {
        // Drops the bottom padding in multi-select mode and puts the stored bottomToolPadding back
        // when leaving it. The value is 0 if addItemDecoration never ran.
        int targetPadding = moreSelect ? 0 : bottomToolPadding;
        messageListView.setPadding(
                messageListView.getPaddingLeft(),
                messageListView.getPaddingTop(),
                messageListView.getPaddingRight(),
                targetPadding
        );
    }


    private boolean isAddItemDecoration = false;

    /**
     * A new loader is built for each pull and finishes the refresh on smartRefreshLayout when it
     * is done.
     */
    public void pullRemoteMessage() {
        MessageHistoryLoader historyLoader = new MessageHistoryLoader(this, smartRefreshLayout, null);
        historyLoader.pullHistoryMessage();
    }

    public MsgAdapter getAdapter() {
        return adapter;
    }

    /**
     * The layout listener removes itself on its first call, so the check runs once after the next
     * layout. With unread 30 and 12 rows laid out, 30 > 12 shows the old-unread tip; with unread 8
     * it shows nothing.
     */
    protected void checkNewMessagePrompt() {
        messageListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                messageListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayoutManager layoutManager = (LinearLayoutManager) messageListView.getLayoutManager();
                int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int childCount = layoutManager.getChildCount();
                if (unread > childCount) {
                    incomingMsgPrompt.processOldUnreadTip(unread, container.getForcePushInfo(), childCount);
                }
            }
        });

    }

    public boolean isSessionMode() {
        return !recordOnly;
    }

    /**
     * Both directions load messages in record-only mode. Session mode only fetches older messages
     * by pulling down, because new ones arrive through onIncomingMessage.
     */
    protected void initFetchLoadListener(IMMessage anchor) {
        MessageLoader loader = new MessageLoader(this, anchor);
        if (recordOnly) {
            // 仅记录模式下，上拉、下拉都加载消息
            adapter.setOnFetchMoreListener(loader);
            adapter.setOnLoadMoreListener(loader);
        } else {
            adapter.setOnFetchMoreListener(loader);
        }
    }

    // 刷新消息列表
    public void refreshMessageList() {
        // Posted rather than called directly so it is safe to call from SDK callbacks that may not
        // be on the main thread.
        uiHandler.post(() -> adapter.notifyDataSetChanged());
    }

    // 删除消息
    public void deleteMessage(IMMessage messageItem) {
        deleteItem(messageItem, false);
    }

    /**
     * The index found in items is passed straight to notifyDataItemChanged. A uuid not in the list
     * gives -1 and nothing is refreshed.
     */
    public void refreshSingleMessage(IMMessage message) {
        int position = getItemIndex(message.getUuid());
        Blog.d(TAG, "refreshSingleMessage: " + position);
        if (position != -1) {
            adapter.notifyDataItemChanged(position);
        }
    }

    // 滑动到底部
    public void scrollToBottom() {
        // The 200 ms delay lets pending layout settle. doScrollToBottom is the immediate version.
        uiHandler.postDelayed(this::doScrollToBottom, 200);
    }

    protected void doScrollToBottom() {
        // 整个数据的最下面一个 position
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) messageListView.getLayoutManager();
        // 通过LayoutManager找到对应 View
        if (mLinearLayoutManager != null) {
            // Asks the adapter for the position of the last data row, not the last adapter row, so
            // footers are not counted.
            View viewByPosition = mLinearLayoutManager.findViewByPosition(adapter.getBottomDataPosition());
            // 构建偏移量
            int offset = -100000;
            if (viewByPosition != null) {
                // A negative offset of the row's own height asks for its top to sit above the top
                // edge, which pushes the list as far down as layout allows. When the row is not
                // laid out yet, the large fixed value serves the same purpose.
                offset = -viewByPosition.getHeight();
            }
            mLinearLayoutManager.scrollToPositionWithOffset(adapter.getBottomDataPosition(), offset);
        }
    }

    /**
     * **************************** 收发消息,处理状态 ***********************************
     */

    // 刷新消息列表
    public void onIncomingMessage(List<IMMessage> messages) {
        Blog.i(TAG, "onMessageIncoming receiveSize = " + messages.size());
        long interval = System.currentTimeMillis() - recordLastIncomingMessageTime;// 将时间记住，即使出错
        // The at-bottom check runs before anything is added. Example: the previous batch came at
        // t=1000 and this one at t=1030, so the interval is 30 ≤ 50 and there is no auto-scroll,
        // even at the bottom.
        boolean needScrollToBottom = interval > INCOMING_TIME_INTERVAL && isListScrollBottom();
        recordLastIncomingMessageTime = System.currentTimeMillis();
        boolean needScrollBottom = !isInBackgroundNow && needScrollToBottom;
        // Reset on every batch, so the "back to newest" prompt depends only on scrolling after
        // this point.
        dyCount = 0;
        List<IMMessage> currentSessionMessages = new ArrayList<>(messages.size());
        HashMap<String, IMMessage> localIdToDeleteMessageMap = null;// 延迟到真正进入本方法，才取 HashMap
        boolean refreshMessages = false;
        for (final IMMessage message : messages) {

            if (!isMyMessage(message)) {
                continue;
            }
            refreshMessages = true;
            // The uuid map is built once, lazily, from items before this batch is added. Later
            // messages of the same batch are checked against that snapshot only.
            if (localIdToDeleteMessageMap == null) {
                localIdToDeleteMessageMap = getCurrentMsgMap();
            }
            // 重复消息
            if (AllMemberTeamHelper.getInstance().hasSameMsgInAllMemberTeamSession(message, localIdToDeleteMessageMap)) {
                continue;
            }

            // 通知消息，同步处理
            if (message.getMsgType() == MsgTypeEnum.notification) {
                onIncomingNotificationMessage(message);
            }

            // 添加到展示列表
            items.add(message);
            currentSessionMessages.add(message);

            refreshReplyThreadMsg(message);// 刷新回复消息

            Blog.i(TAG, "onMessageIncoming receiveCurrentSessionSize = " + currentSessionMessages.size());
        }
        // Returns only for an empty input. Any non-empty batch goes on to the time update and the
        // last-message check, even if no message belonged here.
        int odlItemSize = messages.size();
        if (odlItemSize == 0) {
            return;
        }
        // Messages are appended in arrival order, so the list is re-sorted before the full
        // refresh. The refresh only happens when at least one message matched this session.
        if (refreshMessages) {
            MessageUtils.INSTANCE.sortMessages(items);
            adapter.notifyDataSetChanged();
        }
        adapter.updateShowTimeItem(currentSessionMessages, false, true);
        // Takes the last message of the whole batch. If it belongs to another session, neither the
        // scroll nor the tip happens, even when earlier messages were added.
        IMMessage lastMessage = messages.get(odlItemSize - 1);// 记录最右一条
        if (isMyMessage(lastMessage)) {
            if (needScrollBottom) {
                doScrollToBottom(); return;
            }
            // Chat rooms never get the tip, and neither does a batch that is a single revoke
            // notice, because a revoke does not add anything new to read.
            if (incomingMsgPrompt != null && lastMessage.getSessionType() != SessionTypeEnum.ChatRoom && !isRevokeMessageIncoming(currentSessionMessages)) { // 页面上滑时
                incomingMsgPrompt.showNewUnreadTip(1);
            }
        }
    }

    /**
     * 是否是撤回消息的集合
     *
     * @param currentSessionMessages 集合
     * @return 结果
     */
    private boolean isRevokeMessageIncoming(List<IMMessage> currentSessionMessages) {
        // True only for a batch of exactly one message that MessageHelper treats as a revoke. Two
        // revokes in one batch return false.
        return currentSessionMessages.size() == 1 && MessageHelper.isRevokeMessage(currentSessionMessages.get(0));
    }

    /**
     * 通知类消息到来 添加离开群聊的事件
     *
     * @param message 消息实体
     */
    private void onIncomingNotificationMessage(IMMessage message) {
        NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
        switch (attachment.getType()) {

            case KickMember:
                MemberChangeAttachment memberChangeAttachment = (MemberChangeAttachment) attachment;
                List<String> targets = memberChangeAttachment.getTargets();
                for (String target : targets) {
                    if (target.equals(NimUIKit.getAccount())) {
                        deleteRecentContact(message);
                        DialogUtils.INSTANCE.showAlertDialog(container.activity, v -> {
                            Tracker.onClick(v);
                            container.activity.finish();
                        }, "你已被移出该群", true);
                    }
                }

                break;
            case DismissTeam:
                // 解散群
                if (message.getFromAccount().equals(NimUIKit.getAccount())) {
                    container.activity.onBackPressed();
                } else {
                    DialogUtils.INSTANCE.showAlertDialog(container.activity, v -> {
                        Tracker.onClick(v);
                        container.activity.finish();
                    }, "群主已解散该群", true);
                }
                deleteRecentContact(message);
                break;
            case LeaveTeam:
                // 离开群
                if (message.getFromAccount().equals(NimUIKit.getAccount())) {
                    container.activity.onBackPressed();
                    deleteRecentContact(message);
                }
                break;
            default:
                break;
        }

    }


    // 删除最近联系人
    private void deleteRecentContact(IMMessage message) {
        // Removes this session from the SDK's recent contact list so the conversation disappears
        // from the recent sessions.
        NIMClient.getService(MsgService.class).deleteRecentContact2(message.getSessionId(), message.getSessionType());
    }

    /**
     * True when the last fully visible row is at or past the last data row. A partly cut-off final
     * message counts as not at the bottom.
     */
    protected boolean isListScrollBottom() {
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) messageListView.getLayoutManager();
        return mLinearLayoutManager.findLastCompletelyVisibleItemPosition() >= adapter.getBottomDataPosition();
    }

    public int firstVisibleItemPosition() {
        LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) messageListView.getLayoutManager();
        if (mLinearLayoutManager != null) {
            return mLinearLayoutManager.findFirstVisibleItemPosition();
        }
        return -1;
    }

    /**
     * Returns null for positions outside the adapter's range, or for positions that are in range
     * but not currently laid out.
     */
    public View findViewByPosition(int position) {
        int adapterItemCount = adapter.getItemCount();
        if (position >= 0 && position < adapterItemCount) {
            LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) messageListView.getLayoutManager();
            // 通过LayoutManager找到对应 View
            if (mLinearLayoutManager != null) {
                return mLinearLayoutManager.findViewByPosition(position);
            }
        }
        return null;
    }

    /**
     * 快速批量选择
     *
     * @param firstVisibleItemPosition
     * @param y
     */
    public void quickSelectMore(int firstVisibleItemPosition, int y) {
        int position = firstVisibleItemPosition;
        for (; position < getAdapter().getItemCount(); position++) {
            View currentView = findViewByPosition(position);
            if (currentView == null) {
                Blog.d("quickSelectMore", "position :" + position + " is null!");
                continue;
            }
            int[] location = new int[2];
            currentView.getLocationOnScreen(location);

            // [location[0],location[1]] 左上角的点
            if (y <= location[1] + currentView.getHeight()) {
                int index = position - getAdapter().getHeaderLayoutCount();
                index = index < 0 ? 0 : index;
                int itemSize = quickSelectMore(index);
                EventBus.getDefault().post(new SelectMoreMessageEvent(itemSize));
                break;
            }
        }
    }

    /**
     * 快速选择
     *
     * @param position 从哪个位置开始选择
     */
    public int quickSelectMore(int position) {
        // 进行记数
        resetSelectMessage();

        for (int i = 0; i < items.size(); i++) {
            IMMessage message = items.get(i);
            if (!MessageHelper.isSupportSelectMore(message)) {
                continue;
            }
            if (i >= position) {
                int lastIndex = i - 1;
                // 全员群中与上一条相同的消息不计入选择
                if (MessageHelper.isAllMembersTeam(message.getSessionId()) && lastIndex >= 0 && TextUtils.equals(items.get(lastIndex).getUuid(), message.getUuid())) {
                    message.setChecked(false);
                } else {
                    selectMessageSize++;
                    message.setChecked(true);
                }
            } else {
                message.setChecked(false);
            }
        }
        getAdapter().notifyDataSetChanged();
        return selectMessageSize;
    }

    /**
     * 重置记数
     */
    public void resetSelectMessage() {
        selectMessageSize = 0;
    }

    /**
     * 更新记数，多选功能使用
     *
     * @param checked 选择的状态
     */
    public void setSelectMessage(Boolean checked) {
        if (checked) {
            selectMessageSize++;
        } else {
            selectMessageSize--;
        }
        EventBus.getDefault().post(new SelectMoreMessageEvent(selectMessageSize));
    }

    /**
     * Only messages of this session are added. The time label is computed before appendData so the
     * new row shows the right timestamp, then the list jumps to the bottom at once.
     */
    public void onMsgSend(final IMMessage message) {
        if (!container.account.equals(message.getSessionId())) {
            return;
        }
        List<IMMessage> messages = new ArrayList<IMMessage>(1);
        messages.add(message);
        adapter.updateShowTimeItem(messages, false, true);
        adapter.appendData(message);

        doScrollToBottom();
    }

    /**
     * A revoked message from another session is ignored. For this session the row is deleted, and
     * deleteItem also removes it from local history.
     */
    protected void onRevokeMsg(RevokeMsgNotification revokeMsgNotification) {
        if (revokeMsgNotification != null && revokeMsgNotification.getMessage() != null) {
            IMMessage message = revokeMsgNotification.getMessage();
            Log.i(TAG, "notification type = " + revokeMsgNotification.getNotificationType());
            if (!container.account.equals(message.getSessionId())) {
                return;
            }
            deleteItem(message, false);
        }
    }

    // team_message_receipt 消息回执
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetReceiptsEvent(TeamMessageReceiptResponseMapWrapper teamMessageReceiptResponseMapWrapper) {
        if (!teamMessageReceiptResponseMapWrapper.getHeader().isSuccessful()) {
            return;
        }
        TeamMessageReceiptResponseMap teamMessageReceiptResponseMap = teamMessageReceiptResponseMapWrapper.getResponse();
        Blog.d(TAG, "onGetReceiptsEvent: " + teamMessageReceiptResponseMap.getTeamMessageReceiptResponseMapCount());
        Map<String, TeamMessageReceiptResponseDto> hashMap = teamMessageReceiptResponseMap.getTeamMessageReceiptResponseMapMap();
        for (Map.Entry<String, TeamMessageReceiptResponseDto> entry : hashMap.entrySet()) {
            int position = getItemByServerId(entry.getKey()); // key = serverId
            if (position >= 0 && position < items.size()) {
                IMMessage item = items.get(position);
                AckData ackData = TeamReceiptHelper.getTeamMsgAckData(item);
                if (ackData.getAck() < entry.getValue().getAck() || ackData.getTotal() == 0 && entry.getValue().getTotal() != 0) {
                    TeamReceiptHelper.saveTeamMsgAckCount(item, entry.getValue());
                    refreshViewHolderByIndex(position);
                    Blog.d(TAG, "refreshViewHolderByIndex: " + position);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllMemberTeamMsgChangeResponseWrapper(final AllMemberTeamMsgChangeResponseWrapper info) {
        if (!info.getHeader().isSuccessful()) {
            return;
        }
        SilentReplyResponse response = info.getResponse();
        final String teamId = response.getTeamImId();
        if(TextUtils.isEmpty(teamId) || !teamId.equals(container.account)) return;
        List<SilentReplyResponse.StatisticsInfo> statisticsInfoList = response.getStatisticsInfoList();
        if (statisticsInfoList.size() == 0) return;

        for (int index = 0; index < statisticsInfoList.size(); index++) {
            SilentReplyResponse.StatisticsInfo statisticsInfo = statisticsInfoList.get(index);
            if (statisticsInfo != null) {
                Blog.d(TAG, "statisticsInfo: " + statisticsInfo.getMessageClientId() + " " + statisticsInfo.getMessageServerId());
                IMMessage imMessage = getIMMessageByServerId(statisticsInfo.getMessageServerId());
                if (imMessage != null) {
                    MessageHelper.saveServerToLocalExtensionWithListMerge(imMessage, statisticsInfo);
                } else {
                    continue;
                }
                if (container.activity.isDestroyed()) {
                    return;
                }
                refreshMessageList();
            }
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReactiveCardResponse(NotifyResponse response) {
        for (int i = 0; i < items.size(); i++) {
            IMMessage message = items.get(i);
            if (message.getAttachment() instanceof ReactiveCardAttachment) {
                ReactiveCard card = ((ReactiveCardAttachment) message.getAttachment()).getReactiveCard();
                if (card != null && card.getCardId().equals(response.getCardId())) {
                    ReactiveCardManager.getInstance().saveCardStatus(message, response);
                    refreshViewHolderByIndex(i);
                    Blog.d(TAG, "refreshViewHolderByIndex: " + i);
                }
            }
        }
    }

    // 如果是自己的消息，修改本地消息的状态(已读未读)
    protected final Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (!isMyMessage(message)) {
                return;
            }
            onMessageStatusChange(message);
        }
    };

    // 单个消息发送进度百分比
    protected final Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            onAttachmentProgressChange(progress);
        }
    };

    // 消息撤回通知
    protected final Observer<RevokeMsgNotification> revokeMessageObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification revokeMsgNotification) {
            onRevokeMsg(revokeMsgNotification);
        }
    };

    // team_message_receipt所有已读回执的监听
    private final Observer<List<TeamMessageReceipt>> teamMessageReceiptObserver = new Observer<List<TeamMessageReceipt>>() {
        @Override
        public void onEvent(List<TeamMessageReceipt> teamMessageReceiptList) {
            for (TeamMessageReceipt receipt : teamMessageReceiptList) {
                int position = getItemIndex(receipt.getMsgId());
                if (position >= 0 && position < items.size()) {
                    refreshViewHolderByIndex(position);
                }
            }
        }
    };


    // 同步删除的消息从列表中移除
    protected final Observer<IMMessage> deleteMsgSelfObserver = new Observer<IMMessage>() {
        // SDK deletion callbacks are moved to the UI thread before they touch items or the
        // adapter.
        @Override
        public void onEvent(final IMMessage removedMessage) {
            uiHandler.post(() -> removeSyncedDeletedMessage(removedMessage));
        }
    };

    protected final Observer<List<IMMessage>> deleteMsgSelfBatchObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(final List<IMMessage> removedMessages) {
            uiHandler.post(() -> {
                if (removedMessages == null) {
                    return;
                }
                // A copy is taken so the loop does not depend on the SDK's list staying unchanged.
                List<IMMessage> copied = new ArrayList<>(removedMessages);
                for (IMMessage message : copied) {
                    removeSyncedDeletedMessage(message);
                }
            });
        }
    };

    /**
     * Reacts only when one of the deleted sessions is this one, and then asks
     * MessageListPanelHelper to clear this account once, because break stops after the first
     * match.
     */
    protected final Observer<List<SessionMsgDeleteOption>> deleteSessionHistoryObserver = new Observer<List<SessionMsgDeleteOption>>() {
        @Override
        public void onEvent(final List<SessionMsgDeleteOption> deleteOptions) {
            uiHandler.post(() -> {
                if (deleteOptions == null || !isPanelAliveForSyncCallback()) {
                    return;
                }
                List<SessionMsgDeleteOption> copied = new ArrayList<>(deleteOptions);
                for (SessionMsgDeleteOption option : copied) {
                    if (option != null && container.account != null
                            && container.account.equals(option.getSessionId())) {
                        MessageListPanelHelper.getInstance().notifyClearMessages(container.account);
                        break;
                    }
                }
            });
        }
    };

    // 快捷评论的增删
    protected final Observer<HandleQuickCommentOption> addQuickCommentObserver = handleQuickCommentOption -> {
        MessageKey key = handleQuickCommentOption.getKey();
        Blog.i(TAG, "addQuickCommentObserver," + handleQuickCommentOption.getCommentOption().getReplyType());
        IMMessage message = null;
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getUuid(), key.getUuid())) {
                message = items.get(i);
                break;
            }
        }
        if (message != null) {
            final IMMessage finalImMessage = message;
            NIMClient.getService(MsgService.class).queryQuickComment(Collections.singletonList(message))
                    .setCallback(new RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
                        @Override
                        public void onResult(int code, List<QuickCommentOptionWrapper> result, Throwable exception) {
                            Blog.i(TAG, "queryQuickComment->code:" + code + ",message.type:" + finalImMessage.getMsgType().name());
                            if (result != null && result.size() > 0) {
                                MessageHelper.saveQuickCommentToLocalExtension(finalImMessage, result.get(0));
                                refreshMessageList();
                            }
                        }
                    });
        }
    };


    /**
     * Handles messages added, cleared or deleted through MessageListPanelHelper. Each callback
     * checks that the account matches this session before changing the list.
     */
    private final MessageListPanelHelper.LocalMessageObserver incomingLocalMessageObserver = new MessageListPanelHelper.LocalMessageObserver() {
        @Override
        public void onAddMessage(IMMessage message) {
            if (message == null || !container.account.equals(message.getSessionId())) {
                return;
            }
            // An added local message takes the same path as a sent one: a time label, then append,
            // then scroll to bottom.
            onMsgSend(message);
            refreshMessageList();
        }

        @Override
        public void onClearMessages(String account) {
            if (container == null || container.account == null || !container.account.equals(account)) {
                return;
            }
            clearAllMessages();
        }

        @Override
        public void onDeleteMessages(String account, List<IMMessage> messages) {
            if (container == null || container.account == null || !container.account.equals(account) || messages == null) {
                return;
            }
            List<IMMessage> copied = new ArrayList<>(messages);
            for (IMMessage message : copied) {
                removeSyncedDeletedMessage(message);
            }
        }
    };

    protected final UserInfoObserver userInfoObserver = new UserInfoObserver() {
        @Override
        public void onUserInfoChanged(List<String> accounts) {
            if (container.sessionType == SessionTypeEnum.P2P) {
                if (accounts.contains(container.account) || (accounts.contains(NimUIKit.getAccount()))) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Blog.d(TAG, "onUserInfoChanged: " + accounts);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The same observer instances are passed for both register and unregister, which is what lets
     * the SDK and helpers remove them on onDestroy.
     */
    protected void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeAttachmentProgress(attachmentProgressObserver, register);
        service.observeRevokeMessage(revokeMessageObserver, register);
        service.observeTeamMessageReceipt(teamMessageReceiptObserver, register);// team_message_receipt所有已读回执的监听
        service.observeAddQuickComment(addQuickCommentObserver, register);
        service.observeRemoveQuickComment(addQuickCommentObserver, register);
        service.observeDeleteMsgSelf(deleteMsgSelfObserver, register);
        service.observeDeleteMsgSelfBatch(deleteMsgSelfBatchObserver, register);
        service.observeDeleteSessionHistoryMsgs(deleteSessionHistoryObserver, register);

        // 用户信息更新
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, register);//监听用户资料信息
        MessageListPanelHelper.getInstance().registerObserver(incomingLocalMessageObserver, register);
        // 全局通知
        MessageSender.getInstance().registerProgressChanged(attachmentProgressObserver, register);
    }

    /**
     * Skips messages that are not shown, so deleteItem, which also deletes local chat history,
     * runs only for rows in this panel of a live session.
     */
    private void removeSyncedDeletedMessage(IMMessage removedMessage) {
        if (removedMessage == null || !isPanelAliveForSyncCallback() || container.account == null
                || !container.account.equals(removedMessage.getSessionId())) {
            return;
        }
        if (getItemIndex(removedMessage.getUuid()) < 0) {
            return;
        }
        deleteItem(removedMessage, false);
    }

    public boolean isPanelAlive() {
        return isPanelAliveForSyncCallback();
    }

    private boolean isPanelAliveForSyncCallback() {
        return !panelDestroyed && container != null && container.activity != null;
    }

    /**
     * Only updates when the event carries a different object for a shown message. A read status is
     * never downgraded, and the attach status stops updating once transferred. Audio and file rows
     * also take the new attachment. The row is always re-timed and redrawn.
     */
    private void onMessageStatusChange(IMMessage message) {
        int index = getItemIndex(message.getUuid());
        if (index >= 0 && index < items.size()) {
            IMMessage item = items.get(index);
            if (item != message) {
                if (item.getStatus() != MsgStatusEnum.read) {
                    item.setStatus(message.getStatus());
                }
                // 状态发生改变时才设置，有些状态是从attachment过来的，有些状态是从消息状态过来的
                if (item.getAttachStatus() != AttachStatusEnum.transferred) {
                    item.setAttachStatus(message.getAttachStatus());
                    if (item.getMsgType() == MsgTypeEnum.audio || item.getMsgType() == MsgTypeEnum.file) {
                        item.setAttachment(message.getAttachment());
                    }
                }
            }

            //处理时间
            List<IMMessage> messages = new ArrayList<IMMessage>(1);
            messages.add(item);
            adapter.updateShowTimeItem(messages, false, true);
            refreshViewHolderByIndex(index);
        }
    }

    /**
     * Progress for messages not in the list is ignored. For shown ones the adapter stores the
     * progress and the row is redrawn.
     */
    private void onAttachmentProgressChange(AttachmentProgress progress) {
        int index = getItemIndex(progress.getUuid());
        if (index >= 0 && index < items.size()) {
            IMMessage item = items.get(index);
            adapter.putProgress(item, progress);
            refreshViewHolderByIndex(index);
        }
    }

    /**
     * A message belongs here only if both the session type and the session id match. The same id
     * under another session type is rejected.
     */
    protected boolean isMyMessage(IMMessage message) {
        return message != null && message.getSessionType() == container.sessionType
                && message.getSessionId() != null && message.getSessionId().equals(container.account);
    }

    // 刷新单条消息
    private void refreshViewHolderByIndex(final int index) {
        uiHandler.post(() -> {
            if (index < 0) {
                return;
            }
            adapter.notifyDataItemChanged(index);
        });
    }

    /**
     * Compares the long server id as text. An item whose id is 0 matches only the key "0". Returns
     * the first match or -1.
     */
    private int getItemByServerId(String serverId) {
        for (int i = 0; i < items.size(); i++) {
            IMMessage item = items.get(i);
            if (String.valueOf(item.getServerId()).equals(serverId)) {
                return i;
            }
        }
        return -1;
    }

    private IMMessage getIMMessageByServerId(String serverId) {
        for (int i = 0; i < items.size(); i++) {
            IMMessage item = items.get(i);
            if (String.valueOf(item.getServerId()).equals(serverId)) {
                return item;
            }
        }
        return null;
    }

    private int getItemIndex(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            IMMessage item = items.get(i);
            if (TextUtils.equals(item.getUuid(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    public IMMessage findMsgByUuid(String uuid) {
        for (int i = 0; i < items.size(); i++) {
            IMMessage item = items.get(i);
            if (TextUtils.equals(item.getUuid(), uuid)) {
                return item;
            }
        }
        return null;
    }

    /**
     * ************************ 已读回执 ****************************
     */

    public void receiveReceipt(long time) {
        adapter.setLastReadMsgTime(time);
        refreshMessageList();
    }

    // 从后往前找到最近一条已读的发出消息和最近一条收到的消息
    protected void updateReceipt(List<IMMessage> messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (adapter.getLastReadMsgTime() == 0 && receiveReceiptCheck(messages.get(i))) {
                adapter.setLastReadMsgTime(messages.get(i).getTime());
            }
            if (adapter.getLastReceivedMsgTime() == 0 && receiveMsgCheck(messages.get(i))) {
                adapter.setLastReceivedMsgTime(messages.get(i).getTime());
            }
        }
    }

    private boolean receiveReceiptCheck(IMMessage message) {
        return message != null && message.getSessionType() == SessionTypeEnum.P2P
                && message.getDirect() == MsgDirectionEnum.Out && message.getMsgType() != MsgTypeEnum.tip
                && message.getMsgType() != MsgTypeEnum.notification && message.isRemoteRead();
    }

    private boolean receiveMsgCheck(IMMessage message) {
        return message != null && message.getSessionType() == SessionTypeEnum.P2P
                && message.getDirect() == MsgDirectionEnum.In && message.getMsgType() != MsgTypeEnum.tip
                && message.getMsgType() != MsgTypeEnum.notification;
    }

    /**
     * Sends a read receipt only in P2P sessions, and only when receipts are enabled in the UIKit
     * options, for the newest incoming non-tip, non-notification message.
     */
    public void sendReceipt() {
        if (!NimUIKitImpl.getOptions().shouldHandleReceipt) {
            return;
        }
        if (container.account == null || container.sessionType != SessionTypeEnum.P2P) {
            return;
        }
        IMMessage message = getLastReceivedMessage();
        if (!sendReceiptCheck(message)) {
            return;
        }
        NIMClient.getService(MsgService.class).sendMessageReceipt(container.account, message);
    }

    private IMMessage getLastReceivedMessage() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (sendReceiptCheck(items.get(i))) {
                return items.get(i);
            }
        }
        return null;
    }

    private boolean sendReceiptCheck(IMMessage message) {
        return message != null && message.getDirect() == MsgDirectionEnum.In
                && message.getMsgType() != MsgTypeEnum.tip && message.getMsgType() != MsgTypeEnum.notification;
    }

    /**
     * Checks whether the row was selected before removing it. Deleting the last selected row
     * leaves multi-select mode; otherwise the proxy is told that the count changed.
     */
    public void deleteItem(IMMessage messageItem, boolean isRelocateTime) {
        boolean wasChecked = adapter != null && adapter.getIsMoreSelectPattern() && messageItem != null
                && Boolean.TRUE.equals(messageItem.isChecked());
        deleteItemInternal(messageItem, isRelocateTime);
        // 多选模式下删除了已选中的消息，需同步多选状态
        if (wasChecked && container != null && container.proxy != null) {
            if (MessageHelper.getInstance().getCheckedItems(adapter.getData()).size() == 0) {
                container.proxy.setIsMoreSelect(false);
            } else {
                container.proxy.onMultiSelectCountChanged();
            }
        }
    }

    /**
     * Order matters here. The message is deleted from the SDK's local history first, then the
     * receipt times are recomputed over the remaining items, and only then is the row removed from
     * the adapter.
     */
    private void deleteItemInternal(IMMessage messageItem, boolean isRelocateTime) {
        NIMClient.getService(MsgService.class).deleteChattingHistory(messageItem);
        List<IMMessage> messages = new ArrayList<>();
        for (IMMessage message : items) {
            if (message.getUuid().equals(messageItem.getUuid())) {
                continue;
            }
            messages.add(message);
        }
        updateReceipt(messages);
        adapter.deleteItem(messageItem, isRelocateTime);
    }

    /**
     * RecyclerView会在数据完全填充，完成布局之后判断一次是否触底
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 滑动到最底部
            if (RecyclerViewUtil.isVisBottom(messageListView)) {
                dyCount = 0;
            }
            dyCount += dy;
            //超过一屏，显示回到最新
            if (incomingMsgPrompt != null && dyCount < -messageListView.getMeasuredHeight()) {
                incomingMsgPrompt.showBackToNew();
            }
            if (incomingMsgPrompt != null && !recyclerView.canScrollVertically(1)) {// 滑动到最底部
                incomingMsgPrompt.hide();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) messageListView.getLayoutManager();
                    int maxReadPosition = mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                    Log.d(TAG, "onScrollStateChanged: maxReadPosition = " + adapter.getDataSize());
                    // Clears the unread count only when scrolling stops with the last adapter row,
                    // footers included, fully visible.
                    if (maxReadPosition != (recyclerView.getLayoutManager().getItemCount() - 1)) {
                        return;
                    }
                    if (incomingMsgPrompt != null) {
                        incomingMsgPrompt.clearUnreadCount();
                    }
                    break;
            }
        }
    };

    private final OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(IRecyclerView recyclerAdapter, View view, int position) {
            IMMessage message = items.get(position);
            if (message != null && MsgTypeEnum.tip.equals(message.getMsgType())) {
                MessageHelper.isRevokeMessage(message);
            }
        }

        @Override
        public void onItemChildClick(IRecyclerView recyclerAdapter, View view, int position) {
            if (!isSessionMode() || !(view instanceof RobotLinkView)) {
                return;
            }
            RobotLinkView robotLinkView = (RobotLinkView) view;
            LinkElement element = robotLinkView.getElement();
            if (element == null) {
                return;
            }
            if ("url".equals(element.getType())) {
                // 链接用浏览器打开
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(element.getTarget()));
                try {
                    container.activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(container.activity, "路径错误");
                }
            } else if ("block".equals(element.getType())) {
                // 发送机器人消息
                IMMessage item = adapter.getItem(position);
                if (item != null) {
                    String robotAccount = ((RobotAttachment) item.getAttachment()).getFromRobotAccount();
                    IMMessage robotMsg = MessageBuilder.createRobotMessage(item.getSessionId(), item.getSessionType(),
                            robotAccount, robotLinkView.getShowContent(), "03", "",
                            element.getTarget(), element.getParams());
                    container.proxy.sendMessageAndAddToPanel(robotMsg);
                }
            }
        }

        // Always returns false so the list keeps handling touches. Each touch collapses the input
        // panel, and a touch inside a row's quick comment scroll area stops parents from taking
        // over the gesture.
        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
            container.proxy.shouldCollapseInputPanel();
            if (event != null && recyclerView != null) {
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (child != null) {
                    recyclerView.requestDisallowInterceptTouchEvent(QuickCommentUtils.isTouchNsv(child, event.getRawX(), event.getRawY()));
                }
            }
            return false;
        }

        @Override
        public void onItemLongClick(IRecyclerView recyclerAdapter, View view, int position) {
        }
    };

    /**
     * ************************ 撤回重发消息 ****************************
     */

    private List<IMMessage> revokingList = new ArrayList<>();

    /**
     * File-transfer helper chats use the server API instead of the SDK. The SDK path sends a push
     * text and an optional payload from the custom push provider. On success it deletes the row,
     * records the revoked message with the adapter, and notifies the helpers that send the revoke
     * notice and report it.
     */
    public void revokeMessage(final IMMessage selectedItem) {
        if (revokingList.contains(selectedItem)) {
            Blog.e(TAG, "Revoke the same message repeatedly.Uuid:" + selectedItem.getUuid()
                    + " ServerId:" + selectedItem.getServerId()
                    + " SessionId:" + selectedItem.getSessionId());
            return;
        }
        if (selectedItem.getSessionType() == SessionTypeEnum.P2P && SessionHelper.isFileTransferHelper(selectedItem.getSessionId())) {
            revokeFileTransferMessage(selectedItem);
            return;
        }
        CustomPushContentProvider customConfig = NimUIKitImpl.getCustomPushContentProvider();
        Map<String, Object> pushPayload = null;
        if (customConfig != null) {
            pushPayload = customConfig.getPushPayload(selectedItem);
        }
        revokingList.add(selectedItem);
        NIMClient.getService(MsgService.class).revokeMessage(selectedItem, getRevokePushContent(selectedItem), pushPayload, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                revokingList.remove(selectedItem);
                deleteItem(selectedItem, false);
                getAdapter().addRevokedMessage(selectedItem);
                MessageHelper.getInstance().onRevokeMessage(selectedItem, NimUIKit.getAccount(), false);
                AllMemberTeamHelper.getInstance().reportAllMemberTeamRevoke(selectedItem);
            }

            @Override
            public void onFailed(int code) {
                // Code 508 shows the revoke-failed toast. Any other failure code is only logged.
                if (code == 508) {
                    ToastUtils.showToast(container.activity, R.string.revoke_failed);
                } else {
                    Blog.i("revokeMessage", "revoke msg failed, code:" + code);
                }
                revokingList.remove(selectedItem);
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
                Blog.e("revokeMessage", "revoke msg onException, message:" + exception.getMessage());
                revokingList.remove(selectedItem);
            }
        });
    }

    /**
     * Teams prefix the text with the sender's team nickname, or with the user name when no team
     * nickname is set. Other session types use the text without a name.
     */
    private String getRevokePushContent(IMMessage selectedItem) {
        String revokeContent = "撤回了一条消息";
        if (selectedItem.getSessionType() == SessionTypeEnum.Team) {
            String fromNick = TeamHelper.getTeamNick(selectedItem.getSessionId(), NimUIKit.getAccount());
            if (StringUtil.isEmpty(fromNick)) {
                fromNick = UserInfoHelper.getUserName(NimUIKit.getAccount());
            }
            revokeContent = fromNick + "撤回了一条消息";
        }
        return revokeContent;
    }

    /**
     * Acts only on outgoing messages that did not fail. The server call identifies the message by
     * its server id, and on success the pending mark is cleared without deleting the row here.
     */
    public void revokeFileTransferMessage(final IMMessage messageItem) {
        if (messageItem == null) {
            Blog.d(TAG, "forceRevokeFileTransferMessage messageItem == null.");
            return;
        }
        if (messageItem.getDirect() != MsgDirectionEnum.In && messageItem.getStatus() != MsgStatusEnum.fail) {

            revokingList.add(messageItem);

            final MessageFileTransferRevokeRequest messageFileRevokeRequest =
                    new MessageFileTransferRevokeRequest(String.valueOf(messageItem.getServerId()));

            ChatApiRepository.Companion.getInstance().messageFileTransferRevoke(messageFileRevokeRequest)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(messageFileTransferResponse -> {
                        Blog.d(TAG, "messageFileTransferRevoke:" + messageFileTransferResponse + " messageItem:" + messageItem.getServerId());
                        revokingList.remove(messageItem);
                    }, throwable -> {
                        throwable.printStackTrace();
                        revokingList.remove(messageItem);
                        Blog.e(TAG, "messageFileTransferRevoke throwable:" + throwable.getMessage() + " messageItem:" + messageItem.getServerId());
                    });
        } else {
            Blog.d(TAG, "forceRevokeFileTransferMessage getDirect:" + messageItem.getDirect() + " getStatus:" + messageItem.getStatus());
        }
    }

    /**
     * Requires team management rights, checked after the request fields are gathered. The push
     * collapse id comes from the message's "apns-collapse-id" payload entry, or from the uuid when
     * that entry is missing or empty.
     */
    public void forceRevokeMessage(IMMessage messageItem) {
        String fromId = messageItem.getFromAccount();
        String toId = messageItem.getSessionId();
        String idClient = messageItem.getUuid();
        long idServer = messageItem.getServerId();
        String idServerStr = idServer + "";
        long messageTime = messageItem.getTime();
        if (!TeamHelper.isEnableManageTeamMySelf(messageItem.getSessionId())) {
            ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission);
            return;
        }
        String apnsCollapseId = "";
        Map<String, Object> payload = messageItem.getPushPayload();
        if (payload != null) {
            apnsCollapseId = (String) payload.get("apns-collapse-id");
        }
        if (TextUtils.isEmpty(apnsCollapseId)) {
            apnsCollapseId = messageItem.getUuid();
        }
        MessageForceRevokeRequest messageForceRevokeRequest = new MessageForceRevokeRequest(2,
                fromId, toId, idClient, idServerStr, messageTime, apnsCollapseId);
        ChatApiRepository.Companion.getInstance().messageForceRevoke(messageForceRevokeRequest)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(messageForceRevokeResponse -> {
                    Blog.d("forceRevoke:" + messageForceRevokeResponse);
                }, throwable -> {
                    throwable.printStackTrace();
                    Blog.d("throwable:" + throwable.getMessage());
                });
    }

    /**
     * A shown message is marked as sending, deleted with time relocation, and appended again so it
     * moves to the bottom. It is then sent through the proxy even if it was not in the list.
     */
    public void resendMessage(IMMessage message) {
        int index = getItemIndex(message.getUuid());
        if (index >= 0 && index < items.size()) {
            IMMessage item = items.get(index);
            item.setStatus(MsgStatusEnum.sending);
            deleteItem(item, true);
            onMsgSend(item);
        }
        container.proxy.sendMessage(message, true);
    }

    /**
     * Has no thread mode, so it runs on the thread that posted the event. It searches from the
     * newest row and scrolls only when the updated row is the last one.
     */
    @Subscribe
    public void notifyMessageFragmentUpdate(QuickCommentAddOrDelEvent quickCommentOptionEvent) {
        Blog.i(TAG, "notifyMessageFragmentUpdate");
        for (int i = items.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(items.get(i).getUuid(), quickCommentOptionEvent.getUuid())) {
                IMMessage message = items.get(i);
                MessageHelper.saveQuickCommentToLocalExtension(message, quickCommentOptionEvent.getData());
                adapter.notifyDataItemChanged(i);
                if (i == items.size() - 1) {
                    scrollToBottom();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickCommentAllMemberEvent(QuickCommentAllMemberEvent event) {
        final String uuid = event.getMessage().getUuid();
        int position = getItemIndex(uuid);
        Blog.d("QUICK_COMMENT", "QuickCommentAllMemberEvent: " + position + " " + uuid);
        if (position != -1) {
            adapter.notifyDataItemChanged(position);
            if (position == items.size() - 1) {
                scrollToBottom();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSingleMessage(RefreshSingleMessage event) {
        final String uuid = event.getMessage().getUuid();
        int position = getItemIndex(uuid);
        Blog.d(TAG, "RefreshSingleMessage: " + position + " " + uuid);
        if (position != -1) {
            adapter.notifyDataItemChanged(position);
        }
    }

    //region 转发消息
    @Subscribe
    public void onSendForwardMessage(SendForwardMessagesEvent event) {
        sendForwardMessage(event);
    }

    protected void sendForwardMessage(SendForwardMessagesEvent event) {
        forwardMessagePrompt.onSendForwardMessage(event);
    }
    //endregion

    /**
     * 保存表情到个人库
     */
    public void addExistingEmoticon(IMMessage message) {
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail);
            return;
        }
        if (message.getMsgType() == MsgTypeEnum.image) {//原图表情
            ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
            if (TextUtils.isEmpty(imageAttachment.getUrl()) || TextUtils.isEmpty(imageAttachment.getExtension())) {
                Blog.i(TAG, "addProcessedUrlItem,error:" + imageAttachment.getUrl() + "," + imageAttachment.getExtension());
                ToastUtils.showFailImageToast(R.string.message_add_emoticon_toast_fail);
                return;
            }
            if (ImageUtil.isGif(imageAttachment.getExtension())) {
                // GIFs are limited to 5 * 1024 * 1024 = 5,242,880 bytes, and other images to 20
                // MiB (20,971,520 bytes).
                if (imageAttachment.getSize() > 5 * 1024 * 1024) {
                    Blog.i(TAG, "gif图片过大，收藏失败,size:" + imageAttachment.getSize());
                    ToastUtils.showFailImageToast(R.string.choose_image_size_max_tip_);
                    return;
                }
            } else {
                if (imageAttachment.getSize() > 20 * 1024 * 1024) {
                    Blog.i(TAG, "图片过大，收藏失败,size:" + imageAttachment.getSize());
                    ToastUtils.showFailImageToast(R.string.choose_image_size_max_tip_);
                    return;
                }
            }
            int w = imageAttachment.getWidth();
            int h = imageAttachment.getHeight();
            // 长宽比不能超过 5
            if (w <= 0 || h <= 0 || Math.max(w, h) * 1.0 / Math.min(w, h) > 5) {
                Blog.i(TAG, "addProcessedUrlItem,图片长宽比不符合，添加表情失败:" + w + "," + h);
                ToastUtils.showFailImageToast(R.string.message_add_emoticon_aspect_ratio_fail);
                return;
            }
            AddProcessedUrlRequest.RequestData requestData =
                    new AddProcessedUrlRequest.RequestData(w, h, imageAttachment.getUrl(), imageAttachment.getExtension());
            CustomEmoticonApiRepository.Companion.getInstance().addUntreatedUrl(new AddProcessedUrlRequest(Collections.singletonList(requestData)))
                    .subscribe(addProcessedUrlResponse -> {
                        List<AddProcessedUrlResponse.AddProcessedUrlItem> addProcessedUrlItemList = addProcessedUrlResponse.getErrorList();
                        if (addProcessedUrlItemList != null && !addProcessedUrlItemList.isEmpty()) {
                            if (container.activity != null) {
                                DialogUtils.INSTANCE.showIconAlertDialog(container.activity, null,
                                        container.activity.getString(R.string.message_custom_emoticon_add_dialog_title),
                                        container.activity.getString(R.string.message_custom_emoticon_add_dialog_content),
                                        true, container.activity.getString(R.string.iknow));
                            }
                        } else {
                            ToastUtils.showSuccessImageToast(R.string.message_add_emoticon_toast_add_success);
                        }
                        Blog.i(TAG, "addProcessedUrlItem:" + addProcessedUrlResponse);
                    }, Throwable::printStackTrace);
        } else if (MessageHelper.isCollectEmoticonMessage(message)) {//库内表情
            EmoticonAttachment emoticonAttachment = (EmoticonAttachment) message.getAttachment();
            CollectionEmoticonItem collectionEmoticonItem = emoticonAttachment.getCollectionEmoticonInfo();
            if (collectionEmoticonItem == null || TextUtils.isEmpty(collectionEmoticonItem.getId())) {
                Blog.i(TAG, "addExistingEmoticonItem,error:" + collectionEmoticonItem);
                ToastUtils.showFailImageToast(R.string.message_add_emoticon_toast_fail);
                return;
            }
            AddExistingEmoticonRequest.RequestData requestData =
                    new AddExistingEmoticonRequest.RequestData(collectionEmoticonItem.getId());
            CustomEmoticonApiRepository.Companion.getInstance().addExisting(new AddExistingEmoticonRequest(Collections.singletonList(requestData)))
                    .subscribe(addExistingEmoticonResponse -> {
                        List<AddExistingEmoticonResponse.AddExistingEmoticonItem> emoticonItemList = addExistingEmoticonResponse.getErrorList();
                        if (emoticonItemList != null && !emoticonItemList.isEmpty()) {
                            if (container.activity != null) {
                                DialogUtils.INSTANCE.showIconAlertDialog(container.activity, null,
                                        container.activity.getString(R.string.message_custom_emoticon_add_dialog_title),
                                        container.activity.getString(R.string.message_custom_emoticon_add_dialog_content),
                                        true, container.activity.getString(R.string.iknow));
                            }
                        } else {
                            ToastUtils.showSuccessImageToast(R.string.message_add_emoticon_toast_add_success);
                        }
                        Blog.i(TAG, "addExistingEmoticonItem:" + addExistingEmoticonResponse);
                    }, Throwable::printStackTrace);
        }
    }

    /**
     * All five arguments must be present and non-zero or the call is only logged. Offline, a toast
     * is shown and no request is made.
     */
    void setPoint(String teamId, long messageIdServer, String messageIdClient, long messageTime, String messageFrom) {
        if (TextUtils.isEmpty(teamId) || messageIdServer == 0 || TextUtils.isEmpty(messageIdClient) || messageTime == 0 || TextUtils.isEmpty(messageFrom)) {
            Blog.e(TAG, "setPoint method params are not right! teamId:" + teamId
                    + " messageIdServer:" + messageIdServer
                    + " messageIdClient:" + messageIdClient
                    + " messageTime:" + messageTime
                    + " messageFrom:" + messageFrom);
            return;
        }
        if (NetUtil.INSTANCE.isConnected()) {
            pointSetDisposable = PointApiRepository.Companion.getInstance().setPoint(teamId,
                    messageIdServer, messageIdClient, messageTime, messageFrom)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        Blog.d(TAG, "setPoint code:" + response.getCode() + " msg:" + response.getMsg());
                    }, throwable -> Blog.e(TAG, "setPoint throwable:" + throwable.getMessage()));
        } else {
            ToastUtils.showToast(R.string.common_connect_fail);
        }
    }

    /**
     * On success the message's client id is removed from PointManager's map for this team, the map
     * is stored back, and a PointOrNotEvent with false is posted so views update.
     */
    void cancelPoint(String teamId, long messageIdServer, String messageIdClient) {
        if (TextUtils.isEmpty(teamId) || messageIdServer == 0 || TextUtils.isEmpty(messageIdClient)) {
            Blog.e(TAG, "setPoint method params are not right! teamId:" + teamId
                    + " messageIdServer:" + messageIdServer
                    + " messageIdClient:" + messageIdClient);
            return;
        }
        if (NetUtil.INSTANCE.isConnected()) {
            pointCancelDisposable = PointApiRepository.Companion.getInstance().cancelPoint(teamId,
                    messageIdServer, messageIdClient)
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(response -> {
                        HashMap pointMap = PointManager.getInstance().getPointMap(teamId);
                        Blog.d(TAG, "cancelPoint pointMap before remove:" + pointMap.toString());
                        pointMap.remove(messageIdClient);
                        Blog.d(TAG, "cancelPoint pointMap after remove:" + pointMap.toString());
                        PointManager.getInstance().setPointMap(teamId, pointMap);
                        EventBus.getDefault().post(new PointOrNotEvent(false, teamId, messageIdServer, messageIdClient));
                        Blog.d(TAG, "cancelPoint code:" + response.getCode() + " msg:" + response.getMsg());
                    }, throwable -> Blog.e(TAG, "cancelPoint throwable:" + throwable.getMessage()));
        } else {
            Blog.e(TAG, "showToast(R.string.common_connect_fail)");
            ToastUtils.showToast(R.string.common_connect_fail);
        }
    }

    /**
     * 添加侧滑回复功能
     */
    protected void setSwipeMenu() {
        messageListView.setSwipeMenuCreator((leftMenu, rightMenu, viewType) -> {
            if (shouldIgnore(viewType)) return;
            SwipeMenuItem item = new SwipeMenuItem(container.activity)
                    .setIconSize(27, 27)
                    .setImage(R.drawable.message_swipe_reply)
                    .setImageMargin(10, 0, 0, 0)
                    .setWidth(container.activity.getResources().getDimensionPixelSize(R.dimen.dp_80))
                    .setHeight(-1);
            leftMenu.setOpenPercent(1f);
            leftMenu.setScrollerDuration(800);
            leftMenu.setCanScrollerActionDownWidth(CommonUtilKt.dp2px(56f));
            leftMenu.setOnItemMoveFinishListener((itemView, viewHolder) ->
                    setSwipeMenuReplyMsg(viewHolder.getAdapterPosition()));
            leftMenu.addMenuItem(item);
        });
    }

    /**
     * 添加收藏
     */
    void addCollection(IMMessage msg) {
        // Keeps the returned subscription so onDestroy can cancel it.
        addCollectionDisposable = CollectionHelper.INSTANCE.addCollection(msg);
    }

    /**
     * 侧滑回复消息
     *
     * @param viewHolder
     */
    private void setSwipeMenuReplyMsg(int viewHolder) {
        // Converts an adapter position to an index in items by removing the fetch-more rows.
        // Example: position 3 with one fetch-more row gives index 2. Out-of-range results are
        // ignored.
        int position = viewHolder - getAdapter().getFetchMoreViewCount();
        if (items != null && items.size() > position && position > -1) {
            IMMessage message = items.get(position);
            if (message != null) {
                container.proxy.setReplyMessage(message);
            }

        }
    }

    /**
     * Returns true only for an in-range message that MessageHelper marks as ignored or not
     * repliable. Positions outside items return false.
     */
    private boolean shouldIgnore(int viewHolder) {
        int position = viewHolder - getAdapter().getFetchMoreViewCount();
        if (items != null && position >= 0 && items.size() > position) {
            IMMessage message = items.get(position);
            if (MessageHelper.shouldIgnore(message) || !MessageHelper.isSupportReply(message)) {
                return true;
            }
        }
        return false;
    }

    public IMMessage getFirstUnreadMessage() {
        return adapter.getFirstUnreadMessage();
    }

    public void setFirstUnreadMessage(IMMessage firstUnreadMessage) {
        adapter.setFirstUnreadMessage(firstUnreadMessage);
    }

    public void setUpdateRoamMsgHasMoreTag(boolean updateRoamMsgHasMoreTag) {
        isUpdateRoamMsgHasMoreTag = updateRoamMsgHasMoreTag;
    }

    public boolean getUpdateRoamMsgHasMoreTag() {
        return isUpdateRoamMsgHasMoreTag;
    }

    // 刷新回复消息
    public void refreshReplyThreadMsg(IMMessage message) {
        if (message == null || message.getThreadOption() == null) return;
        String replyMsgId = message.getThreadOption().getReplyMsgIdClient();
        IMMessage replyMsg = findMsgByUuid(replyMsgId);
        if (replyMsg != null) {
            Blog.d(TAG, "refreshReplyThreadMsg replyMsgId = " + replyMsgId + " replyMsg = " + replyMsg.getContent());
            ArrayList<IMMessage> messages = new ArrayList<>(Collections.singletonList(replyMsg));
            // Only the replied-to message is queried. Its row is redrawn when the query reports
            // that it saved new thread data.
            MessageHelper.queryAndSaveMsgReplyInThreadTalk(messages).subscribe(result -> {
                if (result) {
                    Blog.d(TAG, "refreshReplyThreadMsg refreshSingleMessage replyMsgId = " + replyMsgId);
                    refreshSingleMessage(replyMsg);
                }
            }, e -> Blog.e(TAG, "queryAndSaveMsgReplyInThreadTalk:" + e.toString()));
        }
    }

    /**
     * 获取列表中的所有消息id
     */
    public Set<String> getCurrentMsgIds() {
        Set<String> idsSet = new HashSet<String>();
        for (int i = 0; i < items.size(); i++) {
            idsSet.add(items.get(i).getUuid());
        }
        return idsSet;
    }

    /**
     * Maps each uuid to its row. When rows repeat a uuid, the later one overwrites the earlier
     * entry.
     */
    public HashMap<String, IMMessage> getCurrentMsgMap() {
        HashMap<String, IMMessage> idsSet = new HashMap<String, IMMessage>();
        for (int i = 0; i < items.size(); i++) {
            idsSet.put(items.get(i).getUuid(), items.get(i));
        }
        return idsSet;
    }

    /**
     * Carries no data. Posting it is what triggers addItemDecoration.
     */
    public static class AddItemDecorationEvent {

    }

    /**
     * Does nothing here, so subclasses can override it to handle activity results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
