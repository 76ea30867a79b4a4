/*
 * Backs a member list whose rows are TeamMemberItem entries tagged SELECTED, NORMAL or DIVIDER,
 * and each row's tag ID doubles as its RecyclerView view type. Divider rows bind to a divider
 * holder; every other row binds to a member holder that carries the add and remove callbacks. A
 * letter-to-position map is kept here and handed, together with the same data list, to a
 * LivIndexForRecyclerView that drives the side letter bar and letter toast.
 */
package com.netease.nim.uikit.business.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.search.data.SessionMemberBean;
import com.netease.nim.uikit.business.search.view.FilterMemberListDividerHolder;
import com.netease.nim.uikit.business.search.view.FilterMemberListHolder;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.common.ui.liv.LivIndexForRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 群成员列表Adapter
 *
 */
public class FilterMemberListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The ID values 1 to 3 are what getItemViewType returns and what onCreateViewHolder and
     * onBindViewHolder compare against.
     */
    public enum TeamMemberItemTag {

        SELECTED(1),
        NORMAL(2),
        DIVIDER(3);

        public int ID;

        TeamMemberItemTag(int id) {
            this.ID = id;
        }
    }

    /**
     * One row of the list. The tid and startChar values are stored as given and only read back
     * through getters here.
     */
    public static class TeamMemberItem {
        private TeamMemberItemTag tag;
        private String tid;
        private SessionMemberBean member;
        private String startChar;


        public TeamMemberItem(TeamMemberItemTag tag, String startChar, String tid, SessionMemberBean member) {
            this.tag = tag;
            this.tid = tid;
            this.member = member;
            this.startChar = startChar;
        }

        public void setTag(TeamMemberItemTag tag) {
            this.tag = tag;
        }

        public TeamMemberItemTag getTag() {
            return tag;
        }

        public String getTid() {
            return tid;
        }

        public SessionMemberBean getUserInfo() {
            return member;
        }

        public String getStartChar() {
            return startChar;
        }

        /**
         * Equality and hashing use only the member's imCode, so two items for the same member are
         * equal whatever their tag, tid or startChar. For example, a SELECTED row and a NORMAL row
         * for the same account compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TeamMemberItem that = (TeamMemberItem) o;
            return Objects.equals(member.getImCode(), that.member.getImCode());
        }

        @Override
        public int hashCode() {
            return Objects.hash(member.getImCode());
        }
    }

    private Context context;
    /**
     * The map is final and is mutated in place by updateIndexes, so the object returned by
     * getIndexes and passed to createLivIndex keeps reflecting later updates.
     */
    private final HashMap<String, Integer> indexes = new HashMap<>();
    /**
     * Held by reference, not copied; the same list is also handed to LivIndexForRecyclerView.
     */
    private List<TeamMemberItem> dataSource;
    private RemoveMemberCallback removeMemberCallback;
    private AddMemberCallback addMemberCallback;
    public interface RemoveMemberCallback {
        void onRemoveMember(SessionMemberBean account);
    }
    public interface AddMemberCallback {
        void onAddMember(SessionMemberBean account);
    }

    public FilterMemberListAdapter(Context context, List<TeamMemberItem> items, RemoveMemberCallback removeMemberCallback, AddMemberCallback addMemberCallback) {
        this.context = context;
        this.dataSource = items;
        this.removeMemberCallback = removeMemberCallback;
        this.addMemberCallback = addMemberCallback;
    }

    public RemoveMemberCallback getRemoveMemberCallback() {
        return removeMemberCallback;
    }

    public AddMemberCallback getAddMemberCallback() {
        return addMemberCallback;
    }

    public final LivIndexForRecyclerView createLivIndex(RecyclerView listView,
                                                        LetterIndexView lettersBar,
                                                        TextView letterToast,
                                                        ImageView backToTopBtn) {
        return new LivIndexForRecyclerView(listView,
                lettersBar,
                letterToast,
                backToTopBtn,
                getIndexes(),
                dataSource);
    }

    public Map<String, Integer> getIndexes() {
        return indexes;
    }

    /**
     * Replaces every entry, so keys missing from targetIndexes disappear from the map.
     */
    public void updateIndexes(Map<String, Integer> targetIndexes) {
        this.indexes.clear();
        this.indexes.putAll(targetIndexes);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the DIVIDER tag gets its own layout; SELECTED and NORMAL rows share the member
        // layout and holder.
        if (viewType == TeamMemberItemTag.DIVIDER.ID) {
            return new FilterMemberListDividerHolder(context, LayoutInflater.from(context).inflate(R.layout.message_team_member_info_divider_item,parent, false));
        }
        return new FilterMemberListHolder(context, LayoutInflater.from(context).inflate(R.layout.message_team_choose_contact_item,parent, false), addMemberCallback, removeMemberCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TeamMemberItemTag.DIVIDER.ID) {
            ((FilterMemberListDividerHolder) holder).refresh(dataSource.get(position));
            return;
        }
        ((FilterMemberListHolder) holder).refresh(dataSource.get(position));
        // A member row directly above a divider hides its own divider line. With rows [A, B,
        // DIVIDER], B at position 1 hides it and A does not. The size check stops the last row
        // from reading past the end of the list.
        if (position < dataSource.size() - 1 && getItemViewType(position + 1) == TeamMemberItemTag.DIVIDER.ID) {
            ((FilterMemberListHolder)holder).hideDividerView();
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dataSource.get(position).getTag().ID;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the adapter position, so it does not follow an item when the list order
        // changes.
        return position;
    }
}
