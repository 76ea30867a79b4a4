/*
 * Handles user actions on rows of a chat message list: taps on a row's failed-state button,
 * checkbox changes in multi-select mode, footer clicks and long presses. A long press builds a
 * menu from the message's type, state and user preferences, shows it in a popup, and handles a
 * tapped entry by comparing its label with localized strings. Most actions are handed to the
 * owning message list panel (resend, delete, revoke, pin, collect) or to the container's proxy
 * (reply, multi-select, footer). Emoji taps in the popup add or remove the current user's quick
 * comment and then query it again so the row can refresh. The container is taken from the panel
 * when the listener is built, so every handler works on that one panel's state.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.text.TextUtils;
import android.view.View;

import com.ixtavan.tata.common.flutter.FlutterManager;
import com.ixtavan.tata.common.flutter.todo.TodoFromJson;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.ForwardMessageUtil;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.ClipboardUtil;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.session.PointChanged;
import com.ixtavan.tata.message.session.PointManager;
import com.ixtavan.tata.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.tata.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.preference.UserPreferences;
import com.netease.nim.uikit.business.session.helper.AntiSpamHelper;
import com.netease.nim.uikit.business.session.helper.MessageDeleteExecutor;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentUtils;
import com.netease.nim.uikit.business.session.speech.SpeechHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each handler reads or changes state through the panel passed in at construction and through that
 * panel's container, so one instance serves one message list.
 */
public class MsgItemEventListener extends MsgAdapter.BaseViewHolderEventListener {
    protected final Container container;
    protected final MessageListPanelExBase messageListPanelExBase;
    /**
     * Log tag used by the Blog calls in this class.
     */
    protected static final String TAG = "MsgItemEventListener";

    /**
     * Package-private; the container is read from the panel here, so the panel's container must
     * already be assigned when the listener is created.
     */
    MsgItemEventListener(MessageListPanelExBase messageListPanelExBase) {
        this.messageListPanelExBase = messageListPanelExBase;
        this.container = messageListPanelExBase.container;
    }

    @Override
    public void onDeleteIsSendingMessage(IMMessage message) {
        super.onDeleteIsSendingMessage(message);
        // The second argument to deleteItem is always true in this class.
        messageListPanelExBase.deleteItem(message, true);
    }

    @Override
    public void onCheckStateChanged(IMMessage message, Boolean value) {
        super.onCheckStateChanged(message, value);
        // The message's own checked flag is set even outside multi-select mode; the panel's
        // selection count and the proxy change only when multi-select is on and the message type
        // supports selection.
        message.setChecked(value);
        if (messageListPanelExBase.getAdapter().getIsMoreSelectPattern() && MessageHelper.isSupportSelectMore(message)) {
            messageListPanelExBase.setSelectMessage(value);
            container.proxy.onMultiSelectCountChanged();
        }
    }

    /**
     * Looks up the stored copy of the message by its uuid with a blocking query on the calling
     * thread, and returns that copy only when it is flagged as an anti-spam hit. A null message,
     * an empty uuid, no stored record or an unflagged record all give null.
     */
    private IMMessage reloadIfAntiSpamHit(IMMessage message) {
        if (message != null && !TextUtils.isEmpty(message.getUuid())) {

            List<IMMessage> list = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(Collections.singletonList(message.getUuid()));

            if (list != null && !list.isEmpty()) {
                IMMessage msg = list.get(0);
                if (AntiSpamHelper.isAntiSpamHit(msg)) {
                    return msg;
                }
            }
        }

        return null;
    }

    @Override
    public void onFailedBtnClick(IMMessage message) {
        // 重发/重收消息，如果是多媒体消息，需要重新下载。
        if (message.getDirect() == MsgDirectionEnum.Out) {
            if (message.getStatus() == MsgStatusEnum.fail) {
                // The in-memory message is used when it is already flagged; otherwise the stored
                // copy with the same uuid is checked, so a hit recorded only in storage also stops
                // the resend.
                IMMessage localMessage = AntiSpamHelper.isAntiSpamHit(message) ? message : reloadIfAntiSpamHit(message);

                // A non-null result means an anti-spam hit: the tip is shown if there is one, and
                // the method returns without resending even when the tip is empty.
                if (localMessage != null) {
                    String tip = AntiSpamHelper.antiSpamTipOf(localMessage);
                    if (!TextUtils.isEmpty(tip)) {
                        CommonUtilKt.showTextToast(tip, false);
                    }

                    return;
                }

                // The local extension may be null. The key must map to the String "true": a
                // Boolean true value does not match, because "true".equals(Boolean.TRUE) is false,
                // and such a message gets the resend dialog.
                Map<String, Object> map = message.getLocalExtension();
                if (map != null && map.containsKey("resignation_fail_message_key") && "true".equals(map.get("resignation_fail_message_key"))) {
                } else {
                    showReResendConfirmDlg(message);
                }
            } else {
                // Outgoing messages that have not failed: a file attachment gets the download
                // prompt only when both its path and its thumbnail path are empty, and otherwise
                // nothing happens. Any other message is resent at once with no dialog.
                if (message.getAttachment() instanceof FileAttachment) {
                    FileAttachment attachment = (FileAttachment) message.getAttachment();
                    if (TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getThumbPath())) {
                        showReDownloadConfirmDlg(message);
                    }
                } else {
                    messageListPanelExBase.resendMessage(message);
                }
            }
        } else {
            // Incoming messages always get the download prompt; the prompt downloads only when the
            // attachment is a file attachment.
            showReDownloadConfirmDlg(message);
        }
    }

    @Override
    public void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
        // The proxy can switch the long-press menu off for the whole list.
        if (container.proxy.isLongClickEnabled()) {
            showLongClickAction(item, clickView);
        }
    }

    @Override
    public void onFooterClick(IMMessage message) {
        container.proxy.onItemFooterClick(message);
    }

    /**
     * Shows an OK/Cancel dialog with no title; only OK has a handler, and the cancel listener is
     * null.
     */
    private void showReDownloadConfirmDlg(final IMMessage message) {
        DialogUtils.INSTANCE.showSubmitDialog(
                container.activity,
                null,
                container.activity.getString(R.string.repeat_download_message),
                container.activity.getString(R.string.ok),
                container.activity.getString(R.string.cancel),
                view -> {
                    Tracker.onClick(view);
                    // Messages whose attachment is not a file attachment, including those with
                    // none, are not downloaded when the user confirms.
                    if (message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
                        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                    }
                },
                null
        );
    }

    /**
     * Confirm-then-resend dialog used for failed outgoing messages; the resend goes through the
     * panel only after OK is tapped.
     */
    private void showReResendConfirmDlg(final IMMessage message) {

        DialogUtils.INSTANCE.showSubmitDialog(
                container.activity,
                null,
                container.activity.getString(R.string.repeat_send_message),
                container.activity.getString(R.string.ok),
                container.activity.getString(R.string.cancel),
                view -> {
                    Tracker.onClick(view);
                    messageListPanelExBase.resendMessage(message);
                },
                null);

    }

    /**
     * 长按消息Item后弹出menu
     */
    private void showLongClickAction(IMMessage item, View clickView) {
        // No menu is shown while the list is in multi-select mode, because long presses there
        // would clash with checking rows.
        if (messageListPanelExBase.getAdapter().getIsMoreSelectPattern())
            return;
        // Read once and captured by the click handler; it may be null, so the speech actions check
        // it before use.
        SpeechHelper speechHelper = messageListPanelExBase.getAdapter().getSpeechHelper();
        Blog.d(TAG, "showLongClickAction: speechHelper= " + speechHelper);
        // The same list is passed to the popup and read by the click handler, so a position from
        // the popup indexes the entry that was shown.
        List<GridViewItem> itemList = getGridViewList(item);

        PopupWindowHelper popupWindowHelper = new PopupWindowHelper(clickView.getContext());
        popupWindowHelper.setAnchorView(clickView);

        popupWindowHelper.setIMMessage(item);
        popupWindowHelper.setModal(true);
        popupWindowHelper.setItemData(itemList);
        // Each tap is matched by comparing the entry's label with localized resource strings in
        // the order below; the first equal label wins, and a label that matches no branch only
        // hides the popup.
        popupWindowHelper.setItemClickListener((parent, view, position, id) -> {
            Tracker.onItemClick(parent, view, position, id);
            String itemName = itemList.get(position).name;
            if (itemName.equals(container.activity.getString(R.string.message_copy))) {
                MessageHelper.onCopyMessageItem(item);
            } else if (itemName.equals(container.activity.getString(R.string.message_delete))) {
                // The delete tap is reported with the message type before the confirmation dialog
                // opens, so the event is logged even if the user then cancels.
                Map<String, Object> params = new HashMap<>();
                params.put("msg_type", MessageDeleteExecutor.msgTypeOf(item));
                MessageDeleteExecutor.report("im_msg_delete_click", params);

                showDialog(item);
            } else if (itemName.equals(container.activity.getString(R.string.message_reply))) {
                container.proxy.setReplyMessage(item);
            } else if (itemName.equals(container.activity.getString(R.string.message_more_select))) {

                Map<String, Object> params = new HashMap<>();
                params.put("msg_type", MessageDeleteExecutor.msgTypeOf(item));
                MessageDeleteExecutor.report("im_msg_multi_select_click", params);

                // The long-pressed message is checked before multi-select mode starts, so it
                // begins as the first selected row.
                item.setChecked(true);
                container.proxy.setIsMoreSelect(true);
            } else if (itemName.equals(container.activity.getString(R.string.message_forwarding))) {
                ForwardMessageUtil.forwardMsg(container.activity, item, 4099);
            } else if (itemName.equals(container.activity.getString(R.string.message_withdraw))) {
                // A failed connectivity check shows a failure toast, hides the popup and returns
                // before any revoke call is made.
                if (!NetUtil.INSTANCE.isConnected()) {
                    CommonUtilKt.showToast("消息撤回失败，请重试");
                    popupWindowHelper.hide();
                    return;
                }
                messageListPanelExBase.revokeMessage(item);
            } else if (itemName.equals(container.activity.getString(R.string.message_earpiece_playback))) {
                // 听筒播放
                if (container.getVoicePlayPatternModule() != null) {
                    container.getVoicePlayPatternModule().setVoicePlayPattern(true, false);
                }
                // Toggles the stored mode: this entry is offered only when earphone mode is off,
                // so passing the negation of false turns it on.
                messageListPanelExBase.setEarPhoneMode(!UserPreferences.isEarPhoneModeEnable(), true);
            } else if (itemName.equals(container.activity.getString(R.string.message_speaker_playback))) {
                // 扬声器播放
                if (container.getVoicePlayPatternModule() != null) {
                    container.getVoicePlayPatternModule().setVoicePlayPattern(true, true);
                }
                // This entry is offered only when earphone mode is on, so the negated value true
                // becomes false and the speaker is used.
                messageListPanelExBase.setEarPhoneMode(!UserPreferences.isEarPhoneModeEnable(), true);
            } else if (itemName.equals(container.activity.getString(R.string.message_speech_to_text))) {
                if (speechHelper != null) {
                    speechHelper.speechToText(item, false);
                }
            } else if (itemName.equals(container.activity.getString(R.string.message_speech_hide_text))) {
                if (speechHelper != null) {
                    speechHelper.hideSpeechText(item);
                }
            } else if (itemName.equals(container.activity.getString(R.string.message_strong_withdraw))) {
                // Forced withdrawal asks for confirmation first; connectivity is checked when OK
                // is tapped, not when the menu entry is chosen.
                DialogUtils.INSTANCE.showSubmitDialog(
                        container.activity,
                        null,
                        container.activity.getString(R.string.common_strong_withdraw_tips),
                        container.activity.getString(R.string.message_ok),
                        container.activity.getString(R.string.message_cancel),
                        dialogView -> {
                            Tracker.onClick(dialogView);
                            if (!NetUtil.INSTANCE.isConnected()) {
                                CommonUtilKt.showToast("消息撤回失败，请重试");
                                popupWindowHelper.hide();
                                return;
                            }

                            messageListPanelExBase.forceRevokeMessage(item);
                        },
                        dialogView -> Tracker.onClick(dialogView));
            } else if (TextUtils.equals(itemName, container.activity.getString(R.string.message_add_emoticon))) {
                // Hands the message to the panel to add it to the user's stickers.
                messageListPanelExBase.addExistingEmoticon(item);
            } else if (TextUtils.equals(itemName, container.activity.getString(R.string.message_add_point))) {
                Blog.d(TAG, "message_add_point");
                String sessionId = item.getSessionId();
                long serverId = item.getServerId();
                String messageIdClient = item.getUuid();
                long messageTime = item.getTime();
                String fromAccount = item.getFromAccount();

                // The pin is keyed by session, server id and client uuid; time and sender are
                // passed along as well.
                messageListPanelExBase.setPoint(sessionId, serverId, messageIdClient, messageTime, fromAccount);
            } else if (TextUtils.equals(itemName, container.activity.getString(R.string.message_cancel_point))) {
                String sessionId = item.getSessionId();
                long serverId = item.getServerId();
                String messageIdClient = item.getUuid();
                Blog.d(TAG, "message_cancel_point");
                // Cancelling needs only the session, server id and client uuid.
                messageListPanelExBase.cancelPoint(sessionId, serverId, messageIdClient);
            } else if (TextUtils.equals(itemName, container.activity.getString(R.string.message_collection))) {
                Blog.d(TAG, "message_collection");
                messageListPanelExBase.addCollection(item);
            } else if (TextUtils.equals(itemName, container.activity.getString(R.string.message_speech_copy_text))) {
                // Uses the stored speech-to-text result of this voice message and copies it to the
                // clipboard through the application context, then shows a toast.
                String content = SpeechHelper.getSpeechToTextResult(item).getContent();
                ClipboardUtil.clipboardCopyText(NimUIKit.getContext(), content);
                ToastUtils.showToast(NimUIKit.getContext(), NimUIKit.getContext().getResources().getString(R.string.message_copy_clipboard));
            } else if (TextUtils.equals(itemName, container.activity.getString(R.string.message_speech_forward_text))) {
                String text = SpeechHelper.getSpeechToTextResult(item).getContent();
                // Builds a new text message in the same session and session type from the
                // transcript, so the text is forwarded rather than the voice message.
                IMMessage textMessage = MessageBuilder.createTextMessage(item.getSessionId(), item.getSessionType(), text);
                ForwardMessageUtil.forwardMsg(container.activity, textMessage, 4099);
            } else if (TextUtils.equals(itemName, container.activity.getString(R.string.message_create_todo))) {
                String str = MessageHelper.getMsgDigestInSession(item);
                // When the digest is the placeholder for an unknown message type, an empty string
                // is used instead, so the placeholder text is not put into the new to-do.
                if (TextUtils.equals(str, NimUIKit.getContext().getString(R.string.message_unknown_msg_type))) {
                    str = "";
                }

                TodoFromJson jsonData = TodoFromJson.fromMessage(item);
                FlutterManager.createTodoFromMessage(container.activity, str, new Gson().toJson(jsonData));
            } else if (TextUtils.equals(itemName, container.activity.getString(R.string.message_create_schedule))) {
                String imMessageContent = container.getIMMessageContent(item);
                // Content and participant list both come from the container, which builds them for
                // this session.
                FlutterManager.createSchedule(container.activity, imMessageContent, container.getParticipantsJson());
            }
            // Reached after every branch except the early offline returns, which hide the popup
            // themselves.
            popupWindowHelper.hide();
        });

        // 设置表情点击监听
        popupWindowHelper.setEmoticonClickListener(setEmoticonClickListener(item));

        // The popup is built and shown only after its data and both listeners are set.
        popupWindowHelper.showMessageEventPopupWindow(false);
    }

    /**
     * 添加或删除全员表情表态
     */
    private View.OnClickListener getAllMemberTeamEmojiListener(final IMMessage selectedItem) {
        // Reads the emoji id from the view's tag: a tag such as "3" gives 3 and updates the
        // all-member reaction; a missing tag, a value that is not a number (the parse error leaves
        // 0), or a value of 0 or less does nothing.
        return view -> {
            Tracker.onClick(view);
            if (view.getTag() == null) {
                return;
            }

            int emojiTag = 0;
            try {
                emojiTag = Integer.parseInt(String.valueOf(view.getTag()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (emojiTag <= 0) return;
            Blog.d("QUICK_COMMENT", "getAllMemberTeamEmojiListener replyType:" + emojiTag);

            QuickCommentUtils.updateAllMemberTeamQuickComment(selectedItem, emojiTag);
        };
    }

    /**
     * 设置表情点击监听
     */
    protected View.OnClickListener setEmoticonClickListener(final IMMessage selectedItem) {
        // Reads the emoji id from the view's tag as a long; a null, non-numeric or non-positive
        // tag is ignored. For a tag "5", the reaction is removed if the current user already left
        // reaction 5 on this message and added otherwise.
        return view -> {
            Tracker.onClick(view);
            if (view.getTag() == null) {
                return;
            }

            long emojiTag = 0;
            try {
                emojiTag = Long.parseLong(String.valueOf(view.getTag()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (emojiTag <= 0) return;

            boolean hasQuickComment = QuickCommentUtils.hasQuickCommentFromMe(selectedItem, emojiTag);
            boolean isAdd = !hasQuickComment;
            // The same callback serves both add and remove; it ignores the result code and always
            // queries again, so the row is refreshed after a failure too.
            RequestCallbackWrapper<Long> callback = new RequestCallbackWrapper<Long>() {
                @Override
                public void onResult(int i, Long aVoid, Throwable throwable) {
                    // 强制刷新一下表态值
                    NIMClient.getService(MsgService.class).queryQuickComment(Collections.singletonList(selectedItem)).setCallback(new RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
                        @Override
                        public void onResult(int code, List<QuickCommentOptionWrapper> result, Throwable exception) {
                            Blog.i(TAG, "queryQuickComment->code:" + code + ",message.type:" + selectedItem.getMsgType().name());
                            if (result != null && result.size() > 0) {
                                // 通知Fragment刷新状态
                                QuickCommentUtils.notifyMessageFragmentUpdate(selectedItem, result.get(0));
                            }
                        }
                    });
                }
            };

            if (isAdd) {
                // 添加表态
                NIMClient.getService(MsgService.class).addQuickComment(selectedItem, emojiTag, null, false, false,
                        null, null, null).setCallback(callback);
            } else {
                NIMClient.getService(MsgService.class).removeQuickComment(selectedItem, emojiTag, null, false, false,
                        null, null, null).setCallback(callback);
            }
        };
    }

    /**
     * In P2P sessions quick comments are off when the peer's info is missing, is a service account
     * or is a system account other than the file transfer helper; team sessions always return
     * true. The provider must return a SessionListBean here, or the cast throws
     * ClassCastException.
     */
    protected boolean isSupportQuickComment(IMMessage message) {
        // 为适配服务号统一不支持
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(message.getSessionId());
            if (userInfo == null || userInfo.isServiceNum() || SessionHelper.isSystemNumberButNotFileTransferHelper(userInfo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the entries in the order they appear: voice playback and transcript for audio, then
     * copy, reply, withdraw, and multi-select with delete.
     */
    private List<GridViewItem> getGridViewList(IMMessage item) {
        List<GridViewItem> itemList = new ArrayList<>();
        MsgTypeEnum msgType = item.getMsgType();
        if (msgType == MsgTypeEnum.audio) {
            // Offers the mode that is not active, so in earphone mode the menu shows speaker
            // playback.
            if (UserPreferences.isEarPhoneModeEnable()) {
                itemList.add(new GridViewItem(container.activity.getString(R.string.message_speaker_playback), R.drawable.message_icon_popup_speaker));
            } else {
                itemList.add(new GridViewItem(container.activity.getString(R.string.message_earpiece_playback), R.drawable.message_icon_popup_ear));
            }
            // status 4: speech text is shown
            if (SpeechHelper.getSpeechToTextResult(item).getStatus() == 4) {
                itemList.add(new GridViewItem(container.activity.getString(R.string.message_speech_hide_text), R.drawable.message_icon_popup_hide_text));
            } else {
                itemList.add(new GridViewItem(container.activity.getString(R.string.message_speech_to_text), R.drawable.message_icon_popup_to_text));
            }
        }

        if (MessageHelper.isSupportCopy(item, msgType)) {
            itemList.add(new GridViewItem(container.activity.getString(R.string.message_copy), R.drawable.message_icon_popup_window_copy_default));
        }

        if (MessageHelper.isSupportReply(item)) {
            itemList.add(new GridViewItem(container.activity.getString(R.string.message_reply), R.drawable.message_icon_popup_window_reply_default));
        }

        // Withdraw appears only when enableRevokeButton allows it, which subclasses may override.
        if (this.enableRevokeButton(item)) {
            itemList.add(new GridViewItem(container.activity.getString(R.string.message_withdraw), R.drawable.message_icon_popup_window_withdraw_default));
        }

        // Record-only panels never offer multi-select or delete.
        if (!messageListPanelExBase.recordOnly) {
            if (isSupportDelete(item)) {
                itemList.add(new GridViewItem(container.activity.getString(R.string.message_more_select), R.drawable.message_icon_popup_window_more_default));
                itemList.add(new GridViewItem(container.activity.getString(R.string.message_delete), R.drawable.message_icon_popup_window_delete_default));
            }
        }

        int currentEnv = AppConfig.currentEnv;

        return itemList;
    }

    /**
     * Images can always be added as stickers; other types depend on MessageHelper's check.
     */
    protected boolean isSupportAddtoEmoticon(IMMessage item) {
        MsgTypeEnum msgType = item.getMsgType();
        if (msgType == MsgTypeEnum.image) {
            return true;
        }
        return MessageHelper.isCollectEmoticonMessage(item);
    }

    protected void showDialog(IMMessage item) {
        // The callback can run after the panel has gone, so it returns if the panel is no longer
        // alive; otherwise it removes each deleted message's row, which may be more than one.
        MessageDeleteExecutor.confirmDeleteSingle(item, (list, isAllDeleted) -> {
            if (!messageListPanelExBase.isPanelAlive()) {
                return;
            }
            for (IMMessage deleted : list) {
                messageListPanelExBase.deleteItem(deleted, true);
            }
        });
    }

    /**
     * Only outgoing messages in success status (not read), not ignored by the revoke filter and
     * not in a record-only panel can be withdrawn.
     */
    protected boolean enableRevokeButton(IMMessage item) {
        return item.getStatus() == MsgStatusEnum.success && !NimUIKitImpl.getMsgRevokeFilter().shouldIgnore(item)
                && !messageListPanelExBase.recordOnly &&
                item.getDirect() == MsgDirectionEnum.Out;
    }

    protected boolean isSupportForcedRevoke(IMMessage item) {
        // Forced withdrawal needs success or read status, a panel that is not record-only, and a
        // team session that is not an all-members team; every other case returns false.
        if ((item.getStatus() == MsgStatusEnum.success || item.getStatus() == MsgStatusEnum.read)
                && !messageListPanelExBase.recordOnly && item.getSessionType() == SessionTypeEnum.Team
                && !MessageHelper.isAllMembersTeam(item.getSessionId())) {
            // The current account's member record decides: only owners and managers qualify, and a
            // missing record gives false.
            TeamMember member = NimUIKit.getTeamProvider().getTeamMember(item.getSessionId(), NimUIKit.getAccount());
            return member != null && (member.getType() == TeamMemberType.Owner
                    || member.getType() == TeamMemberType.Manager);
        } else {
            return false;
        }
    }

    protected boolean isSupportDelete(IMMessage item) {
        // Both the menu switch and the message type must allow delete.
        return isSupportDeleteMenu() && MessageHelper.isSupportDelete(item);
    }

    protected boolean isSupportDeleteMenu() {
        // Always false in this class, so isSupportDelete is false and the multi-select and delete
        // entries are left out unless a subclass overrides this.
        return false;
    }

    /**
     * Picture-with-text messages copy the typed body when their text is not empty; all other
     * messages, and empty ones, copy the plain message content.
     */
    protected void onCopyMessageItem(IMMessage item) {
        String content = item.getContent();
        if (MessageHelper.isPictureWithTextMessage(item)) {
            if (!((PicturesWithTextAttachment) item.getAttachment()).checkMessageTextEmpty()) {
                content = ((PicturesWithTextAttachment) item.getAttachment()).getInputTextMessageBean().getBody();
            }
        }
        /*
         * 复制粘贴
         */
        ClipboardUtil.clipboardCopyText(container.activity, content);
    }

    /**
     * True only when the team's pin map holds an entry under this client id whose own client id is
     * equal to it; a missing entry or a null value gives false. getPointMap must not return null
     * here.
     */
    private boolean isMessagePointed(String teamId, String messageClientId) {
        HashMap<String, PointChanged> pointMap = PointManager.getInstance().getPointMap(teamId);
        Blog.d(TAG, "isMessagePointed teamId:" + teamId + " messageClientId:" + messageClientId);
        if (pointMap.containsKey(messageClientId)) {
            PointChanged remove = pointMap.get(messageClientId);
            if (remove != null) {
                return messageClientId.equals(remove.getMessageIdClient());
            }
            return false;
        } else {
            return false;
        }

    }
}
