/*
 * Binds one row of a collected-message list. setViews stores the message and its content holder,
 * then re-inflates the row body, wires the more button and the content tap, and fills in the
 * sender, the source line and the message body. The sender's name and avatar are cleared first and
 * then filled by an asynchronous user-info lookup. That callback is ignored if the holder has
 * since been bound to another message. Text is drawn straight into a TextView; other types inflate
 * the content holder's own layout into a frame that is styled by holder type. The more button
 * opens a popup with cancel, plus copy and forward when the message allows them.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtavan.tata.common.data.vo.CollectionIMMessageOtherInfo;
import com.ixtavan.tata.common.utils.ForwardMessageUtil;
import com.ixtavan.tata.common.utils.ParseUtil;
import com.ixtavan.tata.common.utils.TouchDelegateUtil;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionAllTypeEnum;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.TextViewUtils;
import com.ixtavan.tata.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.tata.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFile;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkBase;
import com.netease.nim.demo.session.viewholder.MsgViewHolderMarkdown;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPicturesWithText;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.activity.WatchMultiRetweetActivity;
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
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Deprecated
public class CollectionViewHolder extends BaseViewHolder {
    private static final String TAG = "CollectionViewHolder";
    private FrameLayout mContentContainer;
    private LinearLayout contentContainerWithReplyTip;
    private RoundedImageView mAvatarHIV;
    private TextView mSessionNameTV;
    private TextView mTimeTV;
    private ImageView mDetailsIV;
    private TextView mDetailsTV;
    private TextView messageFromSession;
    private TextView robotLabel;
    //非同公司标签名称
    private TextView labelCompanyShortName;

    /**
     * Per-type holder supplied by the adapter. It renders non-text content into mContentContainer
     * and receives taps on that content.
     */
    private MsgViewHolderBase mContentViewHolder;

    private View moreView;

    private int mPosition;

    private Context context;

    private final CollectionAdapter replyWallMsgAdapter;
    /**
     * Message currently bound to this row. The user-info callback compares against it by identity
     * to drop results that arrive late.
     */
    private IMMessage message;

    public CollectionViewHolder(View itemView, CollectionAdapter replyWallMsgAdapter) {
        super(itemView);
        this.replyWallMsgAdapter = replyWallMsgAdapter;
    }

    public void setViews(IMMessage message,
                         CollectionIMMessageOtherInfo otherInfo,
                         Context context,
                         MsgViewHolderBase messageContentViewHolder,
                         int position) {
        this.message = message;
        this.context = context;
        mContentViewHolder = messageContentViewHolder;
        mPosition = position;
        // Points the content holder at this row's message, context, view and position before
        // findViews and initViews use it.
        mContentViewHolder.setMessage(message);
        mContentViewHolder.context = context;
        mContentViewHolder.view = itemView;
        mContentViewHolder.message = message;
        mContentViewHolder.position = position;
        findViews(message, otherInfo, position);
        initViews(message, otherInfo);
    }

    /**
     * 初始化
     */
    private void findViews(IMMessage message, CollectionIMMessageOtherInfo otherInfo, int position) {

        ViewGroup rlContainer = itemView.findViewById(R.id.rl_container);
        // Every bind empties rl_container and inflates a new body. The views found below are
        // therefore new objects, and their listeners have to be set again on each bind.
        rlContainer.removeAllViews();
        View inflate = LayoutInflater.from(context).inflate(R.layout.message_replywall_item_not_thread, null);
        rlContainer.addView(inflate);
        mAvatarHIV = itemView.findViewById(R.id.message_item_portrait_left);
        mSessionNameTV = itemView.findViewById(R.id.tv_session_name);
        mContentContainer = itemView.findViewById(R.id.fl_content_container);
        contentContainerWithReplyTip = itemView.findViewById(R.id.message_item_container_with_reply_tip);
        mTimeTV = itemView.findViewById(R.id.tv_time);
        mDetailsTV = itemView.findViewById(R.id.tv_details);
        mDetailsIV = itemView.findViewById(R.id.img_details);
        moreView = itemView.findViewById(R.id.more_view);
        messageFromSession = itemView.findViewById(R.id.messageFromSession);
        robotLabel = (TextView) itemView.findViewById(R.id.tv_label_robot);
        labelCompanyShortName = (TextView)itemView.findViewById(R.id.tv_label_company_short_name);

        // Widens the touch area of the small more button by 16 dp around it.
        TouchDelegateUtil.setTouchDelegate(moreView, CommonUtilKt.dp2px(16));
        moreView.setOnClickListener((View clickView) -> {
            Tracker.onClick(clickView);
            // The popup is only offered when extra info exists. Without it, the tap is just
            // logged.
            if (otherInfo != null) {
                doClick(clickView, message, otherInfo.getId(), position);
            } else {
                Blog.e(TAG, "otherInfo == null");
            }
        });
        mContentContainer.setOnClickListener((View clickView) -> {
            Tracker.onClick(clickView);
            // A content tap reaches the content holder unless the holder handles taps itself or
            // the tap follows the previous one too quickly.
            if (mContentViewHolder == null) {
                return;
            }
            if (mContentViewHolder.isInterceptClickEvent()) {
                return;
            }
            if (ClickUtilKt.isNotFastClick(clickView)) {
                mContentViewHolder.onItemClick();
            }
        });
    }

    /**
     * 初始化界面
     *
     * @param message
     * @param otherInfo
     */

    private void initViews(IMMessage message, CollectionIMMessageOtherInfo otherInfo) {
        // Resets the name, company label and avatar first, so a recycled row shows nothing stale
        // while the lookup below is pending.
        mSessionNameTV.setText("");
        labelCompanyShortName.setVisibility(View.GONE);
        mContentViewHolder.loadBuddyAvatar("", mAvatarHIV);
        mSessionNameTV.setTextColor(ContextCompat.getColor(NimUIKit.getContext(),
                R.color.color_9899A8));
        // The robot label uses a synchronous, cache-style lookup, while name and avatar wait for
        // the callback below.
        setRobotLabel(robotLabel, message.getFromAccount());
        DefaultUserInfoProvider userInfoProvider = NimUIKit.getUserInfoProvider();
        userInfoProvider.getUserInfo(message.getFromAccount(), new SimpleCallback<SessionListBean>() {
            @Override
            public void onResult(boolean success, SessionListBean sessionListBean, int code) {
                // The row may have been rebound before the result arrives. Comparing the current
                // message with the captured one discards the stale result.
                if (CollectionViewHolder.this.message != message) {
                    return;
                }
                if (sessionListBean == null) {
                    Blog.e(TAG, "sessionListBean == null");
                    return;
                }
                mSessionNameTV.setText(sessionListBean.getName());
                //非同公司好友显示公司简称
                setCompanyShortName(sessionListBean, labelCompanyShortName);

                mContentViewHolder.loadBuddyAvatar(sessionListBean.getAccount(), mAvatarHIV);
            }
        });
        if (otherInfo != null) {
            // The time shown is the collection record's update time, parsed from text to a long,
            // not the message's own send time.
            String time = TimeUtil.getTimeShowString(ParseUtil.strParseToLong(otherInfo.getUpdateTime()), false);
            mTimeTV.setText(time);

            String sessionFromText = "";
            // P2P sessions whose userBirth equals the service or system type get one wording, and
            // other P2P sessions another. Every non-P2P session uses the team wording. Each
            // wording is formatted with the session name.
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                if (TextUtils.equals(otherInfo.getUserBirth(), SessionAllTypeEnum.SERVICE.getType())
                        || TextUtils.equals(otherInfo.getUserBirth(), SessionAllTypeEnum.SYSTEM.getType())) {
                    sessionFromText = String.format(NimUIKit.getContext().getResources().getString(R.string.message_collection_from_service_system), otherInfo.getSessionName());
                } else {
                    sessionFromText = String.format(NimUIKit.getContext().getResources().getString(R.string.message_collection_from_p2p), otherInfo.getSessionName());
                }
            } else {
                sessionFromText = String.format(NimUIKit.getContext().getResources().getString(R.string.message_collection_from_team), otherInfo.getSessionName());
            }
            messageFromSession.setText(sessionFromText);
            messageFromSession.setVisibility(View.VISIBLE);
        } else {
            messageFromSession.setText("");
            messageFromSession.setVisibility(View.GONE);
        }
        MessageHelper.setOnlyShowThisPicLocalExtension(message);
        initContent(message, context);
    }

    /**
     * 初始化内容
     */
    private void initContent(IMMessage item, Context context) {
        // Text messages take the plain TextView path, and so does a row with no content holder.
        if (mContentViewHolder == null || item.getMsgType() == MsgTypeEnum.text) {
            initContentInSimple(item, context);
        } else {
            boolean specialContentReplaced = false;
            // When the multi-retweet viewer has reached its open limit (getOpenCount equals
            // OPEN_MAX_COUNT), the merged message is shown as plain text instead of a card. For
            // example, the session name abc becomes "[abc]".
            if (mContentViewHolder instanceof MsgViewHolderMultiRetweet
                    && WatchMultiRetweetActivity.getOpenCount() == WatchMultiRetweetActivity.OPEN_MAX_COUNT) {
                MultiRetweetAttachment attachment = (MultiRetweetAttachment) item.getAttachment();
                String tip = String.format("[%s]", attachment.getSessionName());
                IMMessage textMessage = MessageBuilder.createTextMessage(item.getSessionId(), item.getSessionType(), tip);
                initContentInSimple(textMessage, context);
                specialContentReplaced = true;
            }
            if (!specialContentReplaced) {
                mDetailsTV.setVisibility(View.GONE);
                mDetailsIV.setVisibility(View.GONE);
                mContentContainer.setVisibility(View.VISIBLE);
                // The holder's layout is inflated into the emptied frame first, and only then is
                // the holder initialised, inflated and bound. Any exception is printed, which
                // leaves the row without content instead of crashing the list.
                try {
                    int layoutResId = mContentViewHolder.getContentResId();
                    mContentContainer.removeAllViews();
                    LayoutInflater.from(context).inflate(layoutResId, mContentContainer, true);
                    mContentViewHolder.initParameter(itemView, context, item, getLayoutPosition());
                    mContentViewHolder.inflateContentView();
                    mContentViewHolder.bindContentView();

                    // Background and right margin are chosen by holder type. The cast to
                    // RelativeLayout.LayoutParams expects the frame's parent to be a
                    // RelativeLayout; otherwise the cast fails and is caught above.
                    if (mContentViewHolder instanceof MsgViewHolderFile) {
                        mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                    } else if (mContentViewHolder instanceof MsgViewHolderPicturesWithText) {
                        // Picture-with-text messages move the bubble background onto the outer
                        // container and clear it on the frame.
                        mContentContainer.setBackgroundResource(0);
                        contentContainerWithReplyTip.setBackgroundResource(NimUIKitImpl.getOptions().getTextWithPicMsgLeftBg());
                    } else if (mContentViewHolder instanceof MsgViewHolderMultiRetweet) {
                        mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().getMsgLeftCommonBg());
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                        // Card-like content keeps a 40 dp gap on its right side.
                        layoutParams.rightMargin = CommonUtilKt.dp2px(40);
                        mContentContainer.setLayoutParams(layoutParams);
                    } else if (mContentViewHolder instanceof MsgViewHolderLinkBase
                            || mContentViewHolder instanceof MsgViewHolderRtcMeetingRecord
                            || mContentViewHolder instanceof MsgViewHolderSchedule
                            || mContentViewHolder instanceof MsgViewHolderMoments) {
                        mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                        layoutParams.rightMargin = CommonUtilKt.dp2px(40);
                        mContentContainer.setLayoutParams(layoutParams);
                    } else if (mContentViewHolder instanceof MsgViewHolderAudio) {
                        // Audio content hides its unread dot in this list.
                        View unreadIndicator = mContentContainer.findViewById(R.id.message_item_audio_unread_indicator);
                        unreadIndicator.setVisibility(View.GONE);
                    } else {
                        if (mContentViewHolder instanceof MsgViewHolderMarkdown) {
                            mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().getMsgLeftCommonBg());
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                            layoutParams.rightMargin = CommonUtilKt.dp2px(40);
                            mContentContainer.setLayoutParams(layoutParams);
                        } else if (mContentViewHolder instanceof MsgViewHolderLongText) {
                            mContentContainer.setBackgroundResource(((MsgViewHolderLongText) mContentViewHolder).getDefaultBg());
                        } else {
                            // Any other holder type gets no background on the frame.
                            mContentContainer.setBackgroundResource(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initContentInSimple(
            IMMessage item,
            Context context) {
        // Empties and hides the content frame and clears auto-link, so content from a previous
        // rich or text bind does not carry over.
        mContentContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);
        mDetailsTV.setAutoLinkMask(0);
        MsgTypeEnum msgType = item.getMsgType();
        if (MsgTypeEnum.text.equals(msgType)) {
            final String content = item.getContent();
            mDetailsTV.setVisibility(View.VISIBLE);
            mDetailsIV.setVisibility(View.GONE);
            // Emails and phone numbers become links. The @-mention colouring and link handling
            // read this.message, the bound message, rather than item. For the multi-retweet
            // substitute text, these are two different objects.
            mDetailsTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            MoonUtil.identifyFaceExpression(context,
                mDetailsTV,
                    MessageHelper.getContentWithAitColor(content, this.message),
                0);
            TextViewUtils.setLinkClick(mDetailsTV, TextViewUtils.isSystemNumberText(this.message));
        }
    }

    /**
     * 弹出popView
     *
     * @param clickView    点击的view
     * @param imMessage    点击的消息
     * @param replyWallId
     * @param position
     */
    private void doClick(View clickView, IMMessage imMessage, String replyWallId, int position) {
        // The option list is built once and also used to map the tapped grid position back to its
        // option name.
        List<GridViewItem> itemDataList = getGridViewList(imMessage);
        PopupWindowHelper popupWindowHelper = new PopupWindowHelper(clickView.getContext());
        popupWindowHelper.setAnchorView(clickView);
        popupWindowHelper.setIMMessage(imMessage);
        popupWindowHelper.setModal(true);
        popupWindowHelper.setItemData(itemDataList);
        //不显示小三角
        popupWindowHelper.setShowArrow(false);
        popupWindowHelper.setItemClickListener((AdapterView<?> parent, View view, int pos, long id) -> {
            Tracker.onItemClick(parent, view, pos, id);
            String name = itemDataList.get(pos).name;
            // Choices are matched by their displayed string, so the names must match those built
            // in getGridViewList.
            if (NimUIKit.getContext().getString(R.string.message_collection_cancel).equals(name)) {
            } else if (NimUIKit.getContext().getString(R.string.message_forwarding).equals(name)) {
                // Forwarding needs an Activity, so the anchor view's context is cast to one.
                ForwardMessageUtil.forwardMsg((Activity) clickView.getContext(), imMessage, -1, 2);
            } else if (NimUIKit.getContext().getString(R.string.message_copy).equals(name)) {
                MessageHelper.onCopyMessageItem(imMessage);
            }
            // The popup closes after any choice, including choices that do nothing.
            popupWindowHelper.hide();
        });
        popupWindowHelper.showMessageEventPopupWindow(false);
    }

    private List<GridViewItem> getGridViewList(IMMessage imMessage) {
        List<GridViewItem> gridViewItemList = new ArrayList<>();
        // Cancel is always the first option. Copy and forward are added only when MessageHelper
        // allows them for this message and type.
        gridViewItemList.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_collection_cancel), R.drawable.message_icon_popup_window_cancel_default));
        Blog.d("getGridViewList", "selectedItem:" + imMessage.getMsgType());
        if (MessageHelper.isSupportCopy(imMessage, imMessage.getMsgType())) {
            gridViewItemList.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_copy), R.drawable.message_icon_popup_window_copy_default));
        }

        if (MessageHelper.isSupportForward(imMessage, imMessage.getMsgType())) {
            gridViewItemList.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_forwarding), R.drawable.message_icon_popup_window_forwarding_default));
        }
        return gridViewItemList;
    }

    private void setRobotLabel(TextView robotLabel, String account) {
        // The cached user entry is cast to SessionListBean. A missing entry or a non-robot user
        // hides the label.
        SessionListBean chatSessionEntity = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (chatSessionEntity != null && chatSessionEntity.isRobot()) {
            robotLabel.setVisibility(View.VISIBLE);
        } else {
            robotLabel.setVisibility(View.GONE);
        }
    }
    /**
     * 设置非同公司标签名称
     */
    private void setCompanyShortName(SessionListBean sessionListBean, TextView labelCompanyShortName) {
        // The label appears only for someone from another company who has a non-empty short name.
        // For example, the short name abc is shown as "[abc]".
        boolean isSameCompanyPerson = UserInfoHelper.isSameCompanyPerson(sessionListBean.getImCode(), sessionListBean.getCompanyType(), sessionListBean.getCompanyId());
        if (!isSameCompanyPerson && !TextUtils.isEmpty(sessionListBean.getCompanyShortName())) {
            String companyShortName = String.format(Locale.getDefault(), "[%s]", sessionListBean.getCompanyShortName());
            labelCompanyShortName.setText(companyShortName);
            labelCompanyShortName.setVisibility(View.VISIBLE);
        } else {
            labelCompanyShortName.setVisibility(View.GONE);
        }
    }
}
