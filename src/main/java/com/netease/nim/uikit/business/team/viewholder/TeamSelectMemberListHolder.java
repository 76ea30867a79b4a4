/*
 * Binds a member row in a selection picker, with the checkbox shown and the signature hidden. The
 * row whose account equals the signed-in user's imCode is greyed and cannot be tapped. Other rows
 * toggle their selected tag on tap, report the account through the adapter's add or remove
 * callback and refresh the list.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtavan.tata.common.user.AuthManager;
import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamSelectMemberListHolder extends TeamMemberListHolder {
    private View view;
    private TeamMemberListAdapter teamMemberListAdapter;
    private ImageView selectCheckBox;

    public TeamSelectMemberListHolder(Context context, View view, TeamMemberListAdapter teamMemberListAdapter) {
        super(context, view, teamMemberListAdapter);
        this.view = view;
        this.teamMemberListAdapter = teamMemberListAdapter;
        selectCheckBox = (ImageView) view.findViewById(R.id.selectCheckBox);
        selectCheckBox.setVisibility(View.VISIBLE);
        view.findViewById(R.id.signatureTextView).setVisibility(View.GONE);

    }

    @Override
    public void refresh(TeamMemberListAdapter.TeamMemberItem item, TeamMemberHolderEventListener eventListener) {
        super.refresh(item, eventListener);

        // Compares the current user info from AuthManager, which must be non-null here, with the
        // item's account; a match marks the user's own row.
        if (AuthManager.getInstance().getCurrentUserInfo().getImCode().equals(item.getUserInfo().getAccount())) {
            selectCheckBox.setImageResource(R.drawable.common_check_box_grey);
            // Holders are recycled, so the listener is cleared to keep the own row from holding a
            // toggle listener set for another member.
            view.setOnClickListener(null);
            return;
        }


        if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
        } else {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
        }
        view.setOnClickListener(v -> {
            Tracker.onClick(v);
            // The tag is read at tap time, so repeated taps without a rebind still alternate
            // between selected and normal.
            if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                item.setTag(TeamMemberListAdapter.TeamMemberItemTag.SELECTED);
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
                getAdapter().getAddMemberCallback().onAddMember(item.getUserInfo().getAccount());
            } else {
                item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
                getAdapter().getRemoveMemberCallback().onRemoveMember(item.getUserInfo().getAccount());
            }
            getAdapter().notifyDataSetChanged();
        });


    }
}
