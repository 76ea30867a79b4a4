/*
 * Reads and updates quick-comment state stored in a message's local extension under one key. That
 * key holds either a JSON list of per-user options, parsed with fastjson, or a JSON list of
 * all-member emoji counters, parsed with Gson. updateAllMemberTeamQuickComment flips the local
 * counter, saves it, posts an EventBus event to redraw, and then sends the change to the server on
 * an IO thread. notifyMessageFragmentUpdate turns a server query result into an add-or-delete
 * event, and isTouchNsv reports whether a touch lands on an overflowing chip.
 */
package com.netease.nim.uikit.business.session.quickcomment;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.common.event.QuickCommentAddOrDelEvent;
import com.ixtavan.tata.common.event.QuickCommentAllMemberEvent;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.widget.EmojiReplayCommentTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.quickcomment.data.AllMemberEmoji;
import com.netease.nim.uikit.business.session.quickcomment.data.UpdateAllMemberQuickCommentsRequest;
import com.netease.nim.uikit.business.session.quickcomment.data.repo.QuickCommentsRepository;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QuickCommentOption;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class QuickCommentUtils {

    public static final String QUICK_COMMENT_EXT_KEY = "quickComment";

    /**
     * Returns true only when a stored option has both this reply type and the current account. A
     * missing extension, a missing value or unparsable JSON all give false, which makes the caller
     * add the reaction.
     */
    public static boolean hasQuickCommentFromMe(IMMessage message, long replyType) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null) {
            Object quickComment = localExtension.get(QUICK_COMMENT_EXT_KEY);
            if (quickComment != null) {
                ArrayList<JSONObject> quickCommentOptionList;
                try {
                    quickCommentOptionList = JSONObject.parseObject(quickComment.toString(), ArrayList.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    quickCommentOptionList = null;
                }
                if (quickCommentOptionList != null) {
                    for (JSONObject quickCommentOption : quickCommentOptionList) {
                        if (!quickCommentOption.containsKey("replyType") ||
                                !quickCommentOption.containsKey("fromAccount")) continue;
                        long _replyType = quickCommentOption.getLong("replyType");
                        String fromAccount = quickCommentOption.getString("fromAccount");
                        if (replyType == _replyType && TextUtils.equals(fromAccount, NimUIKit.getAccount())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there is no extension or the value is not a String, and also when Gson
     * fails (the exception is logged). The all-member format is read only from a String value.
     */
    public static ArrayList<AllMemberEmoji> getLocalAllMemberQuickComment(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) return null;
        Object all_member_emoji = localExtension.get(QUICK_COMMENT_EXT_KEY);
        ArrayList<AllMemberEmoji> allMemberEmojiList = null;
        try {
            if (all_member_emoji instanceof String) {
                Blog.d("QUICK_COMMENT", "getLocalAllMemberQuickComment=" + all_member_emoji);
                allMemberEmojiList = new Gson().fromJson((String) all_member_emoji, new TypeToken<List<AllMemberEmoji>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allMemberEmojiList;
    }

    /**
     * Expects screen coordinates, since they are compared against getLocationOnScreen. Only chips
     * that are not in closed mode and whose text needs more lines than maxLines are hit-tested.
     */
    public static boolean isTouchNsv(View view, float x1, float y1) {
        ViewGroup viewGroup = view.findViewById(R.id.message_item_quick_comment_flexboxlayout);
        if (viewGroup == null) return false;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            EmojiReplayCommentTextView textView = childAt.findViewById(R.id.reply_item_name_lists);
            if (textView == null) continue;
            if (textView.isClosedMode()) continue;
            int lineCount = textView.getLineCount();
            int maxline = textView.getMaxLines();
            if (lineCount <= maxline) continue;
            int[] location = new int[2];
            textView.getLocationOnScreen(location);
            int width = textView.getMeasuredWidth();
            int height = textView.getMeasuredHeight();
            int x = location[0];
            int y = location[1];
            Rect rect = new Rect(x, y, x + width, y + height);
            // Edges count as inside. For example, a view at (100,200) measuring 50x20 spans
            // 100..150 by 200..220, so a touch at (150,220) matches.
            if (x1 >= rect.left && x1 <= rect.right && y1 >= rect.top && y1 <= rect.bottom) {
                return true;
            }
        }
        return false;
    }

    public static void notifyMessageFragmentUpdate(IMMessage data, QuickCommentOptionWrapper result) {
        if (result == null || data == null) return;
        // Drops results that belong to a different message uuid, so a late reply cannot update the
        // wrong message.
        if (!TextUtils.equals(result.getKey().getUuid(), data.getUuid())) return;
        ArrayList<QuickCommentOption> quickCommentList = result.getQuickCommentList();
        if (quickCommentList != null) {
            // Sorts the result's list in place by ascending time, so the posted JSON lists the
            // oldest reactions first.
            Collections.sort(quickCommentList, (o1, o2) -> Long.compare(o1.getTime(), o2.getTime()));
            EventBus.getDefault().post(new QuickCommentAddOrDelEvent(data.getUuid(), JSONObject.toJSONString(quickCommentList)));
        }
    }

    /**
     * Updates the local list first and the server last. The UI redraws from the saved extension
     * right away, while the server response is ignored apart from logging errors.
     */
    public static void updateAllMemberTeamQuickComment(IMMessage message, int emojiIdValue) {
        String teamImId = message.getSessionId();
        String serverId = String.valueOf(message.getServerId());
        String clientId = message.getUuid();
        String emojiId = String.valueOf(emojiIdValue);
        Blog.d("QUICK_COMMENT", "update teamImId:" + teamImId + " serverId:" + serverId + " clientId:" + clientId + " emojiId:" + emojiId);
        // Only the session id and the uuid can really be empty here, since both values built with
        // String.valueOf always have text.
        if (TextUtils.isEmpty(teamImId) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(emojiId)) {
            return;
        }
        ArrayList<AllMemberEmoji> allMemberEmojiList = getLocalAllMemberQuickComment(message);
        int type = 1;
        if (allMemberEmojiList != null) {
            // Finds the entry equal to a probe built from this emoji id. The probe's count and
            // type are fixed at 1.
            int index = allMemberEmojiList.indexOf(new AllMemberEmoji(emojiId, 1, 1));
            Blog.d("QUICK_COMMENT", "update index:" + (index != -1));
            if (index != -1) {
                AllMemberEmoji allEmoji = allMemberEmojiList.get(index);
                if (allEmoji != null) {
                    int count = allEmoji.getCount();
                    // Toggles the user's reaction: when the user already reacted, the count drops
                    // and type 2 is sent, otherwise it rises and type 1 is sent. For example, a
                    // count of 3 with a reply becomes 2, while a count of 1 with a reply reaches 0
                    // and the entry is removed.
                    if (allEmoji.hasReply()) {
                        count--;
                        type = 2;
                    } else {
                        count++;
                        type = 1;
                    }
                    if (count > 0) {
                        if (index < allMemberEmojiList.size()) {
                            allMemberEmojiList.set(index, new AllMemberEmoji(emojiId, count, type));
                        }
                    } else {
                        allMemberEmojiList.remove(index);
                    }
                }
            } else {
                // A first reaction for an emoji appends a new counter of 1 with type 1.
                type = 1;
                allMemberEmojiList.add(new AllMemberEmoji(emojiId, 1, 1));
            }
        } else {
            type = 1;
            allMemberEmojiList = new ArrayList<>(1);
            allMemberEmojiList.add(new AllMemberEmoji(emojiId, 1, 1));
        }
        // Also keeps the updated list in a static map keyed by the message's server id as a
        // string.
        QuickCommentUtils.hashMap.put(String.valueOf(message.getServerId()), allMemberEmojiList);
        // Saving before posting the event means listeners that re-read the extension see the new
        // counts.
        MessageHelper.saveAllMemberQuickCommentToLocalExtension(message, allMemberEmojiList);
        EventBus.getDefault().post(new QuickCommentAllMemberEvent(message));
        updateAllMemberTeamQuickComment(new UpdateAllMemberQuickCommentsRequest(teamImId, serverId, clientId, emojiId, type));
    }

    /**
     * Runs the request on the IO scheduler and observes it on the main thread. Success is ignored,
     * and failures are only logged, with no local rollback.
     */
    private static void updateAllMemberTeamQuickComment(UpdateAllMemberQuickCommentsRequest request) {
        QuickCommentsRepository.getInstance()
                .updateAllMemberTeamQuickComment(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                }, throwable -> {
                    throwable.printStackTrace();
                    Blog.e("updateAllMemberTeamQuickComment", "throwable:" + throwable.getMessage());
                });
    }

    /**
     * Shared static map from server id string to the latest all-member list written by
     * updateAllMemberTeamQuickComment.
     */
    public static HashMap<String, List<AllMemberEmoji>> hashMap = new HashMap<>();
}
