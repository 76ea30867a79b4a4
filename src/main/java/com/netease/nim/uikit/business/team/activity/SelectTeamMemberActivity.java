/*
 * Lets the user pick team members up to a maximum given by the caller, and returns their accounts.
 * onCreate runs parseIntentData, findViews, setListener and requestData in that order. The panel
 * built from the team id owns the member list, while contactSelectedAdapter mirrors the chosen
 * accounts in a horizontal strip. onAddMember, onRemoveMember (also reached by tapping an avatar
 * in the strip) and the select-all title button all call updateSubmitButton, which refreshes the
 * counters and arms the confirm button. Confirming puts the account list under RESULT_DATA and
 * finishes with RESULT_OK.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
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
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nim.uikit.business.team.adapter.TeamRemoveMemberSelectAvatarAdapter;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;

import java.util.ArrayList;
import java.util.List;

public class SelectTeamMemberActivity extends BaseActivity implements TeamMemberDelegate, TeamMemberListAdapter.RemoveMemberCallback, TeamMemberListAdapter.AddMemberCallback {

    private static final String EXTRA_ID = "EXTRA_ID";

    private static final String EXTRA_MAX_SELECT_MEMBER_COUNT = "EXTRA_MAX_SELECT_MEMBER_COUNT";

    /**
     * Result-intent key; its value is the list of selected account strings.
     */
    public static final String RESULT_DATA = "data";

    // 已选名单
    private RecyclerView imageSelectedRecyclerView;

    // 已选名单的Adapter
    public TeamRemoveMemberSelectAvatarAdapter contactSelectedAdapter;

    // 确定按钮
    private TextView totalSelectCountTextView;

    /* 确定按钮旁的已选人数：X人 */
    private TextView selectContentTextView;

    /**
     * 全选
     */
    private TextView rightView;

    private String teamId;

    private AdvancedTeamMemberListPanel advancedTeamMemberListPanel;

    /**
     * Read from the intent with a default of 0; with 0, the confirm check refuses every non-empty
     * selection.
     */
    private int maxSelectMemberCount;

    /**
     * @param teamId             群id
     * @param maxSelectedMembers 最大选择数量
     */
    public static void startActivityForResult(Activity fragment, String teamId, int maxSelectedMembers, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, teamId);
        intent.putExtra(EXTRA_MAX_SELECT_MEMBER_COUNT, maxSelectedMembers);
        intent.setClass(fragment,SelectTeamMemberActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayout() {
        return R.layout.message_select_team_member_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the panel must exist before setListener's callback and requestData
        // use it, and findViews must run before updateSubmitButton touches the views.
        parseIntentData();
        findViews();
        setListener();
        requestData();
    }

    @Override
    protected void onDestroy() {
        // 参数错误时面板未创建
        if (advancedTeamMemberListPanel != null) {
            advancedTeamMemberListPanel.onDestroy();
        }
        super.onDestroy();
    }

    private void parseIntentData() {
        // A missing or empty id shows an error toast and finishes before anything else is read.
        teamId = getIntent().getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(teamId)) {
            ToastUtils.showToast("参数错误");
            finish();
            return;
        }
        maxSelectMemberCount = getIntent().getIntExtra(EXTRA_MAX_SELECT_MEMBER_COUNT, 0);
        // The activity implements the delegate and both member callbacks and is passed in several
        // argument positions, so panel events come back through methods of this class.
        advancedTeamMemberListPanel = new AdvancedTeamMemberListPanel(this, teamId, this, this, this, null, null, true, false);
    }

    private void findViews() {
        totalSelectCountTextView = findViewById(R.id.totalSelectCountTextView);

        selectContentTextView = findViewById(R.id.selectContentTextView);

        RelativeLayout bottomRelativeLayout = (RelativeLayout) findViewById(R.id.bottomRelativeLayout);
        // Shows the bottom bar that holds the selection strip and the confirm button.
        bottomRelativeLayout.setVisibility(View.VISIBLE);


        imageSelectedRecyclerView = (RecyclerView) findViewById(R.id.contact_select_area_grid);

        // Selected avatars scroll horizontally, with a divider drawable between items.
        ScrollSpeedLinearLayoutManger layoutManger = new ScrollSpeedLinearLayoutManger(this);
        layoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageSelectedRecyclerView.setLayoutManager(layoutManger);
        contactSelectedAdapter = new TeamRemoveMemberSelectAvatarAdapter(this);
        imageSelectedRecyclerView.setAdapter(contactSelectedAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, RecyclerView.HORIZONTAL);
        Drawable drawable = getDrawable(R.drawable.message_team_member_list_listview_divider);
        itemDecoration.setDrawable(drawable);
        imageSelectedRecyclerView.addItemDecoration(itemDecoration);
    }

    private void setListener() {
        // Tapping an avatar finds the first SELECTED panel item with that account, resets it to
        // NORMAL, refreshes the panel and removes the account from the strip; if nothing matches,
        // nothing changes.
        contactSelectedAdapter.setEventListener(new TeamMemberHolderEventListener() {
            @Override
            public void onHeadImageViewClick(String account) {
                for (TeamMemberListAdapter.TeamMemberItem item: advancedTeamMemberListPanel.dataSource) {
                    if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.SELECTED && account.equals(item.getUserInfo().getAccount())) {
                        item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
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
        // The callback can arrive after the activity is destroyed, so the panel is left alone in
        // that case; a failed or empty fetch leaves the list and button text unchanged.
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, (success, members, code) -> {
            if (success && members != null && !members.isEmpty()) {
                if (isDestroyedCompatible()) {
                    return;
                }
                advancedTeamMemberListPanel.updateTeamMember(members);

                setTeamMemberCountView();
            }
        });
    }

    private void setTeamMemberCountView() {
        // With a maximum of 5 this reads "确定(1/5)"; the button stays dimmed and has no click
        // listener until something is selected.
        String title = String.format("确定(1/%s)", maxSelectMemberCount);
        totalSelectCountTextView.setText(title);

        // 半透明
        totalSelectCountTextView.setAlpha(0.6f);
    }

    @Override
    public void notifySelfPermissionResult(boolean isOwner, boolean isManager) {
        // 初始化权限
        if (isOwner || isManager || TeamSecretConfigHelper.isTeamMemberVisible()) {

        } else {
            // 隐藏群组成员数据
            advancedTeamMemberListPanel.setNeedHideTeamMemberData();
            advancedTeamMemberListPanel.hideTeamMemberData();

            rightView.setVisibility(View.GONE);
        }
    }

    // 账号列表是否只读，不能对账号列表进行修改
    @Override
    public TYPE getListViewType() {
        return TYPE.SELECT;
    }

    @Override
    public void onRemoveMember(String account) {
        // Any removal resets the title button to "choose all", so its next press selects everyone
        // again rather than clearing.
        rightView.setText(getResources().getString(R.string.choose_all));

        contactSelectedAdapter.removeContact(account);
        updateSubmitButton();
        advancedTeamMemberListPanel.notifyDataSetChanged();
    }

    /**
     * 初始化确定按钮
     */
    private void updateSubmitButton() {
        int selectedCount = contactSelectedAdapter.getItemCount();

        // 已选名单所在的容器
        View imageSelectedRecyclerView = (View) this.imageSelectedRecyclerView.getParent();

        // 空列表的时候
        if (selectedCount == 0) {
            imageSelectedRecyclerView.setVisibility(View.GONE);

            // 《已选项目：X人》
            selectContentTextView.setVisibility(View.GONE);

            // With the listener removed, tapping the dimmed button does nothing.
            totalSelectCountTextView.setOnClickListener(null);
            String title = String.format("确定(1/%s)", maxSelectMemberCount);
            totalSelectCountTextView.setText(title);

            // 半透明
            totalSelectCountTextView.setAlpha(0.6f);
        } else {
            imageSelectedRecyclerView.setVisibility(View.VISIBLE);

            // 《已选项目：X人》
            selectContentTextView.setVisibility(View.VISIBLE);
            // Both counters show the adapter count plus one: with 2 selected accounts and a
            // maximum of 5, they read "3人" and "确定(3/5)".
            selectContentTextView.setText(String.format("%s人", selectedCount + 1));

            totalSelectCountTextView.setText(String.format("确定(%s/%s)", selectedCount + 1, maxSelectMemberCount));
            // 不透明
            totalSelectCountTextView.setAlpha(1.0f);

            // 已经选择的联系人列表
            List<String> selectedContactItems = contactSelectedAdapter.getSelectedContactItems();
            // The listener is replaced on every update, so it always refers to the list fetched in
            // the latest call.
            totalSelectCountTextView.setOnClickListener(v -> {
                Tracker.onClick(v);

                // The same plus one applies to the limit: with a maximum of 5, four accounts pass
                // (4 + 1 > 5 is false) and five are refused with a toast.
                if (selectedContactItems.size() + 1 > maxSelectMemberCount) {
                    ToastUtils.showToast(R.string.message_select_attendees_more_max_count);
                    return;
                }

                // The cast only succeeds if the adapter returns an ArrayList.
                completeSelect((ArrayList<String>) selectedContactItems);
            });
        }
    }

    private void completeSelect(ArrayList<String> selectedContactItems) {

        Intent data = new Intent();
        // An ArrayList matches Intent's Serializable putExtra overload, so the list is stored as a
        // Serializable extra.
        data.putExtra(RESULT_DATA, selectedContactItems);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onAddMember(String account) {
        // The view scrolls to the last position after adding, so the newly appended avatar comes
        // into view.
        contactSelectedAdapter.addContact(account);
        updateSubmitButton();
        imageSelectedRecyclerView.smoothScrollToPosition(contactSelectedAdapter.getItemCount()-1);
    }

    /**
     * 全选/取消全选
     */
    public void selectAllMemberOrCancelSelectAllMember() {
        // Needs both the panel and the strip adapter; if either is null, it only logs an error.
        if (advancedTeamMemberListPanel != null
                && contactSelectedAdapter != null) {
            advancedTeamMemberListPanel.searchKeyIsNull();

            // The button's current text is the select-all state: "choose all" selects every member
            // and flips the text to cancel; any other text clears everything and flips it back.
            if (getResources().getString(R.string.choose_all).equals(rightView.getText().toString())) {
                List<String> allContactItems = advancedTeamMemberListPanel.selectAllTeamMember();
                contactSelectedAdapter.addAllContact(allContactItems);
                rightView.setText(getResources().getString(R.string.choose_all_cancel));
            } else {
                advancedTeamMemberListPanel.cancelSelectAllTeamMember();
                contactSelectedAdapter.removeAll();
                rightView.setText(getResources().getString(R.string.choose_all));
            }

            updateSubmitButton();
        } else {
            Blog.e("SelectTeamMemberActivity", "selectAllMemberOrCancelSelectAllMember.params error.");
        }
    }

    @Override
    public View getLeftView(Context context) {
        TextView leftView = new TextView(this);
        leftView.setText(getResources().getString(R.string.message_cancel));
        leftView.setTextSize(17);
        leftView.setTextColor(getResources().getColor(R.color.color_6D6E7B));
        leftView.setAlpha(0.8f);
        // The panel's back handling runs before finishing; no result is set, so the caller
        // receives RESULT_CANCELED.
        leftView.setOnClickListener(v -> {
            Tracker.onClick(v);
            advancedTeamMemberListPanel.onBackPressed();
            finish();
        });

        return leftView;
    }

    @Override
    public View getMiddleView(Context context) {
        return TitleBarHelper.INSTANCE.createMiddleView(getResources().getString(R.string.message_select_attendees),context);
    }

    @Override
    public View getRightView(Context context) {
        // Created here and kept in a field, because onRemoveMember, notifySelfPermissionResult and
        // the select-all toggle all read or change it after the title bar is built.
        rightView = new TextView(this);
        TextViewCompat.setTextAppearance(rightView, R.style.me_TitleSaveText);
        rightView.setText(getResources().getString(R.string.choose_all));
        rightView.setOnClickListener(v -> {
            Tracker.onClick(v);
            selectAllMemberOrCancelSelectAllMember();
        });

        return rightView;
    }
}
