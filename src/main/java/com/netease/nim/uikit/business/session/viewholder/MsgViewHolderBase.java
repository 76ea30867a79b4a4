/*
 * Builds every chat row in code and leaves the content area to each subclass. convert is the
 * single entry point. It stores the message, then clears and rebuilds the whole shell: a time
 * line, two avatars, a name, the bubble with its status icons, and a receipt line. After that it
 * inflates the subclass layout into the bubble and runs the bind steps. Each step reads the same
 * message, context and view fields that initParameter set. Several steps consult the adapter only
 * when it is a MsgAdapter, and each hides its view when it is not. Subclasses shape the row by
 * overriding the small boolean hooks.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.netease.nim.demo.session.activity.AckMsgInfoActivity;
import com.netease.nim.demo.team.receipt.AckData;
import com.netease.nim.demo.team.receipt.TeamReceiptHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * 消息列表一行的基类：画时间、头像、昵称、气泡、发送状态与已读回执，内容区由子类的
 * getContentResId / inflateContentView / bindContentView 填充。
 */
public abstract class MsgViewHolderBase {

    /**
     * This is the request code passed when the team receipt line opens the per-member read and
     * unread screen.
     */
    private static final int REQUEST_CODE_ACK_MSG_INFO = 0x71;

    protected final BaseMultiItemFetchLoadAdapter adapter;
    /**
     * This flag is only stored here, through setInSearchCollection. Subclasses read it to behave
     * differently inside collection search results.
     */
    protected boolean inSearchCollection;

    /** 当前行的根视图 */
    public View view;
    public Context context;
    public IMMessage message;
    /**
     * These four fields are overwritten on every convert, so they always describe the row most
     * recently bound to this holder.
     */
    public int position;

    /** 内容区（气泡） */
    protected FrameLayout contentContainer;
    /** 包着内容区（及其下方回复提示）的容器 */
    protected LinearLayout contentContainerWithReplyTip;
    protected ImageView avatarLeft;
    protected ImageView avatarRight;
    protected TextView nameTextView;
    protected TextView timeTextView;
    protected TextView readReceiptTextView;
    protected ImageView alertButton;
    /** 发送状态区（失败按钮与进度） */
    protected LinearLayout message_item_status_layout;
    protected ProgressBar progressBar;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    // --------------------------- 子类实现 ---------------------------

    /** 内容区布局 */
    public abstract int getContentResId();

    /** 取内容区控件 */
    public abstract void inflateContentView();

    /** 把消息填到内容区 */
    public abstract void bindContentView();

    /** 点击内容区 */
    public void onItemClick() {
    }

    /** 长按内容区；返回 true 表示子类已处理 */
    protected boolean onItemLongClick() {
        // The default of false lets longClickListener fall through to the adapter's event
        // listener, which shows the message menu.
        return false;
    }

    protected int leftBackground() {
        return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
    }

    protected int rightBackground() {
        return NimUIKitImpl.getOptions().getMsgRightCommonBg();
    }

    protected boolean isShowBubble() {
        return true;
    }

    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean isShowHeadImage() {
        return true;
    }

    protected boolean shouldDisplayReceipt() {
        return true;
    }

    /** 返回 true 时该行不绑定（子类自己隐藏） */
    protected boolean shouldIgnore() {
        return false;
    }

    /** 是否是收到的消息（显示在左侧） */
    public boolean isReceivedMessage() {
        // This is valid only after a message has been set. buildShell, bindHead and bindReceipt
        // all branch on it to pick the left or right side.
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /** 返回 true 时点击内容区不回调 onItemClick */
    public boolean isInterceptClickEvent() {
        return false;
    }

    // --------------------------- 绑定 ---------------------------

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    /**
     * This must run before any hook or bind step, because they all read message, view and context.
     */
    public void initParameter(View view, Context context, IMMessage message, int position) {
        this.view = view;
        this.context = context;
        this.message = message;
        this.position = position;
    }

    /**
     * 由 MsgAdapter 调用：在行视图里搭好外壳，再让子类填内容。
     */
    public void convert(BaseViewHolder holder, IMMessage data, int position) {
        // Parameters are stored before shouldIgnore so that a subclass can decide from the current
        // message.
        initParameter(holder.itemView, holder.itemView.getContext(), data, position);
        // An ignored row keeps whatever views it already holds. The shell is not rebuilt, and the
        // subclass is expected to hide the row itself, for example with hideHolderView.
        if (shouldIgnore()) {
            return;
        }
        // The shell is rebuilt from scratch on each bind. Views and listeners left over from a
        // previously bound message therefore cannot leak into this one.
        buildShell((ViewGroup) view);
        // The subclass layout is attached to the new contentContainer. This has to happen before
        // inflateContentView, whose findViewById calls search the row view.
        LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
        // The subclass now grabs its controls from the freshly inflated layout. Field references
        // from an earlier bind are stale after buildShell.
        inflateContentView();
        bindHead();
        bindTime();
        bindStatus();
        bindReceipt();
        bindBubble();
        setListeners();
        // Subclass content is bound last, after the shell listeners are set. A subclass can
        // therefore override or extend them, for example through bindMessageLongClick.
        bindContentView();
    }

    private void buildShell(ViewGroup root) {
        // Clearing the root first is what keeps repeated convert calls from stacking several
        // shells in one row.
        root.removeAllViews();
        int avatarSize = ScreenUtil.dip2px(40);
        int gap = ScreenUtil.dip2px(8);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // With an 8 dp gap, the column gets 8 dp side padding and 4 dp top and bottom padding.
        column.setPadding(gap, gap / 2, gap, gap / 2);

        timeTextView = new TextView(context);
        timeTextView.setGravity(Gravity.CENTER);
        column.addView(timeTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        avatarLeft = new ImageView(context);
        row.addView(avatarLeft, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 makes the body take all space left between the two 40 dp avatars.
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        bodyParams.leftMargin = gap;
        bodyParams.rightMargin = gap;
        row.addView(body, bodyParams);

        nameTextView = new TextView(context);
        body.addView(nameTextView);

        LinearLayout contentRow = new LinearLayout(context);
        contentRow.setOrientation(LinearLayout.HORIZONTAL);
        contentRow.setGravity(Gravity.CENTER_VERTICAL);
        body.addView(contentRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        alertButton = new ImageView(context);
        alertButton.setImageResource(android.R.drawable.stat_notify_error);
        progressBar = new ProgressBar(context);
        contentContainer = new FrameLayout(context);
        contentContainerWithReplyTip = new LinearLayout(context);
        contentContainerWithReplyTip.setOrientation(LinearLayout.VERTICAL);
        contentContainerWithReplyTip.addView(contentContainer);
        int side = ScreenUtil.dip2px(20);
        message_item_status_layout = new LinearLayout(context);
        message_item_status_layout.addView(alertButton, new LinearLayout.LayoutParams(side, side));
        message_item_status_layout.addView(progressBar, new LinearLayout.LayoutParams(side, side));
        // Received and middle rows put the status icons after the bubble. Sent rows put them
        // before it, so the icons always sit on the side facing the centre of the screen.
        if (isReceivedMessage() || isMiddleItem()) {
            contentRow.addView(contentContainerWithReplyTip);
            contentRow.addView(message_item_status_layout);
        } else {
            contentRow.addView(message_item_status_layout);
            contentRow.addView(contentContainerWithReplyTip);
        }

        readReceiptTextView = new TextView(context);
        body.addView(readReceiptTextView);

        avatarRight = new ImageView(context);
        row.addView(avatarRight, new LinearLayout.LayoutParams(avatarSize, avatarSize));

        // Middle rows are centred. Otherwise received rows align to the start edge and sent rows
        // to the end edge, next to their own avatar.
        int gravity = isMiddleItem() ? Gravity.CENTER_HORIZONTAL : (isReceivedMessage() ? Gravity.START : Gravity.END);
        body.setGravity(gravity);
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void bindHead() {
        // At most one avatar is shown, on the sender's side. Both are hidden for middle rows or
        // when a subclass turns head images off.
        boolean show = isShowHeadImage() && !isMiddleItem();
        avatarLeft.setVisibility(show && isReceivedMessage() ? View.VISIBLE : View.GONE);
        avatarRight.setVisibility(show && !isReceivedMessage() ? View.VISIBLE : View.GONE);
        if (show) {
            loadBuddyAvatar(message, isReceivedMessage() ? avatarLeft : avatarRight);
        }
        // A sender name is shown only on received team messages, because there it is needed to
        // tell members apart.
        if (!isMiddleItem() && isReceivedMessage() && message.getSessionType() == SessionTypeEnum.Team) {
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(TeamHelper.getTeamMemberDisplayName(message.getSessionId(), message.getFromAccount()));
        } else {
            nameTextView.setVisibility(View.GONE);
        }
    }

    private void bindTime() {
        // The adapter decides which messages start a new time group. Rows under a plain adapter
        // never show a time.
        if (getMsgAdapter() != null && getMsgAdapter().needShowTime(message)) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(TimeUtil.getTimeShowString(message.getTime(), false));
        } else {
            timeTextView.setVisibility(View.GONE);
        }
    }

    private void bindStatus() {
        MsgStatusEnum status = message.getStatus();
        alertButton.setVisibility(status == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
    }

    /**
     * 自己发出的消息的回执：单聊里已被对方读过的显示"已读"；群里要回执的显示未读人数，点开看已读/未读成员
     */
    private void bindReceipt() {
        String receipt = null;
        // Receipts apply only to the user's own non-middle messages, and only when the adapter can
        // report read state.
        if (shouldDisplayReceipt() && !isReceivedMessage() && !isMiddleItem() && getMsgAdapter() != null) {
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                receipt = p2pReceipt();
            } else if (message.getSessionType() == SessionTypeEnum.Team) {
                receipt = teamReceipt();
                // The click handler is attached only for team rows. The receipt line is a fresh
                // view on each bind, so a P2P row cannot inherit it.
                readReceiptTextView.setOnClickListener(v -> AckMsgInfoActivity.Companion.start(context, message, REQUEST_CODE_ACK_MSG_INFO));
            }
        }
        // A null result from either helper, or from the skipped branches, hides the receipt line
        // entirely.
        if (receipt == null) {
            readReceiptTextView.setVisibility(View.GONE);
        } else {
            readReceiptTextView.setVisibility(View.VISIBLE);
            readReceiptTextView.setText(receipt);
        }
    }

    /** "已读" once the peer has read up to this sent message, else null. */
    private String p2pReceipt() {
        long lastRead = getMsgAdapter().getLastReadMsgTime();
        // lastRead of 0 means the peer has read nothing. For example, with lastRead 1000, a
        // successfully sent message at time 900 shows "已读", while one at 1100 shows nothing.
        return message.getStatus() == MsgStatusEnum.success && lastRead > 0 && message.getTime() <= lastRead ? "已读" : null;
    }

    /** 未读人数（定制回执的群用 TeamReceiptHelper 记下的数）；不要回执或回执数还没取到时为 null */
    private String teamReceipt() {
        TeamReceiptHelper helper = getMsgAdapter().getTeamReceiptHelper();
        int unread;
        // Groups using customised receipts take their counts from the helper's ack data.
        // Otherwise, messages that asked for a normal team ack use the count the message itself
        // carries.
        if (helper != null && helper.needToGetReceipt(message)) {
            AckData ack = TeamReceiptHelper.getTeamMsgAckData(message);
            // A total of 0 is read as "counts not loaded yet". The line stays hidden rather than
            // claiming everyone has read the message.
            if (ack.getTotal() == 0) {
                return null; // 回执数还没取到
            }
            // For example, with 5 members expected and 3 acks, unread is 2.
            unread = ack.getTotal() - ack.getAck();
        } else if (MessageHelper.isNeedSendTeamAckNormal(message)) {
            unread = message.getTeamMsgUnAckCount();
        } else {
            return null;
        }
        // A positive count shows as, for example, "2人未读". A count of 0 or below shows "全部已读".
        return unread > 0 ? unread + "人未读" : "全部已读";
    }

    private void bindBubble() {
        if (isShowBubble() && !isMiddleItem()) {
            contentContainer.setBackgroundResource(isReceivedMessage() ? leftBackground() : rightBackground());
        } else {
            // Resource 0 clears the background, so bubble-less and middle rows draw their content
            // bare.
            contentContainer.setBackgroundResource(0);
        }
    }

    private void setListeners() {
        contentContainer.setOnClickListener(v -> {
            // The intercept hook is checked at click time, not at bind time, so a subclass can
            // change its answer while the row is on screen.
            if (!isInterceptClickEvent()) {
                onItemClick();
            }
        });
        bindMessageLongClick(contentContainer);
        // Taps on the failure icon go to the adapter's event listener. They are dropped if the
        // adapter is not a MsgAdapter or has no listener.
        alertButton.setOnClickListener(v -> {
            if (getMsgAdapter() != null && getMsgAdapter().getEventListener() != null) {
                getMsgAdapter().getEventListener().onFailedBtnClick(message);
            }
        });
    }

    /** 长按内容时弹出消息菜单（子类先处理 onItemLongClick） */
    protected final View.OnLongClickListener longClickListener = v -> {
        // A subclass that handles the long press consumes it, and the menu is not shown.
        if (onItemLongClick()) {
            return true;
        }
        if (getMsgAdapter() != null && getMsgAdapter().getEventListener() != null) {
            getMsgAdapter().getEventListener().onViewHolderLongClick(v, view, message);
            return true;
        }
        // Returning false leaves the long press unconsumed when nobody handled it.
        return false;
    };

    /** 长按这些控件时弹出消息菜单 */
    protected void bindMessageLongClick(View... targets) {
        for (View target : targets) {
            // Null entries are skipped, so subclasses can pass optional views directly.
            if (target != null) {
                target.setOnLongClickListener(longClickListener);
            }
        }
    }

    // --------------------------- 子类可用 ---------------------------

    protected <T extends View> T findViewById(int id) {
        // This searches the whole row view, so it only works after convert has set view and
        // inflated the content.
        return view.findViewById(id);
    }

    public BaseMultiItemFetchLoadAdapter getAdapter() {
        return adapter;
    }

    /** 该行显示在收藏内搜索结果里 */
    public void setInSearchCollection(boolean inSearchCollection) {
        this.inSearchCollection = inSearchCollection;
    }

    protected void setLayoutParams(int width, int height, View... views) {
        for (View v : views) {
            // Each view must already have layout parameters, meaning it has been added to a
            // parent. Only width and height are changed.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = width;
            params.height = height;
            v.setLayoutParams(params);
        }
    }

    public MsgAdapter getMsgAdapter() {
        // This returns null for any other adapter type, and every caller in this class checks for
        // that null.
        return adapter instanceof MsgAdapter ? (MsgAdapter) adapter : null;
    }

    protected String getSessionId() {
        return message.getSessionId();
    }

    /** 隐藏（或恢复）整行 */
    protected void hideHolderView(boolean hide) {
        if (view == null) {
            return;
        }
        // Zero height is needed besides GONE so that parents which honour the stored height also
        // collapse the row. Showing the row again restores WRAP_CONTENT.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.height = hide ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
        }
        view.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /** 该行是搜索定位到的消息，需要高亮 */
    protected boolean isNeedHighLightInCollection() {
        IMMessage target = getHighLightMsgInCollection();
        // Messages are compared with isTheSame rather than by reference, because the search result
        // and the row may be different objects for one message.
        return target != null && message != null && target.isTheSame(message);
    }

    protected IMMessage getHighLightMsgInCollection() {
        return getMsgAdapter() != null ? getMsgAdapter().getSearchResultMessage() : null;
    }

    public void loadBuddyAvatar(IMMessage message, ImageView imageView) {
        loadBuddyAvatar(message.getFromAccount(), imageView);
    }

    /** 按帐号取用户头像加载到控件；取不到时显示默认头像 */
    public void loadBuddyAvatar(String account, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        String url = null;
        // An empty account skips the user lookup and falls straight to the default avatar.
        if (!TextUtils.isEmpty(account)) {
            UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(account);
            url = user != null ? user.getAvatar() : null;
        }
        // With no user record or an empty avatar URL, the default resource is set directly without
        // starting Glide.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(GlideUtils.COMMON_AVATAR);
            return;
        }
        // Glide shows the default avatar both while loading and when the load fails.
        Glide.with(imageView.getContext()).load(url).placeholder(GlideUtils.COMMON_AVATAR).error(GlideUtils.COMMON_AVATAR).into(imageView);
    }
}
