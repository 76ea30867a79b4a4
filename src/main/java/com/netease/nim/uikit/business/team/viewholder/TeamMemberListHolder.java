/*
 * Binds one team member item into this row's avatar, name and role views, and wires clicks to a
 * listener passed on each bind. refresh takes one of two paths. With no user info it shows only
 * the item's show name and strips the image, the role label and the click handlers. With user info
 * it fills every view and attaches handlers that report the user's account. Each branch sets every
 * view it touches, because a recycled holder still carries the previous row's image, label and
 * listeners, and the adapter reference is only stored and handed back through getAdapter.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;

/**
 * 群成员列表的一行：头像、群里显示名、群主/管理员标签；点行或头像回调帐号。
 */
public class TeamMemberListHolder extends RecyclerView.ViewHolder {

    /**
     * Context used as Glide's request scope both for loading and for clearing the avatar.
     */
    protected final Context context;
    private final TeamMemberListAdapter adapter;
    protected final ImageView avatarImageView;
    protected final TextView groupShowNameTextView;
    protected final TextView positionTextView;

    public TeamMemberListHolder(Context context, View view, TeamMemberListAdapter adapter) {
        super(view);
        this.context = context;
        this.adapter = adapter;
        avatarImageView = view.findViewById(R.id.avatarImageView);
        groupShowNameTextView = view.findViewById(R.id.groupShowNameTextView);
        positionTextView = view.findViewById(R.id.positionTextView);
    }

    public TeamMemberListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Must be called on every bind; eventListener may be null, and then taps are still consumed
     * but report nothing.
     */
    public void refresh(TeamMemberListAdapter.TeamMemberItem item, TeamMemberHolderEventListener eventListener) {
        SessionListBean user = item.getUserInfo();
        if (user == null) {
            groupShowNameTextView.setText(item.getShowName());
            // Clearing cancels any pending load and removes the previous row's avatar from this
            // recycled view.
            Glide.with(context).clear(avatarImageView);
            positionTextView.setText("");
            positionTextView.setVisibility(View.GONE);
            // Listeners are removed rather than left in place, so a recycled row without user info
            // cannot report the account of the row it showed before.
            itemView.setOnClickListener(null);
            avatarImageView.setOnClickListener(null);
            return;
        }
        // A null or empty show name falls back to TeamHelper's name for this team and account; a
        // non-empty show name always wins.
        String name = !TextUtils.isEmpty(item.getShowName()) ? item.getShowName()
                : TeamHelper.getDisplayNameWithoutMe(item.getTid(), user.getAccount());
        groupShowNameTextView.setText(name);
        Glide.with(context).load(user.getAvatar()).apply(GlideUtils.getCommonRequestOptions()).into(avatarImageView);
        // Only the exact desc values "owner" and "admin" show a label; any other value, null
        // included, hides it.
        if ("owner".equals(item.getDesc())) {
            positionTextView.setText(R.string.message_team_owner);
            positionTextView.setVisibility(View.VISIBLE);
        } else if ("admin".equals(item.getDesc())) {
            positionTextView.setText(R.string.message_team_manager);
            positionTextView.setVisibility(View.VISIBLE);
        } else {
            positionTextView.setText("");
            positionTextView.setVisibility(View.GONE);
        }
        // The listener is checked at click time, not at bind time, so a null listener makes taps
        // do nothing.
        itemView.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onHolderViewClick(user.getAccount());
            }
        });
        avatarImageView.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onHeadImageViewClick(user.getAccount());
            }
        });
    }
}
