/*
 * Binds a member row in the mention picker, with the signature line hidden. In multi-mention mode,
 * the checkbox shows the selected tag, and a tap toggles it, calls the adapter's add or remove
 * callback with the account and refreshes the list. Otherwise the checkbox is hidden and a tap
 * reports the account through onHolderViewClick.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamAitMemberListHolder extends TeamMemberListHolder {
    private View view;
    private TeamMemberListAdapter teamMemberListAdapter;
    private ImageView selectCheckBox;

    public TeamAitMemberListHolder(Context context, View view, TeamMemberListAdapter teamMemberListAdapter) {
        super(context, view, teamMemberListAdapter);
        this.view = view;
        this.teamMemberListAdapter = teamMemberListAdapter;
        selectCheckBox = (ImageView) view.findViewById(R.id.selectCheckBox);
        view.findViewById(R.id.signatureTextView).setVisibility(View.GONE);
    }

    @Override
    public void refresh(TeamMemberListAdapter.TeamMemberItem item, TeamMemberHolderEventListener eventListener) {
        super.refresh(item, eventListener);

        // The mode is read at bind time and again at click time. If it flips without a rebind, the
        // click follows the new mode while the checkbox still shows the old one.
        if (teamMemberListAdapter.getIsMultiAitCallback().isMultiAit()) {
            selectCheckBox.setVisibility(View.VISIBLE);
            if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
            } else {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
            }
        } else {
            selectCheckBox.setVisibility(View.GONE);
        }
        view.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (teamMemberListAdapter.getIsMultiAitCallback().isMultiAit()) {
                if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                    item.setTag(TeamMemberListAdapter.TeamMemberItemTag.SELECTED);
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
                    getAdapter().getAddMemberCallback().onAddMember(item.getUserInfo().getAccount());
                } else {
                    item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
                    selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
                    getAdapter().getRemoveMemberCallback().onRemoveMember(item.getUserInfo().getAccount());
                }
                // Rebinding all rows keeps every checkbox image in step with the tags after a
                // toggle.
                getAdapter().notifyDataSetChanged();
            } else {
                if (null != eventListener) {
                    // Single mode hands the account straight to the listener; with a null listener
                    // the tap is only tracked.
                    eventListener.onHolderViewClick(item.getUserInfo().getAccount());
                }
            }
        });

    }

}
