/*
 * Builds the row of quick-comment chips under a chat message in a FlexboxLayout, and toggles a
 * reaction when a chip or the trailing face button is tapped. setquickComment reads the message's
 * local extension in one of two formats: emoji counters for all-member team reactions, or per-user
 * options whose display names are grouped by reply type. Each chip is inflated with a left or
 * right layout, depending on whether the message counts as received, and a face button that opens
 * an emoticon popup is appended last. Personal toggles go through the NIM message service and then
 * re-query the server, while all-member toggles go to QuickCommentUtils.
 */
package com.netease.nim.uikit.business.session.quickcomment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.common.user.AuthManager;
import com.ixtavan.tata.common.user.RemarkPersonBean;
import com.ixtavan.tata.common.utils.ParseUtil;
import com.ixtavan.tata.common.utils.TouchDelegateUtil;
import com.ixtavan.tata.library.manager.skin.SkinManager;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.widget.EmojiReplayCommentTextView;
import com.ixtavan.tata.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.bytedance.applog.tracker.Tracker;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.internal.LinkedTreeMap;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.ReplyWallMsgAdapter;
import com.netease.nim.uikit.business.session.quickcomment.data.AllMemberEmoji;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QuickCommentHelper {

    private static final String TAG = "ViewHolderHelper";

    /**
     * Decides the chip side and background through isReceivedMessage, and gives access to the
     * adapter.
     */
    private final MsgViewHolderBase msgViewHolderBase;

    /**
     * One params instance is shared by every chip and by the face button, so they all get 3dp left
     * and right margins and a 6dp bottom margin.
     */
    private final FlexboxLayout.LayoutParams layoutParams;

    public QuickCommentHelper(MsgViewHolderBase msgViewHolderBase) {
        layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(ScreenUtil.dip2px(3), 0, ScreenUtil.dip2px(3), ScreenUtil.dip2px(6));
        this.msgViewHolderBase = msgViewHolderBase;
    }

    /**
     * Only adds children to nsv and never removes the ones already there. If any early return
     * fires, neither the face button nor the visibility change happens, so the row keeps its
     * earlier state. The isAllMember flag picks how the one extension value is parsed, so it must
     * match the format that was stored.
     */
    public void setquickComment(Context context, final IMMessage message, FlexboxLayout nsv, boolean isAllMember) {
        if (isAllMember) {
            ArrayList<AllMemberEmoji> allMembers = QuickCommentUtils.getLocalAllMemberQuickComment(message);
            if (allMembers == null || allMembers.isEmpty()) return;
            // Entries with a non-positive id or count are dropped here, so a non-empty list can
            // still produce no chips.
            Map<Long, AllMemberEmoji> allMemberEmojiMap = allMemberQuickCommentGroupByReplyId(allMembers);
            if (allMemberEmojiMap.isEmpty()) return;
            for (Map.Entry<Long, AllMemberEmoji> entry : allMemberEmojiMap.entrySet()) {
                final long replyType = entry.getKey();
                AllMemberEmoji allMemberEmoji = entry.getValue();
                int item_left_right = isReceivedMessage() ? R.layout.message_item_emoji_replay_base_item_left : R.layout.message_item_emoji_replay_base_item_right;
                View itemView = LayoutInflater.from(context).inflate(item_left_right, null);
                nsv.addView(itemView, layoutParams);
                EmojiReplayCommentTextView text_view = itemView.findViewById(R.id.reply_item_name_lists);
                final List<String> nameLists = new ArrayList<>(1);
                // In all-member mode a chip shows one text, the formatted count, in place of a
                // list of names.
                nameLists.add(transferCount(allMemberEmoji.getCount()));
                text_view.setText(nameLists, replyType);
                text_view.serIconClickListener(v -> {
                    Tracker.onClick(v);
                    // The replyType key came from a long but is cast to int for the all-member
                    // update.
                    QuickCommentUtils.updateAllMemberTeamQuickComment(message, (int) replyType);
                });
                FrameLayout item_root = itemView.findViewById(R.id.reply_item_root);
                // A selected background marks emojis the current user has already reacted with.
                // The others get the normal side- and theme-dependent background.
                if (allMemberEmoji.hasReply()) {
                    item_root.setBackgroundResource(R.drawable.message_item_reply_emoji_selected);
                } else {
                    setReplayEmojiBg(item_root);
                }
            }
        } else {
            Map<String, Object> localExtension = message.getLocalExtension();
            if (localExtension == null || !localExtension.containsKey(QuickCommentUtils.QUICK_COMMENT_EXT_KEY))
                return;
            Object quickComment = localExtension.get(QuickCommentUtils.QUICK_COMMENT_EXT_KEY);
            if (quickComment == null) return;
            Blog.d("QUICK_COMMENT", "quickComment=" + quickComment);
            ArrayList<JSONObject> quickCommentOptionList;
            try {
                // fastjson parses the stored string into a list of JSON objects. Bad JSON is
                // logged and treated like an empty list, so no chips are drawn.
                quickCommentOptionList = JSONObject.parseObject(quickComment.toString(), ArrayList.class);
            } catch (Exception e) {
                e.printStackTrace();
                quickCommentOptionList = null;
            }
            if (quickCommentOptionList == null || quickCommentOptionList.isEmpty()) return;
            // Keys keep the order in which each reply type first appears, so chips follow the
            // order of the stored options.
            Map<Long, List<String>> quickOptionMap = quickCommentOptionsGroupByReplyId(context, message, quickCommentOptionList);
            for (Map.Entry<Long, List<String>> entry : quickOptionMap.entrySet()) {
                final long replyType = entry.getKey();
                List<String> nameLists = entry.getValue();
                int item_left_right = isReceivedMessage() ? R.layout.message_item_emoji_replay_base_item_left : R.layout.message_item_emoji_replay_base_item_right;
                View itemView = LayoutInflater.from(context).inflate(item_left_right, null);
                nsv.addView(itemView, layoutParams);
                EmojiReplayCommentTextView text_view = itemView.findViewById(R.id.reply_item_name_lists);
                text_view.setText(nameLists, replyType);
                text_view.serIconClickListener(v -> {
                    Tracker.onClick(v);
                    // Toggles the current user's reaction for this reply type, removing it if
                    // present and adding it otherwise.
                    addQuickComment(message, replyType);
                });

                FrameLayout item_root = itemView.findViewById(R.id.reply_item_root);
                setReplayEmojiBg(item_root);
            }
        }
        // The face button is always added after the reaction chips, so it ends up last in the row.
        initMoreLayout(context, message, nsv, isAllMember);
        nsv.setVisibility(View.VISIBLE);
    }

    /**
     * Picks one of four backgrounds from dark mode and message side. For example, a received
     * message in dark mode gets the dark "in" background.
     */
    private void setReplayEmojiBg(FrameLayout item_root) {
        if (SkinManager.getInstance().isDarkMode()) {
            item_root.setBackgroundResource(isReceivedMessage() ? R.drawable.message_item_replay_emoji_in_bg_dark : R.drawable.message_item_replay_emoji_out_bg_dark);
        } else {
            item_root.setBackgroundResource(isReceivedMessage() ? R.drawable.message_item_replay_emoji_in_bg : R.drawable.message_item_replay_emoji_out_bg);
        }
    }

    /**
     * Caps the displayed count: 9999 shows as "9999", while 10000 shows as "9999+".
     */
    private String transferCount(int count) {
        if (count > 9999) {
            return "9999+";
        } else {
            return String.valueOf(count);
        }
    }

    private void initMoreLayout(Context context, IMMessage message, FlexboxLayout nsv, boolean isAllMember) {
        View faceItemView = LayoutInflater.from(context).inflate(R.layout.message_item_emoji_replay_base_item_face, null);
        nsv.addView(faceItemView, layoutParams);
        FrameLayout item_face_root = faceItemView.findViewById(R.id.reply_item_face_root);
        setReplayEmojiBg(item_face_root);
        // Enlarges the face button's touch area by 3dp so it is easier to hit.
        TouchDelegateUtil.setTouchDelegate(item_face_root, CommonUtilKt.dp2px(3));
        item_face_root.setOnClickListener(v -> {
            Tracker.onClick(v);
            // A new popup is built on every tap, bound to this message, and opened as a modal
            // anchored to the face button.
            PopupWindowHelper windowHelper = new PopupWindowHelper(context);
            windowHelper.setAnchorView(item_face_root);
            windowHelper.setModal(true);
            windowHelper.setIMMessage(message);
            windowHelper.setEmoticonClickListener(view -> {
                Tracker.onClick(view);
                // The tapped emoticon's tag carries its reply type. A null tag ignores the tap.
                if (view.getTag() == null) return;
                long replyType;
                try {
                    replyType = Long.parseLong(String.valueOf(view.getTag()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A tag that does not parse as a long becomes -1 and is ignored by the check
                    // below. A tag that is literally "-1" is ignored the same way.
                    replyType = -1;
                }
                if (replyType == -1) return;
                // Uses the same mode flag as the chip row, so picking from the popup updates the
                // same kind of data that is drawn.
                if (isAllMember) {
                    QuickCommentUtils.updateAllMemberTeamQuickComment(message, (int) replyType);
                } else {
                    addQuickComment(message, replyType);
                }
            });
            windowHelper.showMoreEventPopupWindow();
        });
    }

    private boolean isReceivedMessage() {
        // Messages shown by the reply-wall adapter always use the received (left) layout, whatever
        // their real direction.
        if (msgViewHolderBase.getAdapter() instanceof ReplyWallMsgAdapter) {
            return true;
        }
        return msgViewHolderBase.isReceivedMessage();
    }

    private Map<Long, List<String>> quickCommentOptionsGroupByReplyId(Context context, IMMessage message, ArrayList<JSONObject> quickOptionList) {
        // Gson's LinkedTreeMap iterates in insertion order, which keeps the chip order stable.
        Map<Long, List<String>> quickOptionExtMap = new LinkedTreeMap<>();
        for (JSONObject quickCommentOption : quickOptionList) {
            Blog.d(TAG, "quickCommentOption:" + quickCommentOption);
            if (!quickCommentOption.containsKey("replyType") ||
                    !quickCommentOption.containsKey("fromAccount")) continue;
            long replyType = quickCommentOption.getLong("replyType");
            String fromAccount = quickCommentOption.getString("fromAccount");
            // Skips options with a non-positive reply type or an empty account. Keys that are
            // present but malformed are not guarded beyond this.
            if (replyType <= 0 || TextUtils.isEmpty(fromAccount)) continue;
            List<String> nameLists = quickOptionExtMap.get(replyType);
            if (nameLists == null) {
                nameLists = new ArrayList<>();
                quickOptionExtMap.put(replyType, nameLists);
            }
            String teamOrNickDisplayName;
            // Team sessions show the member's team display name. Other sessions prefer the user's
            // remark name when one exists, and otherwise fall back to the user display name
            // helper.
            if (message.getSessionType() == SessionTypeEnum.Team) {
                teamOrNickDisplayName = TeamHelper.getTeamMemberDisplayName(message.getSessionId(), fromAccount);
            } else {
                RemarkPersonBean bean = AuthManager.Companion.getInstance().getRemarkHashMap()
                        .get(UserInfoHelper.getUserDisplayNumber(fromAccount));

                if (bean != null && !TextUtils.isEmpty(bean.getRemarkName())) {
                    teamOrNickDisplayName = bean.getRemarkName();
                } else {
                    teamOrNickDisplayName = UserInfoHelper.getUserDisplayNameEx(fromAccount, "我");
                }
            }
            if (TextUtils.equals(fromAccount, NimUIKit.getAccount())) {
                // The current user's name is inserted at the front, so it always appears first in
                // its chip. For example, options from A, the current user, then B give the list
                // [me, A, B].
                nameLists.add(0, teamOrNickDisplayName);
            } else {
                nameLists.add(teamOrNickDisplayName);
            }
        }
        return quickOptionExtMap;
    }

    private Map<Long, AllMemberEmoji> allMemberQuickCommentGroupByReplyId(ArrayList<AllMemberEmoji> allMemberEmojiList) {
        Map<Long, AllMemberEmoji> allMemberEmojiMap = new LinkedTreeMap<>();
        // Builds a map keyed by parsed emoji id that keeps only the first entry for each id.
        // Returns an empty map for a null list.
        if (allMemberEmojiList == null) return allMemberEmojiMap;
        for (AllMemberEmoji emoji : allMemberEmojiList) {
            long emojiId = ParseUtil.strParseToLong(emoji.getEmojiId());
            int count = emoji.getCount();
            // Entries whose parsed id or count is not positive are left out entirely.
            if (emojiId <= 0 || count <= 0) continue;
            if (!allMemberEmojiMap.containsKey(emojiId)) {
                allMemberEmojiMap.put(emojiId, emoji);
            }
        }
        Blog.d("QUICK_COMMENT", "allMemberQuickCommentGroupByReplyId:" + allMemberEmojiMap.size());
        return allMemberEmojiMap;
    }

    /**
     * 添加或删除快捷表情
     */
    private void addQuickComment(final IMMessage selectedItem, long replyType) {
        // The locally stored options decide the direction, so a reaction already in the extension
        // is removed and a missing one is added.
        if (!QuickCommentUtils.hasQuickCommentFromMe(selectedItem, replyType)) {
            NIMClient.getService(MsgService.class)
                    .addQuickComment(selectedItem, replyType, null, false, false, null, null, null)
                    .setCallback(requestCallbackWrapper(selectedItem));
        } else {
            NIMClient.getService(MsgService.class)
                    .removeQuickComment(selectedItem, replyType, null, false, false, null, null, null)
                    .setCallback(requestCallbackWrapper(selectedItem));
        }
    }

    /**
     * Shared callback for both add and remove. It ignores the result code, so it re-queries the
     * server after both success and failure.
     */
    private RequestCallbackWrapper<Long> requestCallbackWrapper(final IMMessage selectedItem) {
        return new RequestCallbackWrapper<Long>() {
            @Override
            public void onResult(int code, Long optRes, Throwable exception) {
                // Queries only the acted-on message, so the first wrapper in the result is the one
                // expected for it.
                NIMClient.getService(MsgService.class).queryQuickComment(Collections.singletonList(selectedItem))
                        .setCallback(new RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
                            @Override
                            public void onResult(int code, List<QuickCommentOptionWrapper> result, Throwable exception) {
                                Blog.i(TAG, "queryQuickComment->code:" + code + ",message.type:" + selectedItem.getMsgType().name());
                                if (result != null && result.size() > 0) {
                                    // Hands the fresh server state to QuickCommentUtils, which
                                    // checks the message id and posts an update event.
                                    QuickCommentUtils.notifyMessageFragmentUpdate(selectedItem, result.get(0));
                                }
                            }
                        });
            }
        };
    }
}
