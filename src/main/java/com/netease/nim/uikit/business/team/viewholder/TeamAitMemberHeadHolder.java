/*
 * Binds the header row of the mention list that stands for the whole team. Its title shows the
 * member count only when team numbers are visible or the current user is owner or manager. A tap
 * reports the fixed code "AIT_ALL" through onHolderViewClick.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamAitMemberHeadHolder extends RecyclerView.ViewHolder {
    private View view;
    private TeamMemberListAdapter teamMemberListAdapter;
    private TextView aitAllTextView;

    public TeamAitMemberHeadHolder(Context context, View view, TeamMemberListAdapter teamMemberListAdapter) {
        super(view);
        this.view = view;
        aitAllTextView = (TextView) view.findViewById(R.id.ait_all_tv);
        this.teamMemberListAdapter = teamMemberListAdapter;

    }

    public void refresh(int memberCount, TeamMemberHolderEventListener eventListener) {
        String titleText;
        if (TeamSecretConfigHelper.isTeamNumberVisible() || TeamSecretConfigHelper.isOwnerOrManager()) {
            titleText = String.format(aitAllTextView.getResources().getString(R.string.message_all_team_member), memberCount);
        } else {
            titleText = aitAllTextView.getResources().getString(R.string.message_all_team_member_);
        }
        aitAllTextView.setText(titleText);
        // A new listener is set on each refresh, so the active one captures the latest
        // eventListener; a null listener means the tap is only tracked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (null != eventListener) {
                    eventListener.onHolderViewClick("AIT_ALL");
                }
            }
        });
    }

}
