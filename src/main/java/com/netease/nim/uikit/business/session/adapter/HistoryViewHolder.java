/*
 * Fills one list row with a single IM message for chat-history screens: sender avatar, name,
 * labels, time, date and the message body, plus an optional action popup and a fading highlight
 * for a searched-for message. The caller runs setViews on every bind, which looks up the child
 * views, fills them through initViews and initContent, then runs handleSearchResult. The body is
 * drawn in one of two ways. It is either inflated into a container and bound by the supplied
 * per-type MsgViewHolderBase, or shown as plain or digest text when no such holder applies. The
 * shared adapter holds the message to highlight, and this class clears it once the highlight
 * animation ends.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.utils.ForwardMessageUtil;
import com.ixtavan.tata.common.utils.ResignationUtils;
import com.ixtavan.tata.common.utils.TouchDelegateUtil;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.TextViewUtils;
import com.ixtavan.tata.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.tata.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.demo.session.extension.ServiceNumMessageBean;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFile;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkBase;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkWithText;
import com.netease.nim.demo.session.viewholder.MsgViewHolderMarkdown;
import com.netease.nim.demo.session.viewholder.MsgViewHolderOpenRedPacket;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPicturesWithText;
import com.netease.nim.demo.session.viewholder.MsgViewHolderServiceNum;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity;
import com.netease.nim.uikit.business.session.activity.WatchMultiRetweetActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.CollectionHelper;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.list.ForwardMessagePrompt;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAVCallP2P;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAVCallTeam;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderLongText;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMoments;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMultiRetweet;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderRtcCallP2PEnd;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderRtcMeetingRecord;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderSchedule;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ClickUtilKt;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

public class HistoryViewHolder extends BaseViewHolder {

    /**
     * Position passed in by the caller; it is only read to give the first row extra vertical
     * margin around its date header.
     */
    private int mPosition;

    /**
     * Message bound by the latest setViews call. getContentResId, setCompanyShortName,
     * handleSearchResult and the @-mention colouring read this field rather than a parameter.
     */
    private IMMessage message;

    /**
     * Adapter that owns the search-result message; handleSearchResult reads it and clears it when
     * the highlight finishes.
     */
    private final MultiRetweetAdapter multiRetweetAdapter;

    /**
     * The adapter is required non-null because handleSearchResult dereferences it on every bind.
     */
    HistoryViewHolder(View itemView, @Nonnull MultiRetweetAdapter adapter) {
        super(itemView);
        this.multiRetweetAdapter = adapter;
    }

    // 消息内容
    private FrameLayout mContentContainer;

    // 时间和日期
    private TextView mTimeTV, mDateTV;

    // 头像
    private RoundedImageView mAvatarHIV;

    // 名字
    private TextView mSessionNameTV;

    /**
     * Shown only when the sender's user info marks it as a robot.
     */
    private TextView mRobotLabel;

    /**
     * Holds the sender's company short name in square brackets, hidden when there is none.
     */
    private TextView mCompanyShortNameTv;

    /**
     * Text area used by initContentInSimple; initContent hides it whenever the content holder
     * draws into mContentContainer instead.
     */
    private TextView mDetailsTV;

    /**
     * Hidden in every content path of this class.
     */
    private ImageView mDetailsIV;

    // ViewHolder
    private MsgViewHolderBase mContentViewHolder;

    // 日期
    private LinearLayout ll_date;

    // 上下文
    private Activity context;

    // 内容布局
    private RelativeLayout ll_content_layout;

    // 分割线
    private View separate_line;

    // 更多点击View
    private View moreView;

    // 离职状态
    private TextView mSessionHrStatus;

    /**
     * Outer row container that filterNotCareMsg collapses to zero size for message types this list
     * does not show.
     */
    private ViewGroup rl_container;

    /**
     * Entry point for each bind. The fields must be set before findViews and initViews, because
     * those steps read mContentViewHolder, mPosition and message. handleSearchResult runs last so
     * the highlight check sees the newly bound message.
     */
    void setViews(IMMessage message, Activity activity, boolean showDate, MsgViewHolderBase viewHolder, int position) {
        this.message = message;
        context = activity;
        mContentViewHolder = viewHolder;
        mPosition = position;
        findViews();
        initViews(message, activity, showDate);
        handleSearchResult();
    }

    /**
     * Looks up every child view on each bind without caching, so all later steps always work on
     * this itemView's views.
     */
    private void findViews() {
        rl_container = itemView.findViewById(R.id.rl_container);
        mAvatarHIV = itemView.findViewById(R.id.message_item_portrait_left);
        mSessionNameTV = itemView.findViewById(R.id.tv_session_name);
        mRobotLabel = itemView.findViewById(R.id.tv_label_robot);
        mCompanyShortNameTv = itemView.findViewById(R.id.tv_label_company_short_name);
        mSessionHrStatus = itemView.findViewById(R.id.tv_session_hr_status);
        moreView = itemView.findViewById(R.id.more_view);
        mDetailsTV = itemView.findViewById(R.id.tv_details);
        mDetailsIV = itemView.findViewById(R.id.img_details);
        mTimeTV = itemView.findViewById(R.id.tv_time);
        ll_date = itemView.findViewById(R.id.ll_date);
        ll_content_layout = itemView.findViewById(R.id.ll_content_layout);
        mDateTV = itemView.findViewById(R.id.tv_date);
        separate_line = itemView.findViewById(R.id.separate_line);
        mContentContainer = itemView.findViewById(R.id.fl_content_container);
    }

    /**
     * Fills the header (avatar, name, labels, resignation tag), time and date, then the body, then
     * wires the row click and the more button. The more-button branch can return early, so any new
     * step that must run for every row belongs above that branch.
     */
    private void initViews(IMMessage message, Activity activity, boolean showDate) {

        // The provider's result is cast to SessionListBean. When no user info is found, the
        // avatar, name and labels are not touched on this bind.
        SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
        if (userInfo != null){
            if (mContentViewHolder != null) {
                mContentViewHolder.loadBuddyAvatar(message, mAvatarHIV);
            }
            mSessionNameTV.setText(userInfo.getName());
            setRobotLabel(userInfo.isRobot());
            setCompanyShortName();
            // The resignation tag follows the HR status string and is explicitly hidden otherwise,
            // so a rebound row never keeps a stale tag.
            if (ResignationUtils.INSTANCE.isUserResignationByStatusStr(userInfo.getHrStatus())) {
                mSessionHrStatus.setVisibility(View.VISIBLE);
            } else {
                mSessionHrStatus.setVisibility(View.GONE);
            }
        }

        // The same timestamp is formatted twice: HH:mm for the time label and yyyy-MM-dd for the
        // date header, both with the China locale.
        long time = message.getTime();
        SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date mTimeData = new Date(time);
        mTimeTV.setText(mTimeFormat.format(mTimeData));
        mDateTV.setText(mDateFormat.format(mTimeData));

        // Exactly one of the date header and the separator line is visible. A row that starts a
        // new date shows the header, and any other row shows only the thin line.
        ll_date.setVisibility(showDate ? View.VISIBLE : View.GONE);
        separate_line.setVisibility(showDate ? View.GONE : View.VISIBLE);

        // 处理第一条数据前面有一段空白
        if (mPosition == 0) {
            // Only the row at position 0 gets new date-header layout params: wrap content,
            // horizontally centred, with 20dp above and below.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, CommonUtilKt.dp2px(20), 0, CommonUtilKt.dp2px(20));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ll_date.setLayoutParams(layoutParams);
        }
        // 是否只看这张图片
        MessageHelper.setOnlyShowThisPicLocalExtension(message);

        // 通过type判断，展示布局类型
        initContent(message, activity);

        // Row taps go to the content holder's own item click, filtered by isNotFastClick so rapid
        // repeat taps are dropped; with no content holder the tap does nothing.
        itemView.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (mContentViewHolder == null) {
                return;
            }
            if (ClickUtilKt.isNotFastClick(v)) {
                mContentViewHolder.onItemClick();
            }
        });
        // 不支持转发的消息，搜索聊天记录列表时不展示更多按钮
        if (activity instanceof WatchMultiRetweetActivity) {
            // In the multi-forward viewer the more button is hidden and gets no listener.
            moreView.setVisibility(View.GONE);
        } else if (activity instanceof SearchSessionResultActivity && notSupportForwardCopyCollection(message)) {
            // 搜索聊天记录列表时不展示更多按钮
            if (moreView != null)
                moreView.setVisibility(View.GONE);
            // Returning here skips setMoreViewGone and the final search-screen check, because the
            // button is already hidden for these messages.
            return;
        } else {
            // The button starts hidden, but it gets a 20dp-enlarged touch area and a listener that
            // opens the copy/forward/collect popup for this message.
            moreView.setVisibility(View.GONE);
            TouchDelegateUtil.setTouchDelegate(moreView, CommonUtilKt.dp2px(20));
            moreView.setOnClickListener(v -> {
                Tracker.onClick(v);
                showClickAction(message, v);
            });
        }
        //红包与更多操作按钮冲突
        setMoreViewGone(message);
        // On the search results screen the more button ends up hidden whatever the branches above
        // did.
        if (activity instanceof SearchSessionResultActivity) {
            moreView.setVisibility(View.GONE);
        }
    }

    // 隐藏 moreView
    private void setMoreViewGone(IMMessage mMessage) {
        // A null message leaves the button as it is.
        if (mMessage == null) {
            return;
        }
        // Red-packet messages never keep the more button, since it conflicts with the red-packet
        // UI.
        if (MessageHelper.isRedPacketMessage(mMessage)) {
            moreView.setVisibility(View.GONE);
        }
    }

    /**
     * True for null messages and for reactive-card, system-card, AI-response and AI day-work
     * messages. The search screen uses this to drop the more button for these types.
     */
    private boolean notSupportForwardCopyCollection(IMMessage message) {
        return message == null
                || MessageHelper.isReactiveCardIMMessage(message)
                || MessageHelper.isSystemCardMessage(message)
                || MessageHelper.isAIResponseMessage(message)
                || MessageHelper.isAIDayWorkMessage(message);
    }

    //显示操作弹窗
    public void showClickAction(IMMessage message, View itemView) {
        // The popup offers only the actions getGridViewList allows for this message, so the item
        // list can be empty.
        List<GridViewItem> gridViewList = getGridViewList(message);
        PopupWindowHelper popupWindowHelper = new PopupWindowHelper(itemView.getContext());
        popupWindowHelper.setAnchorView(itemView);
        popupWindowHelper.setIMMessage(message);
        popupWindowHelper.setModal(true);
        popupWindowHelper.setItemData(gridViewList);
        popupWindowHelper.setShowArrow(false);
        // The clicked item is matched by its displayed label against the same string resources
        // getGridViewList used to build it. Renaming a label in one place without the other makes
        // that action silently do nothing.
        popupWindowHelper.setItemClickListener((parent, view, position, id) -> {
            Tracker.onItemClick(parent, view, position, id);
            String name = gridViewList.get(position).name;
            if (name.equals(NimUIKit.getContext().getResources().getString(R.string.message_copy))) {
                MessageHelper.onCopyMessageItem(message);
            } else if (name.equals(NimUIKit.getContext().getResources().getString(R.string.message_forwarding))) {
                // Forwarding wraps the single message in a list and passes it through
                // ForwardMessagePrompt.updateImmessageList before handing it to the forward
                // utility.
                ArrayList<IMMessage> mList = new ArrayList<>();
                mList.add(message);
                mList = (ArrayList<IMMessage>) ForwardMessagePrompt.updateImmessageList(mList);
                ForwardMessageUtil.forwardMsg(context, mList, 4);
            } else if (NimUIKit.getContext().getString(R.string.message_collection).equals(name)) {
                // Collecting from the search results screen calls addCollection with an extra true
                // flag, unlike other screens.
                if (context instanceof SearchSessionResultActivity) {
                    CollectionHelper.addCollection(message, true);
                } else {
                    CollectionHelper.addCollection(message);
                }
            }
            // The popup closes after any item click, including a label that matched no action.
            popupWindowHelper.hide();
        });
        // The popup is anchored to the tapped view, modal and without an arrow, as set above.
        popupWindowHelper.showMessageEventPopupWindow(false);
    }

    /**
     * Adds copy, forward and collect items in that order, each only when its MessageHelper check
     * passes. For example, a message that supports forwarding and collecting but not copying
     * yields two items, forward then collect.
     */
    private List<GridViewItem> getGridViewList(IMMessage message) {
        List<GridViewItem> gridList = new ArrayList<>();
        MsgTypeEnum msgType = message.getMsgType();
        if (MessageHelper.isSupportCopy(message, msgType)) {
            GridViewItem copyItem = new GridViewItem(NimUIKit.getContext().getString(R.string.message_copy), R.drawable.message_icon_popup_window_copy_default);
            gridList.add(copyItem);
        }
        if (MessageHelper.isSupportForward(message, msgType)) {
            GridViewItem forward = new GridViewItem(NimUIKit.getContext().getString(R.string.message_forwarding), R.drawable.message_icon_popup_window_forwarding_default);
            gridList.add(forward);
        }
        if (MessageHelper.isSupportCollect(message)) {
            GridViewItem collection = new GridViewItem(NimUIKit.getContext().getString(R.string.message_collection), R.drawable.message_icon_popup_window_collection);
            gridList.add(collection);
        }
        return gridList;
    }

    /**
     * Chooses how to draw the body. Filtered types collapse the row and stop here. A null or text
     * holder uses plain text. Any other holder inflates its layout into mContentContainer and
     * binds it, then a holder-specific background or margin is applied.
     */
    private void initContent(IMMessage message, Activity activity) {
        //判断是否需要显示内容
        boolean result = filterNotCareMsg();
        // Collapsed rows skip all body work, so no content view is inflated for them.
        if (result) {
            return;
        }

        // A missing holder, or a text holder, is drawn as text in mDetailsTV rather than through
        // the holder's layout.
        if (mContentViewHolder == null || mContentViewHolder instanceof MsgViewHolderText) {
            initContentInSimple(message, activity);
        } else {
            // 多条转发打开次数达到上限则以摘要文本方式展示
            if (mContentViewHolder instanceof MsgViewHolderMultiRetweet &&
                    WatchMultiRetweetActivity.getOpenCount() == WatchMultiRetweetActivity.OPEN_MAX_COUNT) {
                // Once the multi-forward open count reaches the maximum, the nested record is
                // replaced by a text message whose content is the session name in brackets. For a
                // session named "Team A" the row shows "[Team A]". The attachment cast relies on
                // the holder being a multi-forward holder.
                MultiRetweetAttachment attachment = (MultiRetweetAttachment) message.getAttachment();
                String digest = String.format("[%s]", attachment.getSessionName());
                IMMessage textMessage = MessageBuilder.createTextMessage(message.getSessionId(), message.getSessionType(), digest);
                initContentInSimple(textMessage, activity);
                return;
            }

            // The text views are hidden and the padding is cleared, because an earlier bind of
            // this holder may have used the text path or another layout.
            mDetailsTV.setVisibility(View.GONE);
            mDetailsIV.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            // Clearing the padding keeps the look of the inflated content view the same for every
            // type.
            mContentContainer.setPadding(0, 0, 0, 0);
            try {
                // Old children are removed before inflating so views from the previous bind do not
                // pile up in the container.
                int resId = getContentResId();
                mContentContainer.removeAllViews();
                LayoutInflater.from(activity).inflate(resId, mContentContainer, true);

                // The holder must receive the row view, activity, message and layout position
                // before it inflates and binds its content; these three calls must stay in this
                // order.
                mContentViewHolder.initParameter(itemView, activity, message, getLayoutPosition());
                mContentViewHolder.inflateContentView();
                mContentViewHolder.bindContentView();
                // Background choice depends on the holder's concrete type, and the first match
                // wins. File, link-like, meeting-record, schedule and moments rows get the file
                // item background. Rich-text service-number rows also get new layout params below
                // the name, with 12dp top and 15dp right margin.
                if (mContentViewHolder instanceof MsgViewHolderFile) {
                    mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                } else if (mContentViewHolder instanceof MsgViewHolderPicturesWithText) { // 公众号富文本
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, CommonUtilKt.dp2px(12), CommonUtilKt.dp2px(15), 0);
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.tv_session_name);
                    mContentContainer.setLayoutParams(layoutParams);
                    mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().getTextWithPicMsgLeftBg());
                } else if (mContentViewHolder instanceof MsgViewHolderMultiRetweet) {
                    mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().getTextWithPicMsgLeftBg());
                } else if (mContentViewHolder instanceof MsgViewHolderLinkWithText) {
                    ((MsgViewHolderLinkWithText) mContentViewHolder).setBackgroundNotInSession(mContentContainer);
                } else if (mContentViewHolder instanceof MsgViewHolderLinkBase ||
                        mContentViewHolder instanceof MsgViewHolderRtcMeetingRecord ||
                        mContentViewHolder instanceof MsgViewHolderSchedule ||
                        mContentViewHolder instanceof MsgViewHolderMoments) {
                    mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                } else if (mContentViewHolder instanceof MsgViewHolderAudio) {
                    // The audio unread indicator is always hidden in this list.
                    View unreadView = mContentContainer.findViewById(R.id.message_item_audio_unread_layout);
                    unreadView.setVisibility(View.GONE);
                } else if (mContentViewHolder instanceof MsgViewHolderMarkdown) {
                    mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().getMsgLeftCommonBg());
                    // Markdown rows reuse the container's existing RelativeLayout params and only
                    // raise the right margin to 40dp.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                    params.rightMargin = CommonUtilKt.dp2px(40);
                    mContentContainer.setLayoutParams(params);
                } else if (mContentViewHolder instanceof MsgViewHolderLongText) {
                    mContentContainer.setBackgroundResource(((MsgViewHolderLongText) mContentViewHolder).getDefaultBg());
                } else {
                    // Any type not handled above gets no background (resource 0), clearing
                    // whatever a previous bind set.
                    mContentContainer.setBackgroundResource(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取消息布局ID，服务号消息布局需根据条目数不同，布局不一样
     */
    private int getContentResId() {
        // Service-number messages pick their layout from the number of entries; every other
        // message uses its holder's content layout.
        int resId;
        if (message.getAttachment() instanceof ServiceNumAttachment) {
            ServiceNumAttachment attachment = (ServiceNumAttachment) message.getAttachment();
            ServiceNumMessageBean serviceNumMessageBean = attachment.getServiceNumMessageBean();
            // With no service-number bean this returns 0, which is not a layout; inflation then
            // throws and the catch in initContent logs it.
            if (null == serviceNumMessageBean) {
                return 0;
            }
            ArrayList<ServiceNumMessageBean.PicturesMessageBean> mDataList = serviceNumMessageBean.getEntryList();
            // A missing or empty entry list falls back to the holder's normal content layout.
            if (mDataList == null || mDataList.isEmpty()) {
                return mContentViewHolder.getContentResId();
            }
            // The cast assumes a service-number attachment always comes with a
            // MsgViewHolderServiceNum holder.
            MsgViewHolderServiceNum serviceNumViewHolder = (MsgViewHolderServiceNum) mContentViewHolder;
            serviceNumViewHolder.needReflateLayout(false);
            // One entry selects the single-item layout; any other count, for example 3, selects
            // the multi-item layout.
            resId = mDataList.size() == 1 ? serviceNumViewHolder.getServiceNumLayoutId() : serviceNumViewHolder.getServiceNumLayoutsId();
        } else {
            resId = mContentViewHolder.getContentResId();
        }
        return resId;
    }

    /**
     * 过滤消息体
     */
    private boolean filterNotCareMsg() {
        // Open-red-packet, team and peer-to-peer AV call, and RTC call-end rows are collapsed to 0
        // by 0 and reported as filtered. Every other row is set back to full width and
        // wrap-content height.
        ViewGroup.LayoutParams layoutParams = rl_container.getLayoutParams();
        if (mContentViewHolder instanceof MsgViewHolderOpenRedPacket ||
                mContentViewHolder instanceof MsgViewHolderAVCallTeam ||
                mContentViewHolder instanceof MsgViewHolderAVCallP2P ||
                mContentViewHolder instanceof MsgViewHolderRtcCallP2PEnd) {
            layoutParams.width = 0;
            layoutParams.height = 0;
            rl_container.setLayoutParams(layoutParams);
            return true;
        }
        // The reset matters when the holder is bound again: a row collapsed for a filtered message
        // would otherwise stay invisible.
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        rl_container.setLayoutParams(layoutParams);
        return false;
    }

    /**
     * 文本类消息 都以普通方式处理
     */
    private void initContentInSimple(IMMessage message, Activity activity) {
        // The inflated container is emptied and hidden, so only mDetailsTV shows the body on this
        // path.
        mContentContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);

        MsgTypeEnum msgType = message.getMsgType();
        // Plain text gets auto-linked emails and phone numbers, @-mention colouring, emoji
        // rendering and link-click handling.
        if (MsgTypeEnum.text.equals(msgType)) {
            mDetailsTV.setVisibility(View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            mDetailsTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

            // Content comes from the passed message, while the @-mention colouring is based on the
            // bound field. These differ when a multi-forward digest message is passed in place of
            // the original.
            CharSequence currentContent = MessageHelper.getContentWithAitColor(message.getContent(), this.message);
            MoonUtil.identifyFaceExpression(activity, mDetailsTV, currentContent, 0);
            // 消息内容设置监听
            TextViewUtils.setLinkClick(mDetailsTV, TextViewUtils.isSystemNumberText(message));
        } else {
            // Non-text messages shown this way display only the session digest string from
            // MessageHelper.
            mDetailsTV.setVisibility(View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            mDetailsTV.setText(MessageHelper.getMsgDigestInSession(message));
        }
    }

    /**
     * 点击搜索某一条消息时，为那条消息加一个黄色背景
     */
    private void handleSearchResult() {
        // The highlight runs only when the adapter's search target has the same UUID as this row's
        // message; rows without a match hide the overlay.
        final View alphaView = itemView.findViewById(R.id.search_anchor_view);
        if (multiRetweetAdapter.getSearchResultMessage() != null
                && TextUtils.equals(message.getUuid(), multiRetweetAdapter.getSearchResultMessage().getUuid()) ) {
            // Posting delays the animation until after layout, so the measured width and height
            // read in onAnimationStart are set.
            itemView.post(() -> {
                // The overlay fades from fully opaque to transparent over 3000 ms and plays once.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(alphaView, "alpha", 1.0f, 0f);
                animator.setDuration(3 * 1000);
                animator.setRepeatCount(0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Clearing the adapter's target when the fade ends stops the highlight
                        // from playing again on later binds of this row.
                        multiRetweetAdapter.setSearchResultMessage(null);
                        alphaView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // At start the overlay is sized to the whole row, coloured and made
                        // visible, so the fade covers the full item.
                        ViewGroup.LayoutParams layoutParams = alphaView.getLayoutParams();
                        layoutParams.width = itemView.getMeasuredWidth();
                        layoutParams.height = itemView.getMeasuredHeight();
                        alphaView.setLayoutParams(layoutParams);
                        alphaView.setBackgroundColor(context.getResources().getColor(R.color.color_FFF4EB));
                        alphaView.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            });
        } else {
            // Hiding the overlay here matters when the holder is bound again, so a leftover
            // highlight never shows on another message.
            alphaView.setVisibility(View.GONE);
        }
    }



    /**
     * Explicitly shows or hides the robot label so a rebound row never keeps the previous sender's
     * label.
     */
    private void setRobotLabel(boolean isRobot) {
        if (isRobot) {
            mRobotLabel.setVisibility(View.VISIBLE);
        } else {
            mRobotLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the bound message's sender account, the same account initViews used to fetch user info.
     */
    private void setCompanyShortName() {
        String shortName = UserInfoHelper.getCompanyShortName(message.getFromAccount());
        // A null or empty short name hides the label; otherwise it is shown in square brackets,
        // for example "[ACME]".
        if (!TextUtils.isEmpty(shortName)) {
            mCompanyShortNameTv.setText(String.format(Locale.getDefault(), "[%s]", shortName));
            mCompanyShortNameTv.setVisibility(View.VISIBLE);
        } else {
            mCompanyShortNameTv.setVisibility(View.GONE);
        }
    }
}
