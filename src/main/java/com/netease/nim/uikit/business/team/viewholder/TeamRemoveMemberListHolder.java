/*
 * Binds a member row in the remove-member picker, with its checkbox always visible. The owner row
 * shows a grey box and cannot be tapped. Any other row toggles its tag on tap, reports the account
 * through the adapter's add or remove callback and refreshes the list.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamRemoveMemberListHolder extends TeamMemberListHolder {
    private View view;
    private ImageView selectCheckBox;

    public TeamRemoveMemberListHolder(Context context, View view, TeamMemberListAdapter adapter) {
        super(context, view, adapter);
        this.view = view;
        selectCheckBox = (ImageView) view.findViewById(R.id.selectCheckBox);
        selectCheckBox.setVisibility(View.VISIBLE);

    }

    @Override
    public void refresh(TeamMemberListAdapter.TeamMemberItem item, TeamMemberHolderEventListener eventListener) {
        super.refresh(item, eventListener);

        if ("owner".equals(item.getDesc())) {
            selectCheckBox.setImageResource(R.drawable.common_check_box_grey);
            // Holders are recycled, so without this an owner row could keep the toggle listener of
            // the member bound before, since the early return skips setting a new one.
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
            if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                item.setTag(TeamMemberListAdapter.TeamMemberItemTag.SELECTED);
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
                getAdapter().getAddMemberCallback().onAddMember(item.getUserInfo().getAccount());
            } else {
                item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
                getAdapter().getRemoveMemberCallback().onRemoveMember(item.getUserInfo().getAccount());
            }
            // Rebinds every row so all checkboxes are redrawn from the updated tags.
            getAdapter().notifyDataSetChanged();
        });


    }
}
