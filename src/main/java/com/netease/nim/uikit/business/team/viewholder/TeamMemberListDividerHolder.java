/*
 * Binds a section divider row that shows a member item's start character as its heading.
 */
package com.netease.nim.uikit.business.team.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;

public class TeamMemberListDividerHolder extends  RecyclerView.ViewHolder {
    private TextView dividerTv;
    public TeamMemberListDividerHolder(Context context,  View view) {
        super(view);
        dividerTv = (TextView) view.findViewById(R.id.divider_item_char_tv);

    }

    public void refresh(TeamMemberListAdapter.TeamMemberItem item) {
        // String.valueOf is needed because a bare char would widen to int and select setText(int),
        // which expects a resource id.
        dividerTv.setText(String.valueOf(item.getStartChar()));
    }
}
