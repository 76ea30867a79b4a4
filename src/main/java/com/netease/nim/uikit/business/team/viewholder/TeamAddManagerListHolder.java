/*
 * Binds a member row for picking new team managers, where the checkbox reflects the member's role
 * and, for ordinary members, its selected tag. Tapping an ordinary member toggles its tag, reports
 * the account through the adapter's add or remove callback and refreshes the whole list. A new
 * selection is refused once existing managers plus selections would exceed five.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamAddManagerActivity;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamAddManagerListHolder extends TeamMemberListHolder {
    private View view;
    private ImageView selectCheckBox;
    private Context context;

    public TeamAddManagerListHolder(Context context, View view, TeamMemberListAdapter adapter) {
        super(context, view, adapter);
        this.context = context;
        this.view = view;
        selectCheckBox = (ImageView) view.findViewById(R.id.selectCheckBox);

    }

    @Override
    public void refresh(TeamMemberListAdapter.TeamMemberItem item, TeamMemberHolderEventListener eventListener) {
        super.refresh(item, eventListener);
        // Recycled holders may still carry a previous row's listener, so it is cleared first;
        // owner and admin rows end up with no click action.
        view.setOnClickListener(null);


        selectCheckBox.setVisibility(View.VISIBLE);
        if ("owner".equals(item.getDesc())) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_unable_click);
        } else if ("admin".equals(item.getDesc())) {
            selectCheckBox.setImageResource(R.drawable.common_check_box_grey);
        }


        if ("normal".equals(item.getDesc())) {
            if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
            } else {
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
            }
            view.setOnClickListener(v -> {
                Tracker.onClick(v);
                if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.NORMAL) {
                    // The holder must be created with an AdvancedTeamAddManagerActivity context,
                    // or this cast throws ClassCastException.
                    AdvancedTeamAddManagerActivity context = (AdvancedTeamAddManagerActivity) this.context;
                    // Counts the existing managers, those already picked and this one. For
                    // example, 3 managers and 2 picked give 3 + 2 + 1 = 6 > 5, so a dialog is
                    // shown and nothing changes.
                    if (context.getTeamManagerCount() + context.getSelectedMembers().size() + 1 > 5) {
                        DialogUtils.INSTANCE.showAlertDialog((Activity) this.context, null, "最多只能添加5个群管理员", true, "确定");
                        return;
                    }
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
}
