/*
 * Binds one row of a list of marked team messages: the creator's name and avatar, the original
 * sender, the date, a robot label, the message content, and a "more" menu. setViews is the entry
 * point; it stores the content holder and the PointChanged for this bind, finds the child views,
 * then renders. Content is shown either as plain text in the details view or by inflating the
 * content holder's layout into a container and restyling it per holder type. Name lookups finish
 * asynchronously and check mPointChanged, so results for an earlier binding of a reused row are
 * dropped. Cancelling from the menu calls the point API through RxJava, then updates
 * PointManager's map and the adapter, posting ShowEmptyViewEvent when no rows remain.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.event.ShowEmptyViewEvent;
import com.ixtavan.tata.common.http.HttpResponse;
import com.ixtavan.tata.common.utils.ForwardMessageUtil;
import com.ixtavan.tata.common.utils.ParseUtil;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.repo.PointApiRepository;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.session.PointChanged;
import com.ixtavan.tata.message.session.PointManager;
import com.ixtavan.tata.message.utils.TextViewUtils;
import com.ixtavan.tata.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.tata.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderFile;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkBase;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkWithText;
import com.netease.nim.demo.session.viewholder.MsgViewHolderMarkdown;
import com.netease.nim.demo.session.viewholder.MsgViewHolderPicturesWithText;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity;
import com.netease.nim.uikit.business.session.activity.WatchMultiRetweetActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.CollectionHelper;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderAudio;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderLongText;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMoments;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderMultiRetweet;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderRtcMeetingRecord;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderSchedule;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ClickUtilKt;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Row holder reused across bindings; child views are looked up again and every listener is
 * replaced on each setViews call, so nothing from a previous bind is relied on except the saved
 * default layout params.
 */
class PointViewHolder extends BaseViewHolder {

    private static final String TAG = "PointViewHolder";

    /**
     * Owning adapter; a successful cancel removes the row at the bound position from it and from
     * its parallel PointChanged list.
     */
    private final PointAdapter pointAdapter;

    private TextView imFrom;

    private RoundedImageView mAvatarIcon;

    private TextView mSessionNameTV;

    private TextView mDetailsTV;

    private TextView mTimeTV;

    private TextView mDateTV;

    private FrameLayout mContentContainer;

    /**
     * Set on every bind and may be null; null, or a text holder, selects plain-text rendering in
     * the details view instead of the inflated container.
     */
    private MsgViewHolderBase mContentViewHolder;

    private ImageView pointMore;

    /**
     * Holds the subscription of the most recent cancel request; each cancel replaces it.
     */
    private Disposable pointCancelDisposable;

    private TextView mRobotLabel;

    /**
     * The point bound most recently; the user-info callbacks compare their captured point with it
     * and return early when the row has since been rebound.
     */
    private PointChanged mPointChanged;

    /**
     * False until the first inflated-content bind copies the container's width, height and right
     * margin; later binds restore those values before the type-specific branches change them. For
     * example, a row that showed a Markdown message gets a 56dp right margin, and when it is
     * reused for a file message the saved margin is put back first.
     */
    private boolean mContentParamsSaved;

    private int mDefaultContentWidth;

    private int mDefaultContentHeight;

    private int mDefaultContentRightMargin;

    PointViewHolder(View itemView, PointAdapter pointAdapter) {
        super(itemView);
        this.pointAdapter = pointAdapter;
    }

    /**
     * The holder and point are stored before findViews and initViews because the click listener
     * and the async callbacks read these fields; position and team are captured for the menu
     * actions.
     */
    void setViews(IMMessage message, PointChanged pointChanged, Activity activity, MsgViewHolderBase mContentViewHolder, int position, String team) {
        this.mContentViewHolder = mContentViewHolder;
        this.mPointChanged = pointChanged;
        findViews();
        initViews(message, pointChanged, activity, position, team);
    }

    /**
     * Resolves the row's child views from itemView; the two lookups without casts rely on
     * findViewById's generic return type.
     */
    private void findViews() {
        mAvatarIcon = (RoundedImageView) itemView.findViewById(R.id.pointCreateIcon);
        mSessionNameTV = (TextView) itemView.findViewById(R.id.pointCreateName);
        mDetailsTV = (TextView) itemView.findViewById(R.id.pointTextDetail);
        imFrom = (TextView) itemView.findViewById(R.id.pointImFrom);
        mTimeTV = (TextView) itemView.findViewById(R.id.pointTime);
        mDateTV = (TextView) itemView.findViewById(R.id.pointDate);
        mContentContainer = itemView.findViewById(R.id.fl_content_container);
        pointMore = (ImageView) itemView.findViewById(R.id.pointMore);
        mRobotLabel = itemView.findViewById(R.id.tv_label_robot);
    }

    /**
     * Starts both name lookups and the robot check, sets the date, prepares and renders the
     * content, sends the team receipt, then wires the two click listeners.
     */
    private void initViews(IMMessage msg, PointChanged pointChanged, Activity activity, int position, String team) {
        setSessionSendName(imFrom, pointChanged);
        setSessionPointName(mContentViewHolder, mSessionNameTV, pointChanged, mAvatarIcon);
        setRobotLabel(mRobotLabel, pointChanged.getMessageFrom());
        long time = pointChanged.getUpdateTime();
        // The date comes from the point's update time, not the message time.
        mDateTV.setText(TimeUtil.getRedPacketRecordTime(time));
        // Applied before initContent so the content holder binds the message with this local
        // extension already set.
        MessageHelper.setOnlyShowThisPicLocalExtension(msg);
        initContent(msg, activity);
        sendTeamAck(msg);
        // Taps on the inflated content are forwarded to the content holder, except when there is
        // no holder or the holder handles its own clicks; isNotFastClick drops rapid repeat taps.
        mContentContainer.setOnClickListener((view) -> {
            if (mContentViewHolder == null) {
                return;
            }

            if (mContentViewHolder.isInterceptClickEvent()) {
                // 拦截点击 需要根据内部判断再调用onItemClick
                return;
            }
            if (ClickUtilKt.isNotFastClick(view)) {
                mContentViewHolder.onItemClick();
            }
        });

        // The listener captures this bind's message, position and team, so a rebind installs a new
        // one with fresh values.
        pointMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(pointMore, msg, position, team);
            }
        });
    }

    /**
     * A team read receipt is sent only when the message needs a normal team ack and was received
     * rather than sent by this user.
     */
    private void sendTeamAck(IMMessage message) {
        if (MessageHelper.isNeedSendTeamAckNormal(message) && MessageHelper.isReceivedMessage(message)) {
            NIMSDK.getTeamService().sendTeamMessageReceipt(message);
        }
    }

    /**
     * The text is cleared first so a reused row does not show the previous sender while the lookup
     * is pending; on success the sender's name fills the "from" format string.
     */
    private void setSessionSendName(TextView imFrom, PointChanged pointChanged) {
        imFrom.setText("");
        DefaultUserInfoProvider userInfoProvider = NimUIKit.getUserInfoProvider();
        userInfoProvider.getUserInfo(pointChanged.getMessageFrom(), new SimpleCallback<SessionListBean>() {
            @Override
            public void onResult(boolean success, SessionListBean result, int code) {
                // The row may have been bound to another point since this lookup started.
                if (mPointChanged != pointChanged) {
                    return;
                }
                // A null result is logged and the label stays empty.
                if (result == null) {
                    Blog.e(TAG, "setSessionSendName null pointChanged:" + pointChanged);
                    return;
                }

                imFrom.setText(String.format(NimUIKit.getContext().getResources().getString(R.string.message_team_point_from), result.getName()));
            }
        });
    }

    /**
     * Shows the point creator: the avatar is reset with an empty account and the name cleared
     * before the async lookup fills both.
     */
    private void setSessionPointName(MsgViewHolderBase msgViewHolderBase, TextView sessionName, PointChanged pointChanged, RoundedImageView avatarIcon) {
        sessionName.setText("");
        if (msgViewHolderBase != null) {
            msgViewHolderBase.loadBuddyAvatar("", avatarIcon);
        }
        DefaultUserInfoProvider userInfoProvider = NimUIKit.getUserInfoProvider();
        userInfoProvider.getUserInfo(pointChanged.getCreateImCode(), new SimpleCallback<SessionListBean>() {
            @Override
            public void onResult(boolean success, SessionListBean result, int code) {
                if (mPointChanged != pointChanged) {
                    return;
                }
                if (result == null) {
                    Blog.e(TAG, "setSessionPointName null pointChanged:" + pointChanged);
                    return;
                }

                if (msgViewHolderBase != null) {
                    msgViewHolderBase.loadBuddyAvatar(result.getAccount(), avatarIcon);
                }

                // Someone from the same company gets the plain name format; anyone else gets a
                // format that also includes the company short name, with its bracketed part
                // coloured.
                if (UserInfoHelper.isSameCompanyPerson(pointChanged.getCreateImCode(), result.getCompanyType(),
                        result.getCompanyId())) {
                    sessionName.setText(String.format(NimUIKit.getContext().getResources().getString(R.string.message_team_point_name),
                            result.getName()));
                } else {
                    SpannableString ss = new SpannableString(String.format(NimUIKit.getContext().getResources().getString(R.string.message_team_point_list_name), result.getName(), result.getCompanyShortName()));
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#1E90FC"));
                    final int length = ss.length();
                    // For example, if the formatted text is "Li [Co]", highlightStart is 3 and
                    // highlightEnd is 6 + 1 = 7, equal to the length, so "[Co]" is coloured.
                    int highlightStart = ss.toString().indexOf("[");
                    int highlightEnd = ss.toString().indexOf("]") + 1;
                    // The span is applied only when a '[' exists and the first ']' follows it.
                    // Otherwise the text is shown uncoloured.
                    if (highlightStart >= 0 && highlightEnd > highlightStart && highlightEnd <= length) {
                        ss.setSpan(span, highlightStart, highlightEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    sessionName.setText(ss);
                }
            }
        });
    }

    /**
     * Picks the rendering path: a null or text holder uses the simple path; a multi-retweet holder
     * falls back to text when WatchMultiRetweetActivity's open count has reached its maximum;
     * every other holder inflates its own layout into the container.
     */
    private void initContent(IMMessage message, Activity activity) {
        if (mContentViewHolder == null || mContentViewHolder instanceof MsgViewHolderText) {
            initContentInSimple(message, activity);
            return;
        }

        if (mContentViewHolder instanceof MsgViewHolderMultiRetweet
                && WatchMultiRetweetActivity.getOpenCount() == WatchMultiRetweetActivity.OPEN_MAX_COUNT) {
            MultiRetweetAttachment attachment = (MultiRetweetAttachment) message.getAttachment();
            // The fallback shows the retweet's session name in square brackets, wrapped in a
            // locally built text message that is only used for display here.
            String newContent = String.format("[%s]", attachment.getSessionName());

            IMMessage textMessage = MessageBuilder.createTextMessage(
                    message.getSessionId(),
                    message.getSessionType(),
                    newContent);

            initContentInSimple(textMessage, activity);
            return;
        }

        // Inflated content replaces the details text, so the two views' visibility is swapped.
        mDetailsTV.setVisibility(View.GONE);
        mContentContainer.setVisibility(View.VISIBLE);
        // Any exception from the casts, inflation or holder binding is printed and swallowed,
        // leaving the container as far as it got.
        try {
            // The cast requires the container's parent to be a RelativeLayout; otherwise the catch
            // below handles the ClassCastException.
            RelativeLayout.LayoutParams defaultParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
            if (!mContentParamsSaved) {
                mDefaultContentWidth = defaultParams.width;
                mDefaultContentHeight = defaultParams.height;
                mDefaultContentRightMargin = defaultParams.rightMargin;
                mContentParamsSaved = true;
            } else {
                defaultParams.width = mDefaultContentWidth;
                defaultParams.height = mDefaultContentHeight;
                defaultParams.rightMargin = mDefaultContentRightMargin;
                mContentContainer.setLayoutParams(defaultParams);
            }
            int resId = mContentViewHolder.getContentResId();
            // Old content is removed before inflating, since the layout is attached to the
            // container on each bind.
            mContentContainer.removeAllViews();
            LayoutInflater.from(activity).inflate(resId, mContentContainer, true);
            // Order matters: the holder receives the item view, activity, message and position
            // before it finds its views in the inflated layout and binds data to them.
            mContentViewHolder.initParameter(itemView, activity, message, getLayoutPosition());
            mContentViewHolder.inflateContentView();
            mContentViewHolder.bindContentView();

            // Type-specific styling follows; the checks run in order, so the first matching
            // instanceof wins, e.g. a holder that is also a MsgViewHolderLinkBase but matched
            // MsgViewHolderLinkWithText first uses only its own background logic.
            if (mContentViewHolder instanceof MsgViewHolderFile) {
                mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
            } else if (mContentViewHolder instanceof MsgViewHolderPicturesWithText) {
                mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                // Fixed 244dp width converted to pixels, with height wrapping the content; the
                // saved defaults restore the original size on the next bind.
                layoutParams.width = CommonUtilKt.dp2px(244f);
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mContentContainer.setLayoutParams(layoutParams);
                mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().getTextWithPicMsgLeftBg());
            } else if (mContentViewHolder instanceof MsgViewHolderMultiRetweet) {
                mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                layoutParams.width = CommonUtilKt.dp2px(244f);
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mContentContainer.setLayoutParams(layoutParams);
                // Received messages get the common left bubble, sent ones the orange left bubble.
                if (MessageHelper.isReceivedMessage(message)) {
                    mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().getMsgLeftCommonBg());
                } else {
                    mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftOrangeBackground);
                }
            } else if (mContentViewHolder instanceof MsgViewHolderLinkWithText) {
                ((MsgViewHolderLinkWithText) mContentViewHolder).setBackgroundNotInSession(mContentContainer);
            } else if (mContentViewHolder instanceof MsgViewHolderLinkBase
                    || mContentViewHolder instanceof MsgViewHolderRtcMeetingRecord
                    || mContentViewHolder instanceof MsgViewHolderSchedule
                    || mContentViewHolder instanceof MsgViewHolderMoments) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                layoutParams.width = CommonUtilKt.dp2px(244f);
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mContentContainer.setLayoutParams(layoutParams);
                mContentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
            } else if (mContentViewHolder instanceof MsgViewHolderAudio) {
                // The unread marker inside the audio layout is hidden; it is optional, so a null
                // lookup is skipped.
                View readPoint = mContentContainer.findViewById(R.id.message_item_audio_unread_layout);
                if (readPoint != null) {
                    readPoint.setVisibility(View.GONE);
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mContentContainer.setLayoutParams(layoutParams);

                // The bubble background goes on the inner audio container rather than the outer
                // frame; if that view is missing, the resulting NullPointerException ends up in
                // the catch.
                View container = mContentContainer.findViewById(R.id.message_item_audio_container);
                if (MessageHelper.isReceivedMessage(message)) {
                    container.setBackgroundResource(NimUIKitImpl.getOptions().getMsgLeftCommonBg());
                } else {
                    container.setBackgroundResource(NimUIKitImpl.getOptions().messageLeftOrangeBackground);
                }
            } else if (mContentViewHolder instanceof MsgViewHolderMarkdown) {
                mContentContainer.setBackgroundResource(NimUIKitImpl.getOptions().getMsgLeftCommonBg());
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentContainer.getLayoutParams();
                // Only the right margin changes here; width and height keep the restored defaults.
                layoutParams.rightMargin = CommonUtilKt.dp2px(56f);
                mContentContainer.setLayoutParams(layoutParams);
            } else if (mContentViewHolder instanceof MsgViewHolderLongText) {
                mContentContainer.setBackgroundResource(((MsgViewHolderLongText) mContentViewHolder).getDefaultBg());
            } else {
                // Resource id 0 clears any background left from a previous bind.
                mContentContainer.setBackgroundResource(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides and empties the container, then shows text: text messages render their content, and
     * any other type shows the helper's session digest string.
     */
    private void initContentInSimple(IMMessage message, Activity activity) {
        mContentContainer.removeAllViews();
        mContentContainer.setVisibility(View.GONE);
        MsgTypeEnum msgType = message.getMsgType();
        if (MsgTypeEnum.text.equals(msgType)) {
            mDetailsTV.setVisibility(View.VISIBLE);

            // Revoked entries are shown as grey plain text; the mask is reset to 0 because an
            // earlier bind of this reused view may have enabled auto-linking.
            if (MessageHelper.isRevokeMessageForPointList(message)) {
                mDetailsTV.setAutoLinkMask(0);
                mDetailsTV.setText(message.getContent());
                mDetailsTV.setTextColor(activity.getResources().getColor(R.color.color_9899A8));
            } else {
                mDetailsTV.setTextColor(activity.getResources().getColor(R.color.color_202237));
                // Normal text gets email and phone auto-links, emoji parsing of the content with
                // at-mentions coloured, and link click handling chosen by whether the message is
                // system-number text.
                mDetailsTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
                MoonUtil.identifyFaceExpression(DemoCache.getContext(), mDetailsTV,
                        MessageHelper.getContentWithAitColor(message.getContent(), message), 0);
                TextViewUtils.setLinkClick(mDetailsTV, TextViewUtils.isSystemNumberText(message));
            }
        } else {
            mDetailsTV.setVisibility(View.VISIBLE);
            mDetailsTV.setTextColor(activity.getResources().getColor(R.color.color_202237));
            mDetailsTV.setText(MessageHelper.getMsgDigestInSession(message));
        }
    }

    /**
     * Opens the action menu for the row; a tapped item is dispatched by comparing its label with
     * the string resources, so labels must match those built in getGridViewList.
     */
    private void doClick(View view, IMMessage selectedItem, int position, String teamId) {
        List<GridViewItem> mWarningRuleAdapter = getGridViewList(selectedItem);
        PopupWindowHelper popupWindowHelper = new PopupWindowHelper(view.getContext());
        popupWindowHelper.setAnchorView(view);
        popupWindowHelper.setIMMessage(selectedItem);
        popupWindowHelper.setModal(true);
        popupWindowHelper.setItemData(mWarningRuleAdapter);
        popupWindowHelper.setShowArrow(false);
        popupWindowHelper.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int i, long id) {
                String showName = mWarningRuleAdapter.get(i).name;
                if (String.valueOf(NimUIKit.getContext().getString(R.string.message_cancel_point)).equals(showName)) {
                    // Revoked entries take the team id, server id and client id from the message's
                    // local extension instead of the row's team and message ids.
                    if (MessageHelper.isRevokeMessageForPointList(selectedItem)) {
                        if (selectedItem.getLocalExtension() != null) {
                            Map<String, Object> localExtension = selectedItem.getLocalExtension();
                            long messageIdServer = 0l;
                            String messageIdClient = "";
                            String teamId = "";
                            // A failed cast leaves the defaults, which then fail the check below
                            // and stop the cancel.
                            try {
                                teamId = (String) localExtension.get("message_team_id");

                                String idServerStr = (String) localExtension.get("message_server_id");
                                // The server id is stored as a string; 0 afterwards is treated as
                                // missing.
                                messageIdServer = ParseUtil.strParseToLong(idServerStr);

                                messageIdClient = (String) localExtension.get("message_client_id");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (TextUtils.isEmpty(teamId) || TextUtils.isEmpty(messageIdClient) || messageIdServer == 0l) {
                                Blog.e(TAG + " cancelPoint params are not right!");
                                return;
                            }

                            cancelPoint(teamId, messageIdServer, messageIdClient, position);
                        }
                    } else {
                        // Normal entries use the row's team id, the message's server id and its
                        // uuid as the client id.
                        cancelPoint(teamId, selectedItem.getServerId(), selectedItem.getUuid(), position);
                    }
                } else if (String.valueOf(NimUIKit.getContext().getString(R.string.message_forwarding)).equals(showName)) {
                    // Forwarding and view-context both require the anchor's context to be an
                    // Activity.
                    ForwardMessageUtil.forwardMsg((Activity) view.getContext(), selectedItem);
                } else if (String.valueOf(NimUIKit.getContext().getString(R.string.message_view_context)).equals(showName)) {
                    SearchSessionResultActivity.start((Activity) view.getContext(),
                            selectedItem.getSessionId(),
                            selectedItem.getSessionType().getValue(),
                            selectedItem.getUuid(),
                            selectedItem.getTime());
                } else if (String.valueOf(NimUIKit.getContext().getString(R.string.message_collection)).equals(showName)) {
                    CollectionHelper.INSTANCE.addCollection(selectedItem);
                }
                // The popup is hidden after any item, including one that matches no action.
                popupWindowHelper.hide();
            }
        });
        popupWindowHelper.showMessageEventPopupWindow(false);
    }

    /**
     * Builds the menu in a fixed order: cancel and collection always; forwarding only for a
     * message that is not revoked and supports forwarding; view-context only when it is not
     * revoked. For example, a revoked entry shows just cancel and collection.
     */
    private List<GridViewItem> getGridViewList(IMMessage selectedItem) {
        List<GridViewItem> data = new ArrayList<>();
        data.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_cancel_point),
                R.drawable.message_icon_popup_window_cancel_point));

        Blog.d("DDD", "selectedItem:" + selectedItem.getMsgType());
        if (!MessageHelper.isRevokeMessageForPointList(selectedItem) && MessageHelper.isSupportForward(selectedItem, selectedItem.getMsgType())) {
            data.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_forwarding),
                    R.drawable.message_icon_popup_window_forwarding_default));
        }

        data.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_collection),
                R.drawable.message_icon_popup_window_collection));

        if (!MessageHelper.isRevokeMessageForPointList(selectedItem)) {
            data.add(new GridViewItem(NimUIKit.getContext().getString(R.string.message_view_context),
                    R.drawable.message_icon_popup_window_view_context));
        }
        return data;
    }

    /**
     * Rejects an empty team id, a zero server id or an empty client id before any request is made.
     */
    private void cancelPoint(String teamId, long serverId, String clientId, int position) {
        if (TextUtils.isEmpty(teamId) || serverId == 0l || TextUtils.isEmpty(clientId)) {
            Blog.e(TAG, "setPoint method params are not right! teamId:" + teamId + " messageIdServer:" + serverId + " messageIdClient:" + clientId);
            return;
        }

        // Without a connection only a toast is shown; otherwise the request runs on the io
        // scheduler and its result is delivered on the main thread.
        if (NetUtil.INSTANCE.isConnected()) {
            pointCancelDisposable = PointApiRepository.Companion.getInstance().cancelPoint(teamId, serverId, clientId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<HttpResponse<Object>>() {
                        @Override
                        public void accept(HttpResponse<Object> response) throws Exception {
                            // Runs for each emitted response; the response code and message are
                            // only logged. The client id is removed from the team's point map,
                            // which is then written back to PointManager.
                            HashMap<String, PointChanged> pointMsgMap = PointManager.getInstance().getPointMap(teamId);
                            pointMsgMap.remove(clientId);
                            PointManager.getInstance().setPointMap(teamId, pointMsgMap);

                            // The row is removed from both adapter lists by the position captured
                            // at bind time, followed by a full refresh.
                            pointAdapter.remove(position);
                            pointAdapter.removePointChangedList(position);
                            pointAdapter.notifyDataSetChanged();

                            // When the last row is gone, an event is posted so the list screen can
                            // show its empty state.
                            if (pointAdapter.getItemCount() == 0) {
                                EventBus.getDefault().post(new ShowEmptyViewEvent());
                            }

                            Blog.d(TAG, "cancelPoint code:" + response.getCode() + " msg:" + response.getMsg() + " pointAdapter.getItemCount():" + pointAdapter.getItemCount());
                        }
                    }, throwable -> Blog.e(TAG, "cancelPoint error:" + throwable));
        } else {
            Blog.e(TAG, "showToast(R.string.common_connect_fail)");
            ToastUtils.showToast(R.string.common_connect_fail);
        }
    }


    /**
     * Synchronous lookup: the label shows only when a bean is returned and marks a robot; a null
     * bean hides it.
     */
    private void setRobotLabel(TextView vRobotLabel, String imCode) {
        SessionListBean sessionListBean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(imCode);
        if (sessionListBean != null && sessionListBean.isRobot()) {
            vRobotLabel.setVisibility(View.VISIBLE);
        } else {
            vRobotLabel.setVisibility(View.GONE);
        }
    }
}
