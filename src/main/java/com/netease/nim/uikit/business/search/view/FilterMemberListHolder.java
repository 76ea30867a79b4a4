/*
 * Binds one member row of the filter list: avatar, name, a role or status label, a bracketed
 * company short name and a selection check box. Each refresh sets every one of these from the
 * item's SessionMemberBean, either filling or clearing it, so a recycled row keeps nothing from
 * the member it showed before. Tapping the row flips the item's tag between NORMAL and SELECTED,
 * swaps the check image and passes the member to the add or remove callback given to the
 * constructor. The selection state lives on the item, not on the holder, so it is restored
 * whenever the row is bound again.
 */
package com.netease.nim.uikit.business.search.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter;
import com.netease.nim.uikit.business.search.data.SessionMemberBean;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

public class FilterMemberListHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected RoundedImageView avatarImageView;
    private View view;
    private TextView groupShowNameTextView;
    private TextView positionTextView;
    private View itemDivider;
    private TextView companyShortNameTv;
    private ImageView selectCheckBox;
    private FilterMemberListAdapter.AddMemberCallback addMemberCallback;
    private FilterMemberListAdapter.RemoveMemberCallback removeMemberCallback;

    public FilterMemberListHolder(Context context, View view, FilterMemberListAdapter.AddMemberCallback addMemberCallback, FilterMemberListAdapter.RemoveMemberCallback removeMemberCallback) {
        super(view);

        this.context = context;
        this.view = view;
        this.addMemberCallback = addMemberCallback;
        this.removeMemberCallback = removeMemberCallback;
        avatarImageView = view.findViewById(R.id.avatarImageView);
        groupShowNameTextView = view.findViewById(R.id.groupShowNameTextView);
        positionTextView = view.findViewById(R.id.positionTextView);
        companyShortNameTv = view.findViewById(R.id.tv_label_company_short_name);
        itemDivider = view.findViewById(R.id.item_divider);

        selectCheckBox = view.findViewById(R.id.selectCheckBox);
        // The signature line is hidden once here, and nothing in this holder shows it again.
        view.findViewById(R.id.signatureTextView).setVisibility(View.GONE);
    }


    public void refresh(FilterMemberListAdapter.TeamMemberItem item) {
        SessionMemberBean user = item.getUserInfo();
        // Glide ties the load to avatarImageView, so binding a recycled row replaces any earlier
        // request for that view.
        Glide.with(context).load(user.getAvatarThumb()).apply(GlideUtils.getCommonRequestOptions()).into(avatarImageView);

        groupShowNameTextView.setText(user.getName());
        // Shown on every refresh because hideDividerView may have hidden it during an earlier
        // binding of this recycled row.
        itemDivider.setVisibility(View.VISIBLE);

        setLabel(user);
        setCompanyShortName(user);
        setSelectCheckBox(item, user);
    }

    // member types: 1 owner, 2 manager, 7 robot
    private void setLabel(SessionMemberBean user) {
        // Member type is checked before HR status, so an owner, manager or bot who has resigned
        // still shows the role label. Only members of other types reach the resignation check.
        if (user.getMemberType() == 1) {
            positionTextView.setText(R.string.message_team_owner);
            positionTextView.setTextColor(Color.parseColor("#FF8933"));
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_admin_bg);
        } else if (user.getMemberType() == 2) {
            positionTextView.setTextColor(Color.parseColor("#F7B500"));
            positionTextView.setText(R.string.message_team_manager);
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_manager_bg);
        } else if (user.getMemberType() == 7) {
            positionTextView.setTextColor(Color.parseColor("#006EF7"));
            positionTextView.setText(R.string.message_bot);
            positionTextView.setBackgroundResource(R.drawable.message_team_member_type_robot_bg);
        } else if (UserInfoHelper.isUserResignationByHrStatus(user.getHrStatus())) {
            positionTextView.setTextColor(Color.parseColor("#9899A8"));
            positionTextView.setText(R.string.common_hr_status);
            positionTextView.setBackgroundResource(R.drawable.message_hr_status_bg);
        } else {
            // Both the text and the background are cleared, so a recycled row does not keep the
            // previous member's label.
            positionTextView.setText(null);
            positionTextView.setBackground(null);
        }
    }

    private void setCompanyShortName(SessionMemberBean user) {
        // The label shows only when the lookup by imCode yields text. The looked-up short name is
        // then wrapped, so "ABC" shows as "[ABC]". Otherwise the label is hidden, so a recycled
        // row drops its old text.
        String companyShortName = UserInfoHelper.getCompanyShortName(user.getImCode());
        if (!TextUtils.isEmpty(companyShortName)) {
            companyShortNameTv.setText(String.format("[%s]", companyShortName));
            companyShortNameTv.setVisibility(View.VISIBLE);
        } else {
            companyShortNameTv.setVisibility(View.GONE);
        }
    }

    private void setSelectCheckBox(FilterMemberListAdapter.TeamMemberItem item, SessionMemberBean user) {
        // The check image is set from the item's current tag on each bind, so it matches whatever
        // tag the item carries when it is shown.
        selectCheckBox.setVisibility(View.VISIBLE);
        if (item.getTag() == FilterMemberListAdapter.TeamMemberItemTag.NORMAL) {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
        } else {
            selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
        }

        // A new listener is set on each bind so that the lambda captures this binding's item and
        // user, not those of a member the row showed earlier.
        view.setOnClickListener(v -> {
            Tracker.onClick(v);
            // The tag is changed before the callback runs, so a list refresh started from the
            // callback redraws the row with the new image.
            if (item.getTag() == FilterMemberListAdapter.TeamMemberItemTag.NORMAL) {
                item.setTag(FilterMemberListAdapter.TeamMemberItemTag.SELECTED);
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_selected);
                addMemberCallback.onAddMember(user);
            } else {
                item.setTag(FilterMemberListAdapter.TeamMemberItemTag.NORMAL);
                selectCheckBox.setImageResource(R.drawable.message_contact_check_box_normal);
                removeMemberCallback.onRemoveMember(user);
            }
        });
    }

    /**
     * This hides the divider only until the next refresh, which makes it visible again.
     */
    public void hideDividerView() {
        itemDivider.setVisibility(View.GONE);
    }
}
