/*
 * Lets the user pick several team members and remove them in one request. The panel shows the
 * members in REMOVE_LIST mode and reports each pick through onAddMember and onRemoveMember. Those
 * calls keep a horizontal avatar strip and the confirm button's count in step with the picks.
 * Tapping an avatar in the strip clears that member's SELECTED tag in the panel and then drops the
 * avatar. Confirming shows a dialog naming up to three people and sends removeMembers. On success
 * the screen finishes with RESULT_OK and EXTRA_DATA true.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.base.TitleBarHelper;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.widget.ScrollSpeedLinearLayoutManger;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nim.uikit.business.team.adapter.TeamRemoveMemberSelectAvatarAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;

import java.util.List;

public class AdvancedTeamRemoveMemberActivity extends BaseActivity implements
        TeamMemberDelegate,
        TeamMemberListAdapter.RemoveMemberCallback, TeamMemberListAdapter.AddMemberCallback {

    private AdvancedTeamMemberListPanel advancedTeamMemberListPanel;
    /**
     * Holds the chosen accounts shown in the strip. Its item count drives the confirm button.
     */
    public TeamRemoveMemberSelectAvatarAdapter contactSelectedAdapter;
    private RecyclerView imageSelectedRecyclerView;
    private String teamId;
    private static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    private TextView rightView;
    /**
     * The member list screen checks for this code in onActivityResult.
     */
    public static final int REQ_CODE_REMOVE_MEMBER_LIST = 104;
    private ScrollSpeedLinearLayoutManger linearLayoutManager;

    /**
     * 启动移除群成员页面
     */
    public static void startActivityForResult(Activity context, String teamId, int code) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, teamId);
        intent.setClass(context, AdvancedTeamRemoveMemberActivity.class);
        context.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no team id the panel is never built, so the screen finishes before findViews and
        // requestData.
        if (!parseIntentData()) {
            ToastUtils.showToast("参数错误");
            finish();
            return;
        }
        // findViews has to run before any pick arrives, because onAddMember and onRemoveMember use
        // the strip and its adapter.
        findViews();
        requestData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (advancedTeamMemberListPanel != null) {
            advancedTeamMemberListPanel.onDestroy();
        }
    }

    private void setResultAndFinish() {
        Intent intent = new Intent();
        if (advancedTeamMemberListPanel != null) {
            intent.putExtra(EXTRA_DATA, advancedTeamMemberListPanel.isMemberChange());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean parseIntentData() {
        teamId = getIntent().getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(teamId)) {
            return false;
        }

        // The fifth argument is this activity and the sixth is null, the opposite of the member
        // list screen.
        advancedTeamMemberListPanel = new AdvancedTeamMemberListPanel(this, teamId, this, this,
                this, null, null);
        return true;
    }

    private void findViews() {
        imageSelectedRecyclerView = findViewById(R.id.contact_select_area_grid);

        linearLayoutManager = new ScrollSpeedLinearLayoutManger(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageSelectedRecyclerView.setLayoutManager(linearLayoutManager);

        contactSelectedAdapter = new TeamRemoveMemberSelectAvatarAdapter(this);
        imageSelectedRecyclerView.setAdapter(contactSelectedAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.message_team_member_list_listview_divider));
        imageSelectedRecyclerView.addItemDecoration(dividerItemDecoration);

        // Finds the first SELECTED item with the tapped account, resets it to NORMAL, and
        // refreshes the list. It then calls onRemoveMember to drop the avatar and update the
        // button. If no selected item matches, nothing happens.
        contactSelectedAdapter.setEventListener(new TeamMemberHolderEventListener() {
            @Override
            public void onHeadImageViewClick(String account) {
                List<TeamMemberListAdapter.TeamMemberItem> data = advancedTeamMemberListPanel.dataSource;
                for (TeamMemberListAdapter.TeamMemberItem teamMemberItem : data) {
                    if (teamMemberItem.getTag() == TeamMemberListAdapter.TeamMemberItemTag.SELECTED
                            && account.equals(teamMemberItem.getUserInfo().getAccount())) {
                        teamMemberItem.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
                        advancedTeamMemberListPanel.adapter.notifyDataSetChanged();
                        onRemoveMember(account);
                        break;
                    }
                }
            }

            @Override
            public void onHolderViewClick(String account) {

            }

        });
    }

    private void requestData() {
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, (success, data, code) -> {
            // Late or failed answers are ignored, and so is an empty list.
            if (isDestroyedCompatible() || !success || data == null || data.isEmpty()) {
                return;
            }
            advancedTeamMemberListPanel.updateTeamMember(data);
        });

    }

    @Override
    public TYPE getListViewType() {
        return TYPE.REMOVE_LIST;
    }


    /**
     * Only delegates to the superclass, because this screen starts no children.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_team_member_remove_layout;
    }

    @Nullable
    @Override
    public View getLeftView(Context context) {
        TextView mTvLeft = new TextView(this);
        mTvLeft.setText("取消");
        mTvLeft.setTextColor(Color.parseColor("#6D6E7B"));
        mTvLeft.setOnClickListener(v -> {
            Tracker.onClick(v);
            advancedTeamMemberListPanel.onBackPressed();
            setResultAndFinish();
        });
        return mTvLeft;
    }


    @Nullable
    @Override
    public View getMiddleView(Context context) {
        return TitleBarHelper.INSTANCE.createMiddleView("移除成员", context);
    }

    /**
     * Permission results are not used on this screen.
     */
    @Override
    public void notifySelfPermissionResult(boolean isSelfAdmin, boolean isSelfManage) {

    }

    @Nullable
    @Override
    public View getRightView(Context context) {
        // Only the inner TextView is kept. updateSubmitButton changes its text, alpha and click
        // listener.
        View rightView = View.inflate(this, R.layout.nim_action_bar_right_selected_tv, null);
        this.rightView = rightView.findViewById(R.id.right_button_tv);
        return rightView;
    }


    @Override
    public void onRemoveMember(String account) {
        // The strip and button are updated before the panel refreshes, so its rows reflect the new
        // selection.
        contactSelectedAdapter.removeContact(account);
        updateSubmitButton();
        advancedTeamMemberListPanel.notifyDataSetChanged();

    }

    @Override
    public void onAddMember(String account) {
        contactSelectedAdapter.addContact(account);
        updateSubmitButton();
        // Scrolls to the newest avatar. After an add, count − 1 is the index of the last item.
        imageSelectedRecyclerView.smoothScrollToPosition(contactSelectedAdapter.getItemCount() - 1);
        advancedTeamMemberListPanel.notifyDataSetChanged();

    }

    /**
     * With zero picks the button is dimmed to 0.6, has no click listener, reads "确定(0)", and the
     * strip's parent is hidden. With picks it shows the count and a listener that uses the
     * selected list returned at this call.
     */
    private void updateSubmitButton() {
        int count = contactSelectedAdapter.getItemCount();
        View selectAreaLayout = (View) imageSelectedRecyclerView.getParent();
        if (count == 0) {
            rightView.setOnClickListener(null);
            rightView.setText("确定(0)");
            selectAreaLayout.setVisibility(View.GONE);
            rightView.setAlpha(0.6f);
        } else {
            rightView.setAlpha(1);
            selectAreaLayout.setVisibility(View.VISIBLE);
            rightView.setText(String.format("确定(%s)", count));
            List<String> selectedContactItems = contactSelectedAdapter.getSelectedContactItems();
            rightView.setOnClickListener(v -> {
                Tracker.onClick(v);
                StringBuffer memberNames = new StringBuffer();
                // Joins at most three display names with "、" and then removes the trailing
                // separator. When more than three are picked it appends "等N人". For picks A to E
                // the text is "A、B、C等5人", and a single pick gives just "A".
                for (int i = 0; i < Math.min(3, selectedContactItems.size()); i++) {
                    memberNames.append(TeamHelper.getTeamMemberDisplayName(teamId, selectedContactItems.get(i)));
                    memberNames.append("、");
                }
                memberNames.replace(memberNames.length() - 1, memberNames.length(), "");
                if (selectedContactItems.size() > 3) {
                    memberNames.append("等");
                    memberNames.append(selectedContactItems.size() + "人");
                }

                DialogUtils.showSubmitDialog(this, null, String.format("确定要删除%s么？", memberNames), "确定", "取消", v1 -> {
                    Tracker.onClick(v1);
                    removeFromTeam(selectedContactItems);
                }, null);

            });
        }
    }

    private void removeFromTeam(List<String> accounts) {

        // Sends one request for all chosen accounts. On success the change flag is set and the
        // screen finishes with it. On failure a toast shows and the screen stays open with the
        // selection intact.
        NIMClient.getService(TeamService.class).removeMembers(teamId, accounts).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ToastUtils.showSuccessImageToast(AdvancedTeamRemoveMemberActivity.this, "移除成功");
                advancedTeamMemberListPanel.setMemberChange(true);
                setResultAndFinish();
            }

            @Override
            public void onFailed(int code) {
                ToastUtils.showToast(AdvancedTeamRemoveMemberActivity.this, "移除失败");
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtils.showToast(AdvancedTeamRemoveMemberActivity.this, "移除失败");
            }
        });
    }

}
