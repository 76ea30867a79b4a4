/*
 * Binds one message row of a reply-wall list. setViews stores the message, context, a per-message
 * content view holder and the position, copies them into that content holder, then rebuilds the
 * row in a fixed order: layout, sender and time, message body, quick comments, search highlight.
 * The body is either plain text in a details text view or a layout that the content holder
 * inflates and binds, with a background chosen by holder type. The adapter is shared state: it
 * supplies the event listener and the search-result message, and that message is cleared once its
 * highlight finishes.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtavan.tata.common.utils.TouchDelegateUtil;
import com.ixtavan.tata.library.manager.skin.SkinManager;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.TextViewUtils;
import com.bytedance.applog.tracker.Tracker;
import com.google.android.flexbox.FlexboxLayout;
import com.lihang.ShadowLayout;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFile;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkBase;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkWithText;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPicturesWithText;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.WatchMultiRetweetActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderLongText;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMoments;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMultiRetweet;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderRtcMeetingRecord;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderSchedule;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ClickUtilKt;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Locale;

/**
 * One instance per list row; every bind re-inflates the row's inner layout, so view fields are
 * valid only after findViews has run for the current message.
 */
public class ReplyWallViewHolder extends BaseViewHolder {
    private Context context;
    private RoundedImageView mAvatarHIV;
    private TextView mSessionNameTV;
    private FrameLayout mContentContainer;
    private FlexboxLayout flexBoxLayout;
    private LinearLayout contentContainerWithReplyTip;
    private TextView mTimeTV;
    private TextView mDetailsTV;
    private ImageView mDetailsIV;
    /**
     * Type-specific holder that renders the message body; it may be null, which forces the
     * plain-text path and makes content clicks no-ops.
     */
    private MsgViewHolderBase mContentViewHolder;
    private int mPosition;
    private IMMessage message;
    private QuickCommentHelper viewHolderHelper;
    /**
     * Supplies the click event listener and the search-result message that drives the highlight in
     * handleSearchResult.
     */
    private final ReplyWallMsgAdapter replyWallMsgAdapter;
    private View moreView;
    /**
     * When true, quick comments are never shown for this row.
     */
    private boolean isAllMemberTeamMsg;
    private TextView mRobotLabel;
    private TextView mCompanyShortNameTv;


    /**
     * Only keeps the adapter and flag; views are looked up later in findViews because the row
     * layout is swapped on each bind.
     */
    public ReplyWallViewHolder(View itemView, ReplyWallMsgAdapter replyWallMsgAdapter, boolean isAllMemberTeamMsg) {
        super(itemView);
        this.replyWallMsgAdapter = replyWallMsgAdapter;
        this.isAllMemberTeamMsg = isAllMemberTeamMsg;
    }

    /**
     * Call order matters: findViews must precede initViews, setQuickComment and
     * handleSearchResult, since those use view fields it assigns. The quick comment helper is
     * rebuilt each time so it wraps the current content holder.
     */
    public void setViews(IMMessage message, Context context, MsgViewHolderBase itemMsgViewHolder, int position) {
        this.message = message;
        this.context = context;
        this.mContentViewHolder = itemMsgViewHolder;
        this.mPosition = position;
        this.viewHolderHelper = new QuickCommentHelper(itemMsgViewHolder);
        //参数记得设置
        mContentViewHolder.setMessage(message);
        mContentViewHolder.context = this.context;
        mContentViewHolder.view = this.itemView;
        mContentViewHolder.message = this.message;
        mContentViewHolder.position = this.mPosition;
        findViews();
        initViews(message);
        setQuickComment();
        handleSearchResult();
    }

    /**
     * Clears the container first so a recycled row does not stack the previous message's layout on
     * top of the new one.
     */
    private void findViews() {
        ViewGroup rl_container = itemView.findViewById(R.id.rl_container);
        rl_container.removeAllViews();
        // Threaded messages get the thread layout unless they are tips; tips and non-thread
        // messages share the plain layout.
        if (message.isThread() && (MsgTypeEnum.tip != message.getMsgType())){
            rl_container.addView(LayoutInflater.from(context).inflate(R.layout.message_replywall_item_thread, null));
            // In dark mode the thread card's shadow colour and border drawable are replaced with
            // dark variants.
            if (SkinManager.getInstance().isDarkMode()){
                ((ShadowLayout) itemView.findViewById(R.id.message_replywall_item_thread_sl)).setmShadowColor(ContextCompat.getColor(context, R.color.color_21201F));
                ((LinearLayout) itemView.findViewById(R.id.message_replywall_item_thread_ll)).setBackgroundResource(R.drawable.message_replywall_item_thread_border_dark);
            }
        }else {
            rl_container.addView(LayoutInflater.from(context).inflate(R.layout.message_replywall_item_not_thread, null));
        }
        mAvatarHIV = itemView.findViewById(R.id.message_item_portrait_left);
        mSessionNameTV = itemView.findViewById(R.id.tv_session_name);
        mContentContainer = itemView.findViewById(R.id.fl_content_container);
        flexBoxLayout = itemView.findViewById(R.id.message_item_quick_comment_flexboxlayout);
        contentContainerWithReplyTip = itemView.findViewById(R.id.message_item_container_with_reply_tip);
        mTimeTV = itemView.findViewById(R.id.tv_time);
        mDetailsTV = itemView.findViewById(R.id.tv_details);
        mDetailsIV = itemView.findViewById(R.id.img_details);
        moreView = itemView.findViewById(R.id.more_view);
        mRobotLabel = itemView.findViewById(R.id.tv_label_robot);
        mCompanyShortNameTv = itemView.findViewById(R.id.tv_label_company_short_name);

        // Enlarges the more button's touch area by 16dp so the small icon is easier to hit.
        TouchDelegateUtil.setTouchDelegate(moreView, CommonUtilKt.dp2px(16));

        // The more button reuses the listener's long-click callback, so it opens the same action
        // menu as a long press on the row.
        moreView.setOnClickListener(v -> {
            Tracker.onClick(v);
            replyWallMsgAdapter.getEventListener().onViewHolderLongClick(v, itemView, message);
        });
        // Content taps go to the content holder's own onItemClick unless it is absent, intercepts
        // clicks itself, or the tap follows too quickly after a previous one.
        mContentContainer.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (mContentViewHolder == null) {
                return;
            }
            if (mContentViewHolder.isInterceptClickEvent())return;
            if (ClickUtilKt.isNotFastClick(v)){
                mContentViewHolder.onItemClick();
            }
        });
    }

    private void initViews(IMMessage message) {
        // The provider result is cast to SessionListBean; if no user is found, avatar, name and
        // labels are left as the freshly inflated layout has them.
        SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
        if (user != null){
            //头像
            mContentViewHolder.loadBuddyAvatar(message, mAvatarHIV);
            //姓名
            String fromAccount = message.getFromAccount();
            // Uses the sender's display name within the session's team, not a global nickname.
            String sessionName = TeamHelper.getTeamMemberDisplayName(message.getSessionId(), fromAccount);
            mSessionNameTV.setText(sessionName);
            //标签
            setRobotLabel(user.isRobot());
            //公司简称
            setCompanyShortName();
        }

        //时间
        String time = TimeUtil.getTimeShowString(this.message.getTime(), false);
        mTimeTV.setText(time);
        // Marks the message through a local extension before the content is rendered, so it is
        // applied ahead of initContent.
        MessageHelper.setOnlyShowThisPicLocalExtension(message);
        //消息内容
        initContent(message, context);
        //记录回执
        NIMSDK.getTeamService().sendTeamMessageReceipt(this.message);
    }

    /**
     * 显示
     * @param message
     * @param context
     */
    private void initContent(IMMessage message, Context context) {
        // Text, tip and deleted messages, or a missing content holder, take the plain path through
        // initContentInSimple.
        if (mContentViewHolder == null
                || message.getMsgType() == MsgTypeEnum.text
                || message.getMsgType() == MsgTypeEnum.tip
                || message.isDeleted()){
            initContentInSimple(message, context);
        }else {
            //合并转发打开层数已达上限，则简单展示
            if (
                    (mContentViewHolder instanceof MsgViewHolderMultiRetweet)
                            && WatchMultiRetweetActivity.getOpenCount() == WatchMultiRetweetActivity.OPEN_MAX_COUNT
            ){
                MultiRetweetAttachment attachment = (MultiRetweetAttachment) message.getAttachment();
                String format = String.format("[%s]", attachment.getSessionName());

                IMMessage imMessage = MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(), format);
                initContentInSimple(imMessage, context);
            }else {
                // The rich path hides both plain-detail views and shows the container the content
                // holder will fill.
                mDetailsTV.setVisibility(View.GONE);
                mDetailsIV.setVisibility(View.GONE);
                mContentContainer.setVisibility(View.VISIBLE);
                // Any exception during inflate or bind is only printed, so the row can stay partly
                // filled rather than crash the list.
                try {
                    // 展示内容区域
                    int layoutRes = mContentViewHolder.getContentResId();
                    // The content layout is attached straight into the emptied container before
                    // the holder inflates and binds its own views from it.
                    mContentContainer.removeAllViews();
                    LayoutInflater.from(context).inflate(layoutRes, mContentContainer, true);
                    // Uses the adapter's current layout position rather than the position passed
                    // to setViews.
                    mContentViewHolder.initParameter(itemView, context, message, getLayoutPosition());
                    mContentViewHolder.inflateContentView();
                    mContentViewHolder.bindContentView();
                    // The first matching branch wins, so MsgViewHolderLinkWithText is tested
                    // before MsgViewHolderLinkBase and gets its own background instead of the
                    // shared file background.
                    if (mContentViewHolder instanceof MsgViewHolderFile){
                        mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                    }else if (mContentViewHolder instanceof MsgViewHolderPicturesWithText){
                        // For pictures-with-text the outer container takes the bubble background
                        // and the inner one is cleared, so only one background is drawn.
                        mContentContainer.setBackgroundResource(0);
                        contentContainerWithReplyTip.setBackgroundResource(NimUIKitImpl.getOptions().getTextWithPicMsgLeftBg());
                        LinearLayout.LayoutParams flexboxLayoutParams = (LinearLayout.LayoutParams)flexBoxLayout.getLayoutParams();
                        // Gives the quick-comment row 9dp side margins and 12dp bottom margin
                        // inside the bubble.
                        flexboxLayoutParams.setMargins(ScreenUtil.dip2px(9), 0,  ScreenUtil.dip2px(9),  ScreenUtil.dip2px(12));
                    }else if (mContentViewHolder instanceof MsgViewHolderMultiRetweet){
                        mContentContainer.setBackgroundResource(0);
                        contentContainerWithReplyTip.setBackgroundResource(NimUIKitImpl.getOptions().getMsgLeftCommonBg());
                        LinearLayout.LayoutParams flexboxLayoutParams = (LinearLayout.LayoutParams)flexBoxLayout.getLayoutParams();
                        flexboxLayoutParams.setMargins(ScreenUtil.dip2px(9), 0,  ScreenUtil.dip2px(9),  ScreenUtil.dip2px(12));
                    }else if (
                            mContentViewHolder instanceof MsgViewHolderLinkWithText
                    ){
                        ((MsgViewHolderLinkWithText)mContentViewHolder).setBackgroundNotInSession(mContentContainer);
                    }else if (
                            mContentViewHolder instanceof MsgViewHolderLinkBase
                            //通话记录
                            || mContentViewHolder instanceof MsgViewHolderRtcMeetingRecord
                            //日程
                            || mContentViewHolder instanceof MsgViewHolderSchedule
                            //朋友圈
                            || mContentViewHolder instanceof MsgViewHolderMoments
                    ){
                        mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                    }else if (
                            //语音
                            mContentViewHolder instanceof MsgViewHolderAudio
                    ){
                        // The audio unread indicator is hidden here, so it does not show in this
                        // list.
                        mContentContainer.findViewById(R.id.message_item_audio_unread_layout).setVisibility(View.GONE);
                    }else if (
                            mContentViewHolder instanceof MsgViewHolderLongText
                    ){
                        mContentContainer.setBackgroundResource(((MsgViewHolderLongText)mContentViewHolder).getDefaultBg());
                    }else {
                        // Any other type has its container background cleared to none.
                        mContentContainer.setBackgroundResource(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Clears and hides the rich container, then fills the details text view. When no content
     * holder exists and the type is neither tip nor text, neither branch runs and only the hidden
     * container remains.
     */
    private void initContentInSimple(IMMessage message, Context context) {
        mContentContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);

        MsgTypeEnum msgType = message.getMsgType();
        // Tips and deleted messages both show the revoked-message string, with emoji replaced by
        // bottom-aligned image spans.
        if (MsgTypeEnum.tip.equals(msgType) || message.isDeleted()) {
            String content = context.getString(R.string.this_message_has_been_revoke);
            mDetailsTV.setVisibility(View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            MoonUtil.identifyFaceExpression(context, mDetailsTV, content, ImageSpan.ALIGN_BOTTOM);
            // Revoked rows hide the more button, leaving no action menu for them.
            moreView.setVisibility(View.GONE);
        }else if (MsgTypeEnum.text.equals(msgType)) {
            String content = message.getContent();
            mDetailsTV.setVisibility(View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            // Email addresses and phone numbers become tappable links. The mention colouring is
            // computed against the bound message, which for a merged forward differs from the
            // built text message.
            mDetailsTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            MoonUtil.identifyFaceExpression(context, mDetailsTV, MessageHelper.getContentWithAitColor(content, this.message), ImageSpan.ALIGN_BOTTOM);
            // Link tap behaviour depends on whether the message counts as a system-number text.
            TextViewUtils.setLinkClick(mDetailsTV, TextViewUtils.isSystemNumberText(message));
        }
    }

    /**
     * The flexbox is emptied and hidden first so a recycled row never keeps old comments; the
     * helper then decides whether to fill and show it.
     */
    private void setQuickComment() {
        //先设置成gone，再判断是否显示
        flexBoxLayout.removeAllViews();
        flexBoxLayout.setVisibility(View.GONE);
        if (isAllMemberTeamMsg){
            return;
        }
        viewHolderHelper.setquickComment(context, message, flexBoxLayout, false);
    }

    /**
     * Only the row whose UUID matches the adapter's search-result message gets the highlight.
     * Layouts without the anchor view skip this, and every other row hides the anchor.
     */
    private void handleSearchResult() {
        View viewById = itemView.findViewById(R.id.search_anchor_view);
        if (viewById == null){
            return;
        }
        if (replyWallMsgAdapter.getSearchResultMessage() == null || !TextUtils.equals(message.getUuid(), replyWallMsgAdapter.getSearchResultMessage().getUuid())){
            viewById.setVisibility(View.GONE);
            return;
        }

        // Posting delays the animation until after layout, so the parent's measured size is
        // available when the anchor is resized.
        itemView.post(() -> {
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(viewById, "alpha",1f,0f);
            // Fades the anchor from fully opaque to transparent over 3000 ms, once.
            fadeOut.setDuration(3000);
            fadeOut.setRepeatCount(0);
            fadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // At start the anchor is stretched to the parent's measured width and height
                    // and tinted, so it overlays the whole row.
                    ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
                    ViewGroup viewGroup = (ViewGroup) viewById.getParent();
                    layoutParams.width = viewGroup.getMeasuredWidth();
                    layoutParams.height = viewGroup.getMeasuredHeight();
                    viewById.setLayoutParams(layoutParams);
                    viewById.setBackgroundColor(context.getResources().getColor(R.color.color_FFF4EB));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Clearing the search-result message stops later rebinds of this row from
                    // replaying the highlight.
                    replyWallMsgAdapter.setSearchResultMessage(null);
                    viewById.setVisibility(View.GONE);
                }
            });
            fadeOut.start();
        });
    }

    /**
     * Shows the robot label only for robot senders.
     */
    private void setRobotLabel(boolean isRobot) {
        if (isRobot) {
            mRobotLabel.setVisibility(View.VISIBLE);
        } else {
            mRobotLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the sender's company short name in brackets, for example "ACME" becomes "[ACME]"; a
     * null or empty name hides the label.
     */
    private void setCompanyShortName() {
        String companyShortName = UserInfoHelper.getCompanyShortName(message.getFromAccount());
        if (!TextUtils.isEmpty(companyShortName)) {
            mCompanyShortNameTv.setText(String.format(Locale.getDefault(), "[%s]", companyShortName));
            mCompanyShortNameTv.setVisibility(View.VISIBLE);
        } else {
            mCompanyShortNameTv.setVisibility(View.GONE);
        }
    }
}
