/*
 * Row holder for a divider in the member list. It looks up the character TextView once, and each
 * refresh writes the item's start character into it, turning a char such as '#' into the
 * one-letter string "#".
 */
package com.netease.nim.uikit.business.search.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter;

public class FilterMemberListDividerHolder extends RecyclerView.ViewHolder {
    private TextView dividerTv;

    public FilterMemberListDividerHolder(Context context, View view) {
        super(view);

        dividerTv = (TextView) view.findViewById(R.id.divider_item_char_tv);
    }

    public void refresh(FilterMemberListAdapter.TeamMemberItem item) {
        dividerTv.setText(String.valueOf(item.getStartChar()));
    }
}
