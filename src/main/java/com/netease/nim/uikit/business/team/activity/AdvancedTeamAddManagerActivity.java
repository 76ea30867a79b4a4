/*
 * Lets the user pick team members to make team managers. The member list panel is built with this
 * activity as its delegate and as its add, remove and click listener. Its add and remove callbacks
 * keep a horizontal avatar strip (selectedAdapter) in step, and refreshSelectCount then updates
 * the strip, the count label and the confirm button. Members are fetched asynchronously into the
 * panel. Confirming sends the selected accounts to TeamService.addManagers; on success it updates
 * the local manager extension and closes the screen after 500 ms.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.base.TitleBarHelper;
import com.ixtavan.tata.library.utils.Blog;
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
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class AdvancedTeamAddManagerActivity extends BaseActivity implements TeamMemberDelegate, TeamMemberListAdapter.RemoveMemberCallback,
        TeamMemberListAdapter.AddMemberCallback, TeamMemberHolderEventListener {
    private static final String TAG = "AddTeamManagerActivity";
    /**
     * The intent key is shared by startActivity, which writes the team id, and parseIntentData,
     * which reads it.
     */
    private static final String EXTRA_ID = "EXTRA_ID";
    private String teamId;
    private TextView totalSelectCountTextView;
    private TextView selectedContentTextView;
    private AdvancedTeamMemberListPanel advancedTeamMemberListPanel;
    private RelativeLayout bottomRelativeLayout;

    /**
     * Holds the current selection; addManagers and getSelectedMembers both read their account list
     * from it.
     */
    public TeamRemoveMemberSelectAvatarAdapter selectedAdapter;
    private RecyclerView selectedRecyclerView;

    public static final int TEAM_MANAGER_MAX_COUNT = 5;

    public static void startActivity(Activity activity, String teamId) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, teamId);
        intent.setClass(activity, AdvancedTeamAddManagerActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsing must run before findViews, setListener and requestData because they use the
        // panel it creates. A missing id finishes the activity before any view is set up, which is
        // why onDestroy checks the panel for null.
        boolean success = parseIntentData();
        if (!success) {
            ToastUtils.showToast("参数错误");
            finish();
            return;
        }

        findViews();
        setListener();
        requestData();
    }

    private boolean parseIntentData() {
        teamId = getIntent().getStringExtra(EXTRA_ID);

        if (TextUtils.isEmpty(teamId)) {
            return false;
        }
        // The activity is passed four times because it implements the four delegate and callback
        // interfaces; the last argument is null.
        advancedTeamMemberListPanel = new AdvancedTeamMemberListPanel(this, teamId, this,
                this, this, this, null);
        return true;
    }

    private void findViews() {
        totalSelectCountTextView = findViewById(R.id.totalSelectCountTextView);
        // This text is temporary: refreshSelectCount, at the end of findViews, replaces it
        // according to the selection size.
        totalSelectCountTextView.setText(R.string.ok);

        selectedRecyclerView = (RecyclerView) findViewById(R.id.contact_select_area_grid);
        selectedContentTextView = findViewById(R.id.selectContentTextView);
        bottomRelativeLayout = findViewById(R.id.bottomRelativeLayout);
        bottomRelativeLayout.setVisibility(View.VISIBLE);

        ScrollSpeedLinearLayoutManger layoutManager = new ScrollSpeedLinearLayoutManger(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(layoutManager);

        selectedAdapter = new TeamRemoveMemberSelectAvatarAdapter(this);
        selectedRecyclerView.setAdapter(selectedAdapter);

        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        mDivider.setDrawable(getDrawable(R.drawable.message_team_member_list_listview_divider));
        selectedRecyclerView.addItemDecoration(mDivider);

        // The adapter is still empty here, so this first call hides the strip and leaves the
        // confirm button dimmed and without a click listener.
        refreshSelectCount();
    }

    private void setListener() {
        // Tapping an avatar in the strip deselects that member. The loop finds the first SELECTED
        // panel item with that account, resets it to NORMAL, redraws the panel and runs
        // onRemoveMember. If nothing matches, the tap has no effect.
        selectedAdapter.setEventListener(new TeamMemberHolderEventListener() {
            @Override
            public void onHeadImageViewClick(String account) {

                for (TeamMemberListAdapter.TeamMemberItem t : advancedTeamMemberListPanel.dataSource) {
                    if (t.getTag() == TeamMemberListAdapter.TeamMemberItemTag.SELECTED) {
                        if (account.equals(t.getUserInfo().getAccount())) {
                            t.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
                            advancedTeamMemberListPanel.adapter.notifyDataSetChanged();
                            AdvancedTeamAddManagerActivity.this.onRemoveMember(account);
                            break;
                        }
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
            // The fetch may return after the activity has been destroyed, so the result is dropped
            // then.
            if (isDestroyedCompatible()) {
                return;
            }
            // A failed fetch or an empty list leaves the panel unchanged and shows no message.
            if (success && data != null && !data.isEmpty()) {
                advancedTeamMemberListPanel.updateTeamMember(data);
            }
        });
    }

    private void addManagers() {
        // The list is kept final so that the same accounts sent to the SDK are passed to
        // updateTeamManagerExtension in the success callback.
        final List<String> accountList = selectedAdapter.getSelectedContactItems();
        NIMClient.getService(TeamService.class).addManagers(teamId, accountList).setCallback(new RequestCallback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> param) {
                TeamHelper.updateTeamManagerExtension(teamId, accountList, true);
                ToastUtils.showSuccessImageToast(getString(R.string.message_add_success));
                // Finishing is posted with a 500 ms delay on the activity handler; onDestroy
                // clears pending callbacks, so it is dropped if the activity is already gone.
                getHandler().postDelayed(() -> finish(), 500);
            }

            @Override
            public void onFailed(int code) {
                Blog.e(TAG, "addManagers failed coed=" + code);
                ToastUtils.showToast(getString(R.string.message_add_failed));
            }

            @Override
            public void onException(Throwable exception) {
                Blog.e(TAG, "addManagers failed exception:" + exception.getMessage());
                ToastUtils.showToast(getString(R.string.message_add_failed));
            }
        });
    }

    @Override
    public void onHeadImageViewClick(String account) {

    }

    @Override
    public TeamMemberDelegate.TYPE getListViewType() {
        // Tells the member list that it runs in ADD_MANAGER mode.
        return TeamMemberDelegate.TYPE.ADD_MANAGER;
    }

    @Override
    public void onRemoveMember(String account) {
        // A removal updates the strip first, then redraws the panel and recomputes the count and
        // button state.
        selectedAdapter.removeContact(account);
        advancedTeamMemberListPanel.notifyDataSetChanged();
        refreshSelectCount();
    }

    @Override
    public void onAddMember(String account) {
        selectedAdapter.addContact(account);
        // Scrolls to the last position so the newest avatar is visible.
        selectedRecyclerView.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
        refreshSelectCount();
    }

    @Override
    public void notifySelfPermissionResult(boolean hasPermission, boolean isSelf) {

    }

    @Override
    public void onHolderViewClick(String account) {

    }

    private void refreshSelectCount() {
        int selectMemberCount = selectedAdapter.getItemCount();
        // The strip's parent view counts as the select area and is shown or hidden as a whole.
        View selectArea = (View) selectedRecyclerView.getParent();

        if (selectMemberCount == 0) {
            selectArea.setVisibility(View.GONE);
            selectedContentTextView.setVisibility(View.GONE);
            // With no selection the confirm button loses its listener and is dimmed to 0.6 alpha,
            // so tapping it does nothing.
            totalSelectCountTextView.setOnClickListener(null);
            totalSelectCountTextView.setText(getString(R.string.sure));
            totalSelectCountTextView.setAlpha(0.6f);
        } else {
            selectArea.setVisibility(View.VISIBLE);
            selectedContentTextView.setVisibility(View.VISIBLE);
            // For example, three selected members show "3人" in the label and "确定(3)" on the
            // button.
            selectedContentTextView.setText(String.format("%s人", selectMemberCount));
            totalSelectCountTextView.setText(String.format("确定(%s)", selectMemberCount));
            totalSelectCountTextView.setAlpha(1f);
            // A new listener replaces the old one on each refresh while the selection is
            // non-empty.
            totalSelectCountTextView.setOnClickListener(view -> {
                Tracker.onClick(view);
                addManagers();
            });
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_add_team_manager;
    }

    @Override
    public View getMiddleView(Context context) {
        return TitleBarHelper.INSTANCE.createMiddleView(getString(R.string.message_add_manager), context);
    }

    @Override
    public View getLeftView(Context context) {
        return TitleBarHelper.INSTANCE.createCancelBackView(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the delayed finish posted by addManagers along with any other pending handler
        // work.
        getHandler().removeCallbacksAndMessages(null);
        if (advancedTeamMemberListPanel != null) {
            advancedTeamMemberListPanel.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Returns the same selection that addManagers sends.
     */
    public List<String> getSelectedMembers() {
        return selectedAdapter.getSelectedContactItems();
    }

    public int getTeamManagerCount() {
        // The manager count comes from the panel's loaded member data.
        return advancedTeamMemberListPanel.getTeamManagerCount();
    }

}
