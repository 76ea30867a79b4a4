/*
 * Drives the team member RecyclerView. Each row is a TeamMemberItem whose tag ID is its view type:
 * divider rows and the "@ everyone" head row get their own holders, and every other tag inflates
 * the same contact row with a holder class picked from the delegate's list type. Holders receive
 * the adapter itself, which gives them the remove, add and multi-@ callbacks, and the event
 * listener is passed in on each bind. The data list belongs to the caller, so changes to it appear
 * after the usual notify calls.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.netease.nim.uikit.business.team.viewholder.TeamAddManagerListHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamAitMemberHeadHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamAitMemberListHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberListDividerHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberListHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamRemoveMemberListHolder;
import com.netease.nim.uikit.business.team.viewholder.TeamSelectMemberListHolder;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.common.ui.liv.LivIndexForRecyclerView;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群成员列表：行的种类由 TeamMemberItemTag 决定（分隔、@所有人、成员），成员行的 holder 由 delegate 的用途决定。
 */
public class TeamMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** ID 同时作为 RecyclerView 的 view type */
    public enum TeamMemberItemTag {
        /**
         * SELECTED and NORMAL both get the holder chosen by the delegate. They differ only in view
         * type, so RecyclerView keeps a separate recycle pool for each.
         */
        SELECTED(1),
        NORMAL(2),
        DIVIDER(3),
        AIT_HEAD(4);

        /**
         * IDs must stay distinct because onCreateViewHolder compares them directly against
         * viewType.
         */
        public final int ID;

        TeamMemberItemTag(int id) {
            this.ID = id;
        }
    }

    /** 一行：成员（desc 为 owner/admin/normal）、分隔或 @所有人 */
    public static class TeamMemberItem {
        /**
         * The only mutable field. Changing it changes getItemViewType for that row once the
         * adapter is notified.
         */
        private TeamMemberItemTag tag;
        private final String startChar;
        private final String tid;
        private final SessionListBean userInfo;
        private final String desc;
        private final String showName;
        private final TeamMember member;

        public TeamMemberItem(TeamMemberItemTag tag, String startChar, String tid, SessionListBean userInfo,
                              String desc, String showName, TeamMember member) {
            this.tag = tag;
            this.startChar = startChar;
            this.tid = tid;
            this.userInfo = userInfo;
            this.desc = desc;
            this.showName = showName;
            this.member = member;
        }

        public TeamMemberItemTag getTag() {
            return tag;
        }

        public void setTag(TeamMemberItemTag tag) {
            this.tag = tag;
        }

        public String getStartChar() {
            return startChar;
        }

        public String getTid() {
            return tid;
        }

        public SessionListBean getUserInfo() {
            return userInfo;
        }

        public String getDesc() {
            return desc;
        }

        public String getShowName() {
            return showName;
        }

        public TeamMember getMember() {
            return member;
        }
    }

    public interface RemoveMemberCallback {
        void onRemoveMember(String account);
    }

    public interface AddMemberCallback {
        void onAddMember(String account);
    }

    /** @ 列表是否处于多选 */
    public interface isMultiAitCallback {
        boolean isMultiAit();
    }

    private final Context context;
    private final List<TeamMemberItem> dataSource;
    private final TeamMemberDelegate delegate;
    private final RemoveMemberCallback removeMemberCallback;
    private final AddMemberCallback addMemberCallback;
    private final isMultiAitCallback multiAitCallback;
    /**
     * Nothing in this adapter writes to this map; it only hands it out through getIndexes and
     * createLivIndex.
     */
    private final HashMap<String, Integer> indexes = new HashMap<>();
    private TeamMemberHolderEventListener eventListener;

    public TeamMemberListAdapter(Context context, List<TeamMemberItem> dataSource, TeamMemberDelegate delegate,
                                 RemoveMemberCallback removeMemberCallback, AddMemberCallback addMemberCallback,
                                 isMultiAitCallback multiAitCallback) {
        this.context = context;
        // The caller's list is stored, not copied, so getItemCount and every position lookup read
        // it live.
        this.dataSource = dataSource;
        this.delegate = delegate;
        this.removeMemberCallback = removeMemberCallback;
        this.addMemberCallback = addMemberCallback;
        this.multiAitCallback = multiAitCallback;
    }

    public RemoveMemberCallback getRemoveMemberCallback() {
        return removeMemberCallback;
    }

    public AddMemberCallback getAddMemberCallback() {
        return addMemberCallback;
    }

    public isMultiAitCallback getIsMultiAitCallback() {
        return multiAitCallback;
    }

    public void setEventListener(TeamMemberHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** 字母 -> 该字母第一行的位置 */
    public Map<String, Integer> getIndexes() {
        return indexes;
    }

    public final LivIndexForRecyclerView createLivIndex(RecyclerView listView, LetterIndexView lettersBar,
                                                        TextView letterToast, ImageView backToTopBtn) {
        // The letter index receives this adapter's own index map and data list, so it works on the
        // same rows the adapter shows.
        return new LivIndexForRecyclerView(listView, lettersBar, letterToast, backToTopBtn, getIndexes(), dataSource);
    }

    @Override
    public int getItemViewType(int position) {
        // Maps a position to its tag ID; a DIVIDER row, for example, gives view type 3.
        return dataSource.get(position).getTag().ID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TeamMemberItemTag.DIVIDER.ID) {
            return new TeamMemberListDividerHolder(context, inflater.inflate(R.layout.message_team_member_info_divider_item, parent, false));
        }
        if (viewType == TeamMemberItemTag.AIT_HEAD.ID) {
            // The @-all row is built in code as a full-width FrameLayout holding one TextView.
            // That view gets the id ait_all_tv, so it can be looked up by id as if it had been
            // inflated.
            FrameLayout row = new FrameLayout(context);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView aitAll = new TextView(context);
            aitAll.setId(R.id.ait_all_tv);
            aitAll.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(aitAll);
            return new TeamAitMemberHeadHolder(context, row, this);
        }
        android.view.View view = inflater.inflate(R.layout.message_team_choose_contact_item, parent, false);
        // Every tag other than divider and head reaches this switch. LIST falls through to default
        // and gets the plain browsing holder.
        switch (delegate.getListViewType()) {
            case REMOVE_LIST:
                return new TeamRemoveMemberListHolder(context, view, this);
            case AIT_LIST:
                return new TeamAitMemberListHolder(context, view, this);
            case SELECT:
                return new TeamSelectMemberListHolder(context, view, this);
            case ADD_MANAGER:
                return new TeamAddManagerListHolder(context, view, this);
            case LIST:
            default:
                return new TeamMemberListHolder(context, view, this);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TeamMemberItem item = dataSource.get(position);
        // Holders are matched by class, and a holder that fits none of the three branches is left
        // unbound.
        if (holder instanceof TeamMemberListDividerHolder) {
            ((TeamMemberListDividerHolder) holder).refresh(item);
        } else if (holder instanceof TeamAitMemberHeadHolder) {
            ((TeamAitMemberHeadHolder) holder).refresh(memberCount(), eventListener);
        } else if (holder instanceof TeamMemberListHolder) {
            ((TeamMemberListHolder) holder).refresh(item, eventListener);
        }
    }

    /**
     * Counts rows that have user info, skipping divider and head rows: [AIT_HEAD, DIVIDER, member,
     * member] gives 2. It walks the whole list each time the head row is bound.
     */
    private int memberCount() {
        int count = 0;
        for (TeamMemberItem item : dataSource) {
            if (item.getUserInfo() != null && item.getTag() != TeamMemberItemTag.DIVIDER
                    && item.getTag() != TeamMemberItemTag.AIT_HEAD) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }
}
