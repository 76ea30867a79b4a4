/*
 * Lays out chat messages in a list by giving each content holder class its own view type, on first
 * sight, and handing binding to the holder kept for each row. Each row's frame is a bare
 * FrameLayout that the holder fills. Time labels are kept as a set of message UUIDs plus one
 * anchor message. updateShowTimeItem recomputes them by interval, and deleteItem can move a label
 * to a neighbour. Upload and download progress, revoked messages and the team receipt helper are
 * also held here, keyed by message UUID where per message. Call release() when the list is done,
 * to free that helper.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.tata.message.data.vo.TeamExtension;
import com.netease.nim.demo.team.receipt.TeamReceiptHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.speech.SpeechHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息列表的适配器：每条消息的视图类型由 MsgViewHolderFactory 按消息类型给出的内容 holder 决定，
 * 行的外壳由 MsgViewHolderBase 画，内容区交给该 holder 绑定。
 */
public class MsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, BaseViewHolder> {

    /** 列表行的事件回调 */
    public static class BaseViewHolderEventListener {
        /**
         * Every callback is an empty default, so a subclass overrides only the events it needs.
         */
        public void onFailedBtnClick(IMMessage message) {
        }

        public void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
        }

        public void onFooterClick(IMMessage message) {
        }

        public void onCheckStateChanged(IMMessage message, Boolean value) {
        }

        public void onDeleteIsSendingMessage(IMMessage message) {
        }
    }

    /**
     * May be null; every use here checks for that first.
     */
    private final Container container;
    /**
     * A class's position in this list is its view type number; the list only grows.
     */
    private final List<Class<? extends MsgViewHolderBase>> holderTypes = new ArrayList<>();
    /**
     * UUIDs of the messages that show a time label.
     */
    private final Set<String> timedItems = new HashSet<>();
    /**
     * Message UUID to transferred ratio, 0 to 1.
     */
    private final Map<String, Float> progresses = new HashMap<>();
    private final Set<String> revokedUuids = new HashSet<>();
    private BaseViewHolderEventListener eventListener;
    private IMMessage searchResultMessage;
    private IMMessage firstUnreadMessage;
    /**
     * The last message given a label, where an incremental updateShowTimeItem pass resumes.
     */
    private IMMessage lastShowTimeItem;
    private long lastReadMsgTime;
    private long lastReceivedMsgTime;
    private TeamReceiptHelper teamReceiptHelper;
    private SpeechHelper speechHelper;

    /**
     * A team receipt helper is built only for a team session whose extension asks for custom
     * receipts; otherwise getTeamReceiptHelper returns null.
     */
    public MsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        super(recyclerView, data);
        this.container = container;
        if (container != null && container.sessionType == SessionTypeEnum.Team) {
            TeamExtension extension = TeamHelper.getTeamExtension(container.account);
            if (extension != null && extension.isCustomReceiptTeam()) {
                teamReceiptHelper = new TeamReceiptHelper(this, extension.getReceipt(),
                        TeamHelper.beManagerTime(container.account, NimUIKit.getAccount()));
            }
        }
    }

    public Container getContainer() {
        return container;
    }

    // ------------------------- 视图类型与 holder -------------------------

    /** 视图类型为内容 holder 类的序号；新出现的 holder 类登记为新类型 */
    @Override
    protected int getViewType(IMMessage message) {
        Class<? extends MsgViewHolderBase> clazz = MsgViewHolderFactory.getViewHolderByType(message);
        // Numbers follow first sight: text then picture then text gives 0, 1, 0.
        int index = holderTypes.indexOf(clazz);
        if (index < 0) {
            holderTypes.add(clazz);
            index = holderTypes.size() - 1;
            // Registers the new type with the base adapter so it can make holders for it.
            addItemType(index, 0, clazz);
        }
        return index;
    }

    @Override
    protected String getItemKey(IMMessage message) {
        // The UUID is the key convert uses to find each row's holder.
        return message.getUuid();
    }

    /** 行的外壳由内容 holder 搭建，这里只给一个空容器 */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return createBaseViewHolder(row);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, IMMessage message, int position, boolean isScrolling) {
        // The holder is found by message UUID and view type; if there is none, the row stays
        // unbound.
        MsgViewHolderBase holder = (MsgViewHolderBase) getRecyclerViewHolder(getItemKey(message), viewHolder.getItemViewType());
        if (holder != null) {
            holder.convert(viewHolder, message, position);
        }
    }

    /**
     * Does nothing when no receipt helper was made.
     */
    public void release() {
        if (teamReceiptHelper != null) {
            teamReceiptHelper.release();
        }
    }

    @Override
    public void clearData() {
        // Dropping the labels and the anchor means the next pass starts fresh, with its first
        // message labelled.
        timedItems.clear();
        lastShowTimeItem = null;
        super.clearData();
    }

    public void deleteItem(IMMessage message, boolean isRelocateTime) {
        if (message == null) {
            return;
        }
        // Linear search with isTheSame; if nothing matches, index ends equal to the size and
        // nothing is removed or redrawn.
        int index = 0;
        for (IMMessage item : getData()) {
            if (item.isTheSame(message)) {
                break;
            }
            index++;
        }
        if (index < getData().size()) {
            getData().remove(index);
            if (isRelocateTime) {
                // Runs after removal, so the item now at index is the one that followed the
                // deleted message.
                relocateShowTimeItemAfterDelete(message, index);
            }
            notifyDataSetChanged();
        }
    }

    // ------------------------- 时间标签 -------------------------

    public boolean needShowTime(IMMessage message) {
        return timedItems.contains(message.getUuid());
    }

    /**
     * 按间隔重新计算要显示时间的消息：与上一条显示时间的消息相隔超过配置的间隔时显示。
     */
    public void updateShowTimeItem(List<IMMessage> items, boolean fromStart, boolean update) {
        // fromStart drops the saved anchor, so the first message always shows its time.
        IMMessage anchor = fromStart ? null : lastShowTimeItem;
        for (IMMessage message : items) {
            // The anchor moves only when a label is shown, so gaps are measured from the last
            // shown label. With an interval of 300000 ms, messages at 0, 2 and 6 minutes show,
            // hide and show.
            if (setShowTimeFlag(message, anchor)) {
                anchor = message;
            }
        }
        // With update false the flags change but the saved anchor stays, so a later pass resumes
        // from the old point.
        if (update) {
            lastShowTimeItem = anchor;
        }
    }

    public void updateShowTimeItem(IMMessage anchor, boolean fromStart, boolean update) {
        List<IMMessage> list = new ArrayList<>();
        list.add(anchor);
        updateShowTimeItem(list, fromStart, update);
    }

    private boolean setShowTimeFlag(IMMessage message, IMMessage anchor) {
        boolean show;
        if (anchor == null) {
            show = true;
        } else {
            // Uses >=, so a gap of exactly the interval shows the time.
            show = message.getTime() - anchor.getTime() >= NimUIKitImpl.getOptions().displayMsgTimeWithInterval;
        }
        if (show) {
            timedItems.add(message.getUuid());
        } else {
            // Removing as well as adding clears flags left from an earlier pass.
            timedItems.remove(message.getUuid());
        }
        return show;
    }

    private void relocateShowTimeItemAfterDelete(IMMessage messageItem, int index) {
        // Only a deleted message that showed its time hands its label on.
        if (needShowTime(messageItem)) {
            timedItems.remove(messageItem.getUuid());
            if (getData().size() > 0) {
                // The label goes to the message now at the deleted position, or to the last one if
                // the deleted message was last. Deleting index 4 of 5 leaves size 4, so index 3
                // takes it.
                IMMessage next = index < getData().size() ? getData().get(index) : getData().get(getData().size() - 1);
                timedItems.add(next.getUuid());
                // If the anchor was the deleted message, the message that took its label becomes
                // the anchor.
                if (lastShowTimeItem != null && lastShowTimeItem.isTheSame(messageItem)) {
                    lastShowTimeItem = next;
                }
            } else {
                // The list is now empty, so there is nothing left to anchor to.
                lastShowTimeItem = null;
            }
        }
    }

    /** 挂着本 adapter 的列表（未挂上时为 null） */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    // ------------------------- 附件进度、撤回、多选 -------------------------

    /** 记下附件已传的比例（0~1） */
    public void putProgress(IMMessage message, AttachmentProgress progress) {
        // A total of zero or less gives 0 and avoids dividing by zero; 512 of 2048 gives 0.25.
        float ratio = progress.getTotal() > 0 ? (float) progress.getTransferred() / progress.getTotal() : 0;
        progresses.put(message.getUuid(), ratio);
    }

    public float getProgress(IMMessage message) {
        Float progress = progresses.get(message.getUuid());
        // A message with no recorded progress reads as 0.
        return progress == null ? 0 : progress;
    }

    public void addRevokedMessage(IMMessage message) {
        revokedUuids.add(message.getUuid());
    }

    public boolean isRevokedMessage(IMMessage message) {
        return revokedUuids.contains(message.getUuid());
    }

    public void clearMessageCheckStatus() {
        // Unchecks every message and redraws the whole list.
        for (IMMessage message : getData()) {
            message.setChecked(false);
        }
        notifyDataSetChanged();
    }

    public boolean isAllMemberInTeam() {
        // False for a null container or a non-team session.
        return container != null && container.sessionType == SessionTypeEnum.Team
                && MessageHelper.isAllMembersTeam(container.account);
    }

    // ------------------------- 其它 -------------------------

    public void setEventListener(BaseViewHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public BaseViewHolderEventListener getEventListener() {
        return eventListener;
    }

    public void setSearchResultMessage(IMMessage searchResultMessage) {
        this.searchResultMessage = searchResultMessage;
    }

    public IMMessage getSearchResultMessage() {
        return searchResultMessage;
    }

    public IMMessage getFirstUnreadMessage() {
        return firstUnreadMessage;
    }

    public void setFirstUnreadMessage(IMMessage firstUnreadMessage) {
        this.firstUnreadMessage = firstUnreadMessage;
    }

    public long getLastReadMsgTime() {
        return lastReadMsgTime;
    }

    public void setLastReadMsgTime(long lastReadMsgTime) {
        this.lastReadMsgTime = lastReadMsgTime;
    }

    public long getLastReceivedMsgTime() {
        return lastReceivedMsgTime;
    }

    public void setLastReceivedMsgTime(long lastReceivedMsgTime) {
        this.lastReceivedMsgTime = lastReceivedMsgTime;
    }

    public TeamReceiptHelper getTeamReceiptHelper() {
        return teamReceiptHelper;
    }

    public SpeechHelper getSpeechHelper() {
        // Made on first request and reused afterwards.
        if (speechHelper == null) {
            speechHelper = new SpeechHelper(this);
        }
        return speechHelper;
    }
}
