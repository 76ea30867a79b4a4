/*
 * A row view holder that renders one message with its sender, time and source conversation, and
 * offers a popup menu for it. setViews must run first: it stores the message, context, position
 * and the per-type MsgViewHolderBase delegate that the adapter supplies. It then calls findViews,
 * which rebuilds the inner layout and wires the click listeners, and initViews, which fills the
 * header and content. Non-text messages are drawn by the delegate into a container. Text messages
 * go into a plain TextView, optionally using the adapter's highlighted copy. The menu offers
 * cancel, copy and forward; cancel is sent out as an EventBus event.
 */
package com.ixtavan.tata.message.adapter;

import android.app.Activity;
import android.content.Context;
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

import androidx.core.content.ContextCompat;

import com.ixtavan.tata.common.utils.ForwardMessageUtil;
import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.common.utils.TouchDelegateUtil;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.SearchInCollectionActivity;
import com.ixtavan.tata.message.data.vo.CollectionMsgInfo;
import com.ixtavan.tata.message.data.vo.SessionAllTypeEnum;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.TextViewUtils;
import com.ixtavan.tata.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.tata.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFile;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkBase;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkWithText;
import com.netease.nim.demo.session.viewholder.MsgViewHolderMarkdown;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPicturesWithText;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderLongText;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMoments;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMultiRetweet;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderRtcMeetingRecord;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderSchedule;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ClickUtilKt;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 多回复收藏Item
 */
public class SearchInCollectionViewHolder extends BaseViewHolder {

    private static final String TAG = "CollectionViewHolder";
    private RoundedImageView mAvatarHIV;
    private FrameLayout mContentContainer;
    private TextView labelCompanyShortName;

    private TextView mSessionNameTV;
    private TextView mTimeTV;
    private LinearLayout contentContainerWithReplyTip;
    private ImageView mDetailsIV;
    private TextView mDetailsTV;

    /**
     * The per-type delegate; this holder points it at this row and drives its inflate and bind
     * calls for non-text content.
     */
    private MsgViewHolderBase mContentViewHolder;

    private int mPosition;
    /**
     * The message currently bound; the async user lookup compares against it to drop stale
     * results.
     */
    private IMMessage message;
    private Context context;
    private View moreView;
    private TextView messageFromSession;
    private TextView robotLabel;
    /**
     * Used to read the highlight copy, the hasQueryWords flag and the search type for the cancel
     * event.
     */
    private final SearchInCollectionAdapter searchInCollectionAdapter;

    public SearchInCollectionViewHolder(View itemView, SearchInCollectionAdapter searchInCollectionAdapter) {
        super(itemView);
        this.searchInCollectionAdapter = searchInCollectionAdapter;
    }

    /**
     * The delegate's fields are overwritten on every bind so that it points at this row's view,
     * message and position before any of its methods run below.
     */
    public void setViews(IMMessage msg, CollectionMsgInfo otherInfo, Context context, MsgViewHolderBase holder, int position) {
        this.message = msg;
        this.context = context;
        mContentViewHolder = holder;
        mPosition = position;
        mContentViewHolder.setMessage(msg);
        mContentViewHolder.context = this.context;
        mContentViewHolder.view = itemView;
        mContentViewHolder.message = msg;
        mContentViewHolder.position = mPosition;

        findViews(msg, otherInfo, position);
        initViews(msg, otherInfo);
    }

    private void findViews(IMMessage msg, CollectionMsgInfo otherInfo, int position) {
        ViewGroup rlContainer = itemView.findViewById(R.id.rl_container);
        // The inner layout is discarded and re-inflated on every bind. Without removeAllViews a
        // recycled row would stack copies, and findViewById could return views from an old copy.
        rlContainer.removeAllViews();
        View viewReply = LayoutInflater.from(context).inflate(R.layout.message_replywall_item_not_thread, null);
        rlContainer.addView(viewReply);
        mAvatarHIV = itemView.findViewById(R.id.message_item_portrait_left);
        mSessionNameTV = itemView.findViewById(R.id.tv_session_name);
        mContentContainer = itemView.findViewById(R.id.fl_content_container);
        contentContainerWithReplyTip = itemView.findViewById(R.id.message_item_container_with_reply_tip);
        mTimeTV = itemView.findViewById(R.id.tv_time);
        mDetailsTV = itemView.findViewById(R.id.tv_details);
        mDetailsIV = itemView.findViewById(R.id.img_details);
        moreView = itemView.findViewById(R.id.more_view);
        messageFromSession = itemView.findViewById(R.id.messageFromSession);
        robotLabel = itemView.findViewById(R.id.tv_label_robot);
        labelCompanyShortName = itemView.findViewById(R.id.tv_label_company_short_name);
        // Widens the more button's touch area by 16dp.
        TouchDelegateUtil.setTouchDelegate(moreView, CommonUtilKt.dp2px(16));
        // The lambda captures this bind's msg, otherInfo and position. Rebinding replaces the
        // listener, so a recycled row never acts on an old message.
        moreView.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (otherInfo != null) {
                doClick(v, msg, otherInfo.id, position);
            } else {
                Blog.e(TAG, "otherInfo == null");
            }
        });
        // Ignored when the delegate intercepts clicks, and repeated fast taps are filtered out by
        // isNotFastClick.
        mContentContainer.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (mContentViewHolder == null) {
                return;
            }
            if (!mContentViewHolder.isInterceptClickEvent()) {
                if (ClickUtilKt.isNotFastClick(v)) {
                    mContentViewHolder.onItemClick();
                }
            }
        });
    }

    private void initViews(IMMessage msg, CollectionMsgInfo otherInfo) {
        // Reset name, company label, avatar and color before the async lookup, so a recycled row
        // does not briefly show the previous sender.
        mSessionNameTV.setText("");
        labelCompanyShortName.setVisibility(View.GONE);
        mContentViewHolder.loadBuddyAvatar("", mAvatarHIV); // 加载默认头像
        mSessionNameTV.setTextColor(ContextCompat.getColor(NimUIKit.getContext(), R.color.color_9899A8));

        setRobotLabel(robotLabel, msg.getFromAccount());

        // The lookup may answer later; the callback guards against the row having been rebound
        // meanwhile.
        NimUIKit.getUserInfoProvider().getUserInfo(msg.getFromAccount(), new SimpleCallback<SessionListBean>() {
            @Override
            public void onResult(boolean success, SessionListBean sessionListBean, int code) {
                // The row may have been bound to another message since this lookup started.
                if (message != msg) {
                    return;
                }
                if (sessionListBean == null) {
                    Blog.e(TAG, "sessionListBean == null");
                    return;
                }
                mSessionNameTV.setText(sessionListBean.getName());
                setCompanyShortName(sessionListBean, labelCompanyShortName);
                mContentViewHolder.loadBuddyAvatar(sessionListBean.getAccount(), mAvatarHIV);
            }
        });


        if (otherInfo != null) {
            // The time shown comes from the record's updateTime, not from the message itself.
            String showString = TimeUtil.getTimeShowString(otherInfo.updateTime, false);
            mTimeTV.setText(showString);

            String messageFromContent;
            // Chooses the source-line template. For a P2P session whose userBirth equals the
            // SERVICE or SYSTEM type it uses the service/system string; for other P2P sessions it
            // uses the p2p string; for any other session type it uses the team string. Each
            // template gets sessionName via String.format.
            if (msg.getSessionType() == SessionTypeEnum.P2P) {
                if (TextUtils.equals(otherInfo.userBirth, SessionAllTypeEnum.SERVICE.getType()) || TextUtils.equals(otherInfo.userBirth, SessionAllTypeEnum.SYSTEM.getType())) {
                    messageFromContent = String.format(NimUIKit.getContext().getResources().getString(R.string.message_collection_from_service_system), otherInfo.sessionName);
                } else {
                    messageFromContent = String.format(NimUIKit.getContext().getResources().getString(R.string.message_collection_from_p2p), otherInfo.sessionName);
                }
            } else {
                messageFromContent = String.format(NimUIKit.getContext().getResources().getString(R.string.message_collection_from_team), otherInfo.sessionName);
            }
            messageFromSession.setText(messageFromContent);
            messageFromSession.setVisibility(View.VISIBLE);
        } else {
            // Without a record the source line is cleared and hidden, so a recycled row shows no
            // stale source.
            messageFromSession.setText("");
            messageFromSession.setVisibility(View.GONE);
        }

        MessageHelper.setOnlyShowThisPicLocalExtension(msg);

        initContent(msg, context);
    }


    private void initContent(IMMessage msg, Context context) {
        // Non-text messages with a delegate take the rich path. Text messages, and any message
        // when there is no delegate, take the simple path. For a non-text message with no
        // delegate, the simple path only hides the container.
        if (mContentViewHolder != null && !MsgTypeEnum.text.equals(msg.getMsgType())) {
            mDetailsTV.setVisibility(View.GONE);
            mDetailsIV.setVisibility(View.GONE);
            mContentContainer.setVisibility(View.VISIBLE);
            // Any exception while inflating, binding or styling is caught and printed, so the row
            // may stay partly drawn instead of crashing the list.
            try {
                int resId = mContentViewHolder.getContentResId();
                mContentContainer.removeAllViews();
                // Inflates the delegate's own content layout and attaches it to the container. The
                // delegate then finds its views in it during inflateContentView and
                // bindContentView.
                LayoutInflater.from(context).inflate(resId, mContentContainer, true);
                mContentViewHolder.setInSearchCollection(true);
                mContentViewHolder.initParameter(itemView, context, msg, getLayoutPosition());
                mContentViewHolder.inflateContentView();
                mContentViewHolder.bindContentView();

                // Per-type styling outside a chat session. Checks run in order and the first match
                // wins, so a holder matching more than one check gets only the earlier branch's
                // styling.
                if (mContentViewHolder instanceof MsgViewHolderFile) {
                    mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                } else if (mContentViewHolder instanceof MsgViewHolderPicturesWithText) {
                    // Reset the left message bubble background.
                    mContentContainer.setBackgroundResource(0);
                    contentContainerWithReplyTip.setBackgroundResource(NimUIKitImpl.getOptions().getTextWithPicMsgLeftBg());
                } else if (mContentViewHolder instanceof MsgViewHolderMultiRetweet) {
                    mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().getMsgLeftCommonBg());
                    // The container's layout params are changed in place to leave a 40dp right
                    // margin beside the bubble.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                    layoutParams.rightMargin = CommonUtilKt.dp2px(40);
                    mContentContainer.setLayoutParams(layoutParams);
                } else if (mContentViewHolder instanceof MsgViewHolderLinkWithText) {
                    ((MsgViewHolderLinkWithText) mContentViewHolder).setBackgroundNotInSession(mContentContainer);
                } else if (mContentViewHolder instanceof MsgViewHolderLinkBase
                        || mContentViewHolder instanceof MsgViewHolderRtcMeetingRecord
                        || mContentViewHolder instanceof MsgViewHolderSchedule
                        || mContentViewHolder instanceof MsgViewHolderMoments) {
                    mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                    layoutParams.rightMargin = CommonUtilKt.dp2px(40);
                    mContentContainer.setLayoutParams(layoutParams);
                } else if (mContentViewHolder instanceof MsgViewHolderAudio) {
                    View unreadIndicator = mContentContainer
                            .findViewById(R.id.message_item_audio_unread_indicator);
                    // Hides the audio unread dot. If the view is missing, the resulting exception
                    // is caught below.
                    unreadIndicator.setVisibility(View.GONE);
                } else if (mContentViewHolder instanceof MsgViewHolderMarkdown) {
                    mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().getMsgLeftCommonBg());
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                    layoutParams.rightMargin = CommonUtilKt.dp2px(40);
                    mContentContainer.setLayoutParams(layoutParams);
                } else if (mContentViewHolder instanceof MsgViewHolderLongText) {
                    mContentContainer.setBackgroundResource(((MsgViewHolderLongText) (mContentViewHolder)).getDefaultBg());
                } else {
                    // Reset the left message bubble background.
                    mContentContainer.setBackgroundResource(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            initContentInSimple(msg, context);
        }
    }

    private void initContentInSimple(IMMessage msg, Context context) {
        // Clears any delegate content from a previous bind of this recycled row.
        mContentContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);
        // Resets auto-linking first so only text rows end up with email and phone links.
        mDetailsTV.setAutoLinkMask(0);
        MsgTypeEnum msgTypeEnum = msg.getMsgType();
        if (MsgTypeEnum.text.equals(msgTypeEnum)) {
            String searchText = msg.getContent();
            mDetailsTV.setVisibility(View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            TextView messageTextView = mDetailsTV;
            messageTextView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

            if (searchInCollectionAdapter.isHasQueryWords()) {
                // Takes the highlighted copy at this row's position. Newlines become <br> because
                // the string is rendered as HTML, where raw newlines would collapse.
                String htmlString = searchInCollectionAdapter.getHighLightMsgInCollection(mPosition).getContent();
                htmlString = htmlString.replaceAll("\n", "<br>");
                MoonUtil.identifyFaceExpression(context, messageTextView, StringUtils.searchResultHtmlShow(htmlString), 0);
            } else {
                // Without query words the raw content is shown.
                MoonUtil.identifyFaceExpression(context, messageTextView, MessageHelper.getContentWithAitColor(searchText, message), 0);
            }
            TextViewUtils.setLinkClick(messageTextView, TextViewUtils.isSystemNumberText(message));
        }
    }

    private void doClick(View view, IMMessage message, String collectId, int collectionPosition) {
        // The menu list is built once and reused in the click handler, where the tapped entry is
        // looked up by position.
        List<GridViewItem> gridInfo = getGridViewList(message);
        PopupWindowHelper popupWindowHelper = new PopupWindowHelper(view.getContext());
        popupWindowHelper.setAnchorView(view);
        popupWindowHelper.setIMMessage(message);
        popupWindowHelper.setModal(true);
        popupWindowHelper.setItemData(gridInfo);
        popupWindowHelper.setShowArrow(false);
        popupWindowHelper.setItemClickListener((parent, clickedView, position, id) -> {
            Tracker.onItemClick(parent, clickedView, position, id);
            // Actions are chosen by comparing the tapped label with the same string resources used
            // to build the menu, so labels and checks must stay in sync.
            String onClick = gridInfo.get(position).name;
            if (NimUIKit.getContext().getString(R.string.message_collection_cancel).equals(onClick)) {
                // Cancel does not touch the adapter directly. It posts an event carrying the
                // search type, the record id and the row position for a subscriber to handle.
                EventBus.getDefault().post(new SearchInCollectionActivity.CancelCollectionEvent(searchInCollectionAdapter.getSearchType(),
                        collectId, collectionPosition));
            } else if (NimUIKit.getContext().getString(R.string.message_forwarding).equals(onClick)) {
                // Casts the view's context to Activity, so the popup must be shown from an
                // Activity context.
                ForwardMessageUtil.forwardMsg((Activity) view.getContext(), message, -1, 2);
            } else if (NimUIKit.getContext().getString(R.string.message_copy).equals(onClick)) {
                MessageHelper.onCopyMessageItem(message);
            }
            // The popup closes after any tap, including labels that match no branch.
            popupWindowHelper.hide();
        });
        popupWindowHelper.showMessageEventPopupWindow(false);
    }

    private List<GridViewItem> getGridViewList(IMMessage message) {
        List<GridViewItem> gridData = new ArrayList<>();
        // Cancel is always first. Copy and forward are added only when MessageHelper allows them,
        // in that order. A message allowing both gives [cancel, copy, forward]; one allowing
        // neither gives [cancel].
        GridViewItem cancelCollection = new GridViewItem(NimUIKit.getContext().getString(R.string.message_collection_cancel), R.drawable.message_icon_popup_window_cancel_default);
        gridData.add(cancelCollection);
        Blog.d("getGridViewList", "selectedItem:" + message.getMsgType());
        if (MessageHelper.isSupportCopy(message, message.getMsgType())) {
            GridViewItem copyMessage = new GridViewItem(NimUIKit.getContext().getString(R.string.message_copy), R.drawable.message_icon_popup_window_copy_default);
            gridData.add(copyMessage);
        }

        if (MessageHelper.isSupportForward(message, message.getMsgType())) {
            GridViewItem forwardingMessage = new GridViewItem(NimUIKit.getContext().getString(R.string.message_forwarding), R.drawable.message_icon_popup_window_forwarding_default);
            gridData.add(forwardingMessage);
        }
        return gridData;
    }

    /**
     * 设置机器人标签
     */
    private void setRobotLabel(TextView label, String userAccount) {
        // A direct lookup with no callback, unlike the one in initViews; a null result, or a user
        // who is not a robot, hides the label.
        SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(userAccount);
        if (userInfo != null && userInfo.isRobot()) {
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
    }

    /**
     * 设置企业简称
     */
    private void setCompanyShortName(SessionListBean sessionListBean, TextView labelCompanyShortNameView) {
        boolean isSameCompanyPerson = UserInfoHelper.isSameCompanyPerson(sessionListBean.getImCode(),
                sessionListBean.getCompanyType(),
                sessionListBean.getCompanyId());
        // Hidden for a sender from the same company or with an empty short name. Otherwise the
        // short name is wrapped in brackets, so a short name of ABC shows as [ABC].
        if (isSameCompanyPerson || TextUtils.isEmpty(sessionListBean.getCompanyShortName())) {
            labelCompanyShortNameView.setVisibility(View.GONE);
        } else {
            labelCompanyShortNameView.setText(String.format(Locale.getDefault(), "[%s]", sessionListBean.getCompanyShortName()));
            labelCompanyShortNameView.setVisibility(View.VISIBLE);
        }
    }

}
