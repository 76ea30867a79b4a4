/*
 * Shows a team's members through AdvancedTeamMemberListPanel and lets the user open member pages,
 * add members, or remove them. onCreate reads the team id, builds the panel with this activity as
 * its delegate and listeners, then fetches the member list and hands it to the panel.
 * notifySelfPermissionResult stores the admin and manager flags, which decide the title text and
 * what the "more" sheet offers. The list is fetched again after an AddMemberToTeamSuccessEvent,
 * after a removal screen reports a change, or after a single removal succeeds. Cancel finishes
 * with RESULT_OK and EXTRA_DATA saying whether membership changed.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.event.AddMemberToTeamSuccessEvent;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.base.TitleBarHelper;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.data.vo.TeamExtension;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.model.Team;

import org.greenrobot.eventbus.Subscribe;

/**
 * This activity can be opened through ARouter with this path or through startActivityForResult.
 * The same path string is sent as "from" when the contact selector is opened.
 */
@Route(path = "/message/advanced/team/member/list")
public class AdvancedTeamMemberListActivity extends BaseActivity implements TeamMemberDelegate,
        TeamMemberHolderEventListener, TeamMemberListAdapter.RemoveMemberCallback {

    /**
     * Created in parseIntentData only after a non-empty team id is found, so it stays null when
     * onCreate bails out. onDestroy checks for that.
     */
    AdvancedTeamMemberListPanel advancedTeamMemberListPanel;
    private String teamId;
    private static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final int REQUEST_CODE_MEMBER_LIST = 102;

    /**
     * Both are false until notifySelfPermissionResult runs. They gate the exact member count in
     * the title and the remove entry in the bottom sheet.
     */
    private boolean isSelfAdmin, isSelfManager;
    /**
     * Both views are created by the title bar callbacks. The fetch callback in requestData writes
     * to middleView without a null check.
     */
    private ImageView rightView;
    private TextView middleView;

    /**
     * 启动群成员列表页面
     */
    public static void startActivityForResult(Activity context, String teamId, int code) {
        Intent intent = new Intent();
        // parseIntentData rejects a null or empty id under this key.
        intent.putExtra(EXTRA_ID, teamId);
        intent.setClass(context, AdvancedTeamMemberListActivity.class);
        context.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here keeps requestData from running when the panel was never created.
        if (!parseIntentData()) {
            ToastUtils.showToast("参数错误");
            finish();
            return;
        }
        requestData();
    }

    private boolean parseIntentData() {
        teamId = getIntent().getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(teamId)) {
            return false;
        }
        // The remove screen uses the same constructor with a different listener slot filled. Here
        // the fifth argument is null and the sixth is this activity.
        advancedTeamMemberListPanel = new AdvancedTeamMemberListPanel(this, teamId, this, this,
                null, this, null);
        return true;
    }

    private void requestData() {
        // The answer can arrive after the activity is gone, so it is dropped if the activity is
        // destroyed. A failed or empty fetch also returns early and leaves the previous list and
        // title untouched.
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId, (success, data, code) -> {
            if (!success || data == null || data.isEmpty()) {
                return;
            }
            if (isDestroyedCompatible()) {
                return;
            }
            advancedTeamMemberListPanel.updateTeamMember(data);
            // Only admins, managers, or teams with the number-visible setting see a count. For 12
            // members the title is "群成员(12)" and setRobotCount may replace it. Everyone else sees
            // the plain string resource.
            if (isSelfAdmin || isSelfManager || TeamSecretConfigHelper.isTeamNumberVisible()) {
                middleView.setText(String.format("群成员(%s)", data.size()));
                setRobotCount(data.size());
            } else {
                middleView.setText(middleView.getResources().getText(R.string.team_member));
            }

        });

    }

    /**
     * Splits the total into people and bots when the team extension reports robots. For size 12
     * and robotCount 2 it shows "群成员(10人&2bot)". A missing extension, missing robot data, or a
     * count of 0 leaves the title as set by requestData.
     */
    private void setRobotCount(int size) {
        TeamExtension teamExtension = TeamHelper.getTeamExtension(teamId);
        if (teamExtension != null && teamExtension.getTeamRobotMemberDto() != null) {
            int robotCount = teamExtension.getTeamRobotMemberDto().getTeamRobotCount();
            if (robotCount > 0) {
                middleView.setText(String.format("群成员(%s人&%sbot)", size - robotCount, robotCount));
            }
        }
    }

    /**
     * Runs when an AddMemberToTeamSuccessEvent is posted and reloads the list so new members
     * appear.
     */
    @Subscribe
    public void addMemberToTeam(AddMemberToTeamSuccessEvent event) {
        Log.d("dev", "收到加人通知: ");
        requestData();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded only if the child replied OK, the request code is 101 or the remove
        // screen's code, and the child set EXTRA_DATA to true. Results without EXTRA_DATA read as
        // false.
        if (resultCode == RESULT_OK && (requestCode == 101 || requestCode == AdvancedTeamRemoveMemberActivity.REQ_CODE_REMOVE_MEMBER_LIST) && data.getBooleanExtra(EXTRA_DATA, false)) {
            requestData();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_team_member_grid_layout;
    }

    @Nullable
    @Override
    public View getLeftView(Context context) {
        TextView mTvLeft = new TextView(this);
        mTvLeft.setText("取消");
        mTvLeft.setTextColor(Color.parseColor("#6D6E7B"));
        // The panel gets its back handling first, and then the result is sent so the caller learns
        // about any change.
        mTvLeft.setOnClickListener(v -> {
            Tracker.onClick(v);
            advancedTeamMemberListPanel.onBackPressed();
            setResultAndFinish();
        });
        return mTvLeft;
    }

    @Nullable
    @Override
    public View getRightView(Context context) {
        rightView = new ImageView(this);
        rightView.setImageResource(R.drawable.black_icon_more);
        rightView.setOnClickListener(v -> {
            Tracker.onClick(v);
            boolean can = false;
            // The remove entry needs admin or manager rights and more than one list entry. A list
            // with one entry hides it even for an admin.
            if ((isSelfAdmin || isSelfManager) && advancedTeamMemberListPanel.dataSource.size() > 1)
                can = true;
            showDialog(this, can);

        });
        return rightView;
    }

    @Nullable
    @Override
    public View getMiddleView(Context context) {
        middleView = TitleBarHelper.INSTANCE.createMiddleView("群成员", this);
        return middleView;
    }

    private void showDialog(Activity activity, boolean canReomve) {
        Dialog dialog = new Dialog(activity, R.style.dialog_default_style);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.message_team_member_list_bottom_dialog, null);
        contentView.findViewById(R.id.team_member_add_tv).setOnClickListener(v -> {
            Tracker.onClick(v);
            dialog.dismiss();
            // Sends the current member accounts and the team id to the contact selector.
            ARouter.getInstance().build("/contact/select/component")
                    .withString("from", "/message/advanced/team/member/list")
                    .withSerializable("teamMemberAccount", advancedTeamMemberListPanel.getMemberAccounts())
                    .withSerializable("select_team_id", teamId)
                    .navigation(AdvancedTeamMemberListActivity.this);
        });
        View removeTv = contentView.findViewById(R.id.team_member_remove_tv);
        removeTv.setVisibility(canReomve ? View.VISIBLE : View.GONE);
        removeTv.setOnClickListener(v -> {
            Tracker.onClick(v);
            dialog.dismiss();
            // Uses REQ_CODE_REMOVE_MEMBER_LIST so onActivityResult recognises the reply from the
            // removal screen.
            AdvancedTeamRemoveMemberActivity.startActivityForResult(activity, teamId, AdvancedTeamRemoveMemberActivity.REQ_CODE_REMOVE_MEMBER_LIST);

        });
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            Tracker.onClick(v);
            dialog.dismiss();
        });
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        // Puts the sheet at the bottom at full screen width. measure(0, 0) measures with an
        // UNSPECIFIED spec, so the content's natural height is known before the dialog is shown.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        contentView.measure(0, 0);
        layoutParams.height = contentView.getMeasuredHeight();
        window.setAttributes(layoutParams);
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        // The panel is null when the intent had no team id.
        if (advancedTeamMemberListPanel != null) {
            advancedTeamMemberListPanel.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void notifySelfPermissionResult(boolean isSelfAdmin, boolean isSelfManage) {
        this.isSelfAdmin = isSelfAdmin;
        this.isSelfManager = isSelfManage;
        // The "more" button shows for admins, managers, or teams whose update mode is All.
        // Otherwise it is INVISIBLE and still takes space. If the button or the team is not
        // available yet, its visibility is not changed.
        if (rightView != null) {
            Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
            if (team != null) {
                rightView.setVisibility((isSelfAdmin || isSelfManage || team.getTeamUpdateMode() == TeamUpdateModeEnum.All)
                        ? View.VISIBLE
                        : View.INVISIBLE);
            }
        }
    }


    @Override
    public TYPE getListViewType() {
        return TYPE.LIST;
    }


    private void setResultAndFinish() {
        Intent intent = new Intent();
        if (advancedTeamMemberListPanel != null) {
            // Without a panel, EXTRA_DATA is absent and the caller reads it as false.
            intent.putExtra(EXTRA_DATA, advancedTeamMemberListPanel.isMemberChange());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onHolderViewClick(String account) {
        // The cast assumes the user info provider returns SessionListBean. Robots open the robot
        // detail page and others open the home page by IM code. An unknown account does nothing.
        SessionListBean sessionListBean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (sessionListBean != null) {
            if (sessionListBean.isRobot()) {
                RobotDetailsActivity.startActivity(AdvancedTeamMemberListActivity.this, account);
            } else {
                SessionHelper.startHomePage(this, sessionListBean.getImCode());
            }
        }

    }

    @Override
    public void onHeadImageViewClick(String account) {


    }

    @Override
    public void onRemoveMember(String account) {
        // Asks for confirmation by display name and then removes one member. On success the panel
        // is marked changed, so a later cancel reports true, and the list is fetched again.
        DialogUtils.showSubmitDialog(this, null, String.format("确定要删除%s么？", TeamHelper.getTeamMemberDisplayName(teamId, account)), "确定", "取消", v -> {
            Tracker.onClick(v);
            NIMClient.getService(TeamService.class).removeMember(teamId, account).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    ToastUtils.showSuccessImageToast(AdvancedTeamMemberListActivity.this, "移除成功");
                    advancedTeamMemberListPanel.setMemberChange(true);
                    requestData();
                }

                @Override
                public void onFailed(int code) {
                    // On failure the list and the change flag stay as they were.
                    ToastUtils.showToast(AdvancedTeamMemberListActivity.this, "移除失败");
                }

                @Override
                public void onException(Throwable exception) {
                    ToastUtils.showToast(AdvancedTeamMemberListActivity.this, "移除失败");
                }
            });
        }, null);
    }
}
