/*
 * Drives the team information screen by binding views that already exist in the host activity's
 * layout and deciding what each one shows and does. The constructor reads the initial pin,
 * do-not-disturb and drawer switch states from the session helpers, then attaches click and switch
 * listeners that open other team screens or push changes to the server. The host is expected to
 * call setAdminOrManager with the user's role and updateTeam with fresh team data to set
 * permissions, name, icon and announcement. onActivityResult routes a picked avatar into an
 * upload-then-update flow, which shares uploadFuture, a timeout task and a progress dialog with
 * the cancel path, and routes an edited nickname back into the view.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.Constant;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.common.view.SwitchButton;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.IMTabViewModel;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.ScanCodeJoinTeamActivity;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.SessionConfigHelper;
import com.ixtavan.tata.message.utils.SessionGroupHelper;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Not a View itself: it only holds references into mActivity's view tree, so the activity must
 * have set its content view before this panel is constructed.
 */
public class AdvancedTeamInfoPanel implements View.OnClickListener {
    private static final String TAG = "AdvancedTeamInfoPanel";
    private Activity mActivity;

    // request code
    private static final int REQUEST_CODE_UPDATE_NICKNAME = 100 + 10;

    /**
     * Upload timeout in milliseconds, 30 * 1000 = 30,000, after which outimeTask aborts the avatar
     * upload.
     */
    private static final int ICON_TIME_OUT = 30 * 1000;
    /**
     * Non-null only while an avatar upload is pending; onUpdateDone resets it to null, which is
     * what makes later cancel or timeout calls do nothing.
     */
    private AbortableFuture<String> uploadFuture;
    /**
     * Value placed under the "RESULT_EXTRA_REASON" extra when the user quits, so the caller can
     * tell a quit apart from other RESULT_OK returns.
     */
    public static final String RESULT_EXTRA_REASON_QUIT = "RESULT_EXTRA_REASON_QUIT";

    private ImageView teamAvatarImage;//头像
    private TextView teamNameText;//群名称
    private TextView teamNickNameEdit;//群昵称
    private TextView announcementEdit;//群公告详情

    private SwitchButton sbAddIntoBox;//添加到收纳盒开关
    private SwitchButton sbTopChat;//会话置顶开关
    private SwitchButton sbDoNotDisturb;//消息免打扰开关

    private View layoutTeamNickName;
    private View layoutTeamAnnouncement;//群公告Item
    private View layoutTeamRobot;//添加群机器人 Item
    private View quitTeamLayout;//退出当前群聊Item
    private View layoutTeamQRCode;//群二维码 Item
    private View layoutTeamManager;//群管理 Item
    private View outTeamforAdminView;//退出群聊按钮
    private View messageTeamReport; //会话举报
    private View layoutTeamPoint;

    private View announcementDetailLayout;
    private TextView announcementEmptyDetailLayout;
    private View headerLayout;//群头像、群名称Item

    private View teamAvatarLayout;
    private View teamAvatarRightArrow;
    private View teamNameLayout;
    private View teamNameRightArrow;
    /**
     * Set by setAdminOrManager and passed to the name editing screen, so it stays false until the
     * host reports the user's role.
     */
    private boolean hasAuthorityModifyTeamName=false;//是否有权限修改群名

    private String teamId;
    /**
     * True only when setAdminOrManager was told the user is the owner; it selects the role passed
     * to the team manager screen.
     */
    private boolean isSelfAdmin = false;

    private IMTabViewModel mViewModel;
    /**
     * initView must run before initListener because the listeners are attached to fields that
     * initView assigns.
     */
    public AdvancedTeamInfoPanel(Activity mActivity, String teamId,IMTabViewModel viewModel) {
        this.mActivity = mActivity;
        this.teamId = teamId;
        this.mViewModel = viewModel;
        initView();
        initListener();
    }

    /**
     * The nickname item sends REQUEST_CODE_UPDATE_NICKNAME so its result comes back through
     * onActivityResult to setTeamNick.
     */
    private void initListener() {
        sbAddIntoBox.setOnCheckedChangeListener(onCheckedChangeListener);//添加到收纳盒
        sbTopChat.setOnCheckedChangeListener(onCheckedChangeListener);//置顶
        sbDoNotDisturb.setOnCheckedChangeListener(onCheckedChangeListener);//消息免打扰
        outTeamforAdminView.setOnClickListener(this);
        messageTeamReport.setOnClickListener(v -> ARouter.getInstance().build("/message/report").navigation(mActivity));
        // Before setAdminOrManager runs, isSelfAdmin is false, so the manager screen is opened
        // with the Manager role.
        layoutTeamManager.setOnClickListener(v-> AdvancedTeamManagerActivity.start(mActivity, teamId, isSelfAdmin ? TeamMemberType.Owner: TeamMemberType.Manager));
        layoutTeamAnnouncement.setOnClickListener(v-> AdvancedTeamAnnounceActivity.start(mActivity,teamId));
        layoutTeamNickName.setOnClickListener(v -> {
            String name = teamNickNameEdit.getText().toString();
            // The cast assumes the user info provider returns SessionListBean objects for the
            // current account.
            SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(NimUIKit.getAccount());
            // An empty nickname field is prefilled with the user's own name, so the edit screen
            // never starts blank when that user info is available.
            name = TextUtils.isEmpty(name)&&user!=null?user.getName():name;
            TeamPropertySettingActivity.start(mActivity,
                    teamId,
                    TeamFieldEnum.Introduce,
                    name,
                    REQUEST_CODE_UPDATE_NICKNAME);
        });
        layoutTeamQRCode.setOnClickListener(v-> ScanCodeJoinTeamActivity.Companion.start(mActivity,teamId));
        layoutTeamPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/message/point")
                        .withString("team_id",teamId)
                        .navigation(mActivity);
            }
        });
        teamNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All-members teams keep a fixed name, so tapping the name item does nothing for
                // them.
                if (MessageHelper.isAllMembersTeam(teamId)) return;
                String teamName = teamNameText.getText().toString();
                // The edit screen receives hasAuthorityModifyTeamName, so a member without rights
                // can still open it but that flag is passed along with the name.
                TeamPropertySettingActivity.start(mActivity, teamId, TeamFieldEnum.Name,teamName,hasAuthorityModifyTeamName);
            }
        });
        layoutTeamRobot.setOnClickListener(v-> AdvancedTeamRobotActivity.startActivity(mActivity,teamId));
    }

    private void initView() {

        //群管理
        layoutTeamManager = mActivity.findViewById(R.id.team_manager_layout);
        quitTeamLayout = mActivity.findViewById(R.id.quitTeamLayout);
        outTeamforAdminView = mActivity.findViewById(R.id.out_team_btn);
        messageTeamReport = mActivity.findViewById(R.id.message_team_report);

        //置顶
        sbTopChat = mActivity.findViewById(R.id.message_user_profile_switch_top_chat);
        // Initial switch states are set here, before initListener attaches the change listener, so
        // loading them does not send any server update.
        boolean top = SessionConfigHelper.isTop(teamId, SessionTypeEnum.Team);
        sbTopChat.setChecked(top);

        //免打扰
        sbDoNotDisturb = mActivity.findViewById(R.id.message_user_profile_switch_message_do_not_disturb);
        boolean doNotDisturb = SessionConfigHelper.isDoNotDisturb(teamId, SessionTypeEnum.Team);
        sbDoNotDisturb.setChecked(doNotDisturb);


        //添加到收纳盒
        sbAddIntoBox = mActivity.findViewById(R.id.message_user_profile_switch_add_into_message_box);
        boolean check = SessionGroupHelper.isDrawerGroupSession(teamId);
        sbAddIntoBox.setChecked(check);

        //群公告
        layoutTeamAnnouncement = mActivity.findViewById(R.id.team_announcement_layout);
        announcementEdit = layoutTeamAnnouncement.findViewById(R.id.item_detail);//群公告详情
        announcementDetailLayout = layoutTeamAnnouncement.findViewById(R.id.item_announcement_detail_container);
        announcementEmptyDetailLayout = layoutTeamAnnouncement.findViewById(R.id.item_empty_detail);

        //群头像、群名称Item
        headerLayout = mActivity.findViewById(R.id.team_info_header);

        //群头像
        teamAvatarLayout = headerLayout.findViewById(R.id.teamAvatarLayout);
        teamAvatarRightArrow = headerLayout.findViewById(R.id.teamAvatarRightArrow);

        teamNameLayout = headerLayout.findViewById(R.id.teamNameLayout);
        teamAvatarImage =  headerLayout.findViewById(R.id.teamAvatarImage);
        teamNameText =  headerLayout.findViewById(R.id.teamName);//群名称
        teamNameRightArrow = headerLayout.findViewById(R.id.teamNameRightArrow);

        //群昵称
        layoutTeamNickName = mActivity.findViewById(R.id.team_nickname_layout);
        View teamNickNameLay = mActivity.findViewById(R.id.teamNicknameLayout);
        //群二维码
        layoutTeamQRCode = mActivity.findViewById(R.id.team_qrcode_layout);
        layoutTeamPoint = mActivity.findViewById(R.id.team_point_layout);


        // All-members teams hide the arrows, nickname, points, QR code, manager and quit items;
        // only the other branch fills in the item titles.
        if (MessageHelper.isAllMembersTeam(teamId)) {
            setTeamAvatarRightArrow(false);//设置头像右侧箭头
            setTeamNameRightArrow(false);//设置群名称右侧箭头
            teamNickNameLay.setVisibility(View.GONE);//群昵称
            layoutTeamPoint.setVisibility(View.GONE);
            layoutTeamQRCode.setVisibility(View.GONE);//群二维码
            layoutTeamManager.setVisibility(View.GONE);//群管理
            quitTeamLayout.setVisibility(View.GONE);//退出群聊

        } else {
            // Each item row reuses the same child ids (item_title, item_detail), so titles are set
            // per row by looking them up inside that row.
            TextView itemTitle = layoutTeamNickName.findViewById(R.id.item_title);
            itemTitle.setText("群昵称");
            teamNickNameEdit = layoutTeamNickName.findViewById(R.id.item_detail);
            teamNickNameEdit.setHint("未填写");



            TextView isdm = layoutTeamQRCode.findViewById(R.id.item_title);
            isdm.setText(R.string.team_qrcode);

            itemTitle = layoutTeamManager.findViewById(R.id.item_title);
            itemTitle.setText(R.string.team_manager);
            TextView viewById = layoutTeamManager.findViewById(R.id.item_detail);
            viewById.setHint("");

        }

        //群机器人
        layoutTeamRobot = mActivity.findViewById(R.id.team_robot_layout);
        TextView robotItemTitle = layoutTeamRobot.findViewById(R.id.item_title);
        robotItemTitle.setText(R.string.message_add_robot);

    }

    /**
     * Any result other than RESULT_OK is ignored, so a cancelled picker or edit screen leaves the
     * panel unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Log.d(TAG, "onActivityResult: request=" + requestCode);
        switch (requestCode) {
            // The team avatar request carries the picked images back to onPicked.
            case Constant.REQUEST_CODE_TEAM_AVATAR:
                onPicked(data);
                break;
            // The edit screen returns the new nickname under "EXTRA_DATA", and it is shown
            // directly without reloading the team.
            case REQUEST_CODE_UPDATE_NICKNAME:
                String nick = data.getStringExtra("EXTRA_DATA");
                setTeamNick(nick);
                break;

        }
    }

    /**
     * 设置管理员或群主身份
     * @param isAdmin  是否是群主
     * @param isManager 是否是管理员
     */
    public void setAdminOrManager(boolean isAdmin, boolean isManager) {
        // isSelfAdmin is stored before the team lookup, so the manager screen gets the right role
        // even when the team is not yet cached.
        isSelfAdmin = isAdmin;
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team == null) {
            return;
        }
        // Editing is denied only when the user is neither owner nor manager and the team's update
        // mode is not All. For example, a plain member in an All-mode team still gets the arrow,
        // the avatar picker and the robot item.
        if (!isAdmin && !isManager && team.getTeamUpdateMode() != TeamUpdateModeEnum.All) {
            hasAuthorityModifyTeamName=false;
            setTeamAvatarRightArrow(false);//设置头像右侧箭头
            teamAvatarLayout.setOnClickListener(null);
            setTeamRobotViewVisible(false);//群机器人
        } else {
            hasAuthorityModifyTeamName=true;
            setTeamAvatarRightArrow(true);//设置头像右侧箭头
            // The listener is only installed on the allowed path; the denied path clears it, so
            // calling this again with a new role fully replaces the previous behavior.
            teamAvatarLayout.setOnClickListener(v->{
                if (MessageHelper.isAllMembersTeam(teamId)) return;
                ImagePickerActivity.start(mActivity, team.getId());
            });
            setTeamRobotViewVisible(true);//群机器人
        }
        // The QR code row uses the same permission test as editing: owners, managers, or any
        // member when the update mode is All.
        if (team.getTeamUpdateMode() != TeamUpdateModeEnum.All && !isAdmin && !isManager) {
            layoutTeamQRCode.setVisibility(View.GONE);
        } else {
            layoutTeamQRCode.setVisibility(View.VISIBLE);
        }
        //群管理可见性
        ViewGroup viewGroup = (ViewGroup) layoutTeamManager.getParent();
        viewGroup.setVisibility(isAdmin||isManager?View.VISIBLE:View.GONE);
        // The owner never sees the quit button, while managers and members do.
        if (isAdmin) {//群主不显示退出群聊按钮
            viewGroup = (ViewGroup) outTeamforAdminView.getParent();
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup = (ViewGroup) outTeamforAdminView.getParent();
            viewGroup.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 设置头像右侧箭头
     * @param visible Item是否可点击
     */
    private void setTeamAvatarRightArrow(boolean visible) {
        // The avatar's right margin is moved between 36dp and 16dp so it sits beside the arrow
        // when shown and near the edge when hidden; INVISIBLE is used here, while the name arrow
        // below uses GONE.
        if (visible) {
            teamAvatarRightArrow.setVisibility(View.VISIBLE);

            // The cast requires the avatar to be laid out inside a RelativeLayout; the name text
            // below must be inside a ConstraintLayout.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) teamAvatarImage.getLayoutParams();
            lp.rightMargin = CommonUtilKt.dp2px(36);
            teamAvatarImage.setLayoutParams(lp);
        } else {
            teamAvatarRightArrow.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) teamAvatarImage.getLayoutParams();
            lp.rightMargin = CommonUtilKt.dp2px(16);
            teamAvatarImage.setLayoutParams(lp);
        }
    }

    /**
     * 设置群名称右侧箭头
     * @param visible 是否可编辑群名称
     */
    private void setTeamNameRightArrow(boolean visible) {
        if (visible) {
            teamNameRightArrow.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) teamNameText.getLayoutParams();
            lp.rightMargin = CommonUtilKt.dp2px(36);
            teamNameText.setLayoutParams(lp);
        } else {
            teamNameRightArrow.setVisibility(View.GONE);

            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) teamNameText.getLayoutParams();
            lp.rightMargin = CommonUtilKt.dp2px(16);
            teamNameText.setLayoutParams(lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == outTeamforAdminView) {
            DialogUtils.INSTANCE.showSubmitDialog(mActivity, null,"是否退出该群组并删除全部会话记录？",
                    "确定", "取消", v1 -> quitTeam(),null);
        }
    }


    /**
     * 退出群
     */
    private void quitTeam() {

        // Without a connection the quit is not attempted at all and only a toast is shown.
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showToast("无网络连接");
            return;
        }

        //退出群
        NIMClient.getService(TeamService.class).quitTeam(teamId)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        ToastUtils.showSuccessImageToast(mActivity, R.string.quit_team_success);
                        //删除会话并清空
                        NIMClient.getService(MsgService.class).deleteRecentContact2(teamId, SessionTypeEnum.Team);
                        NIMClient.getService(MsgService.class).clearChattingHistory(teamId,SessionTypeEnum.Team);

                        // The activity closes with RESULT_OK and the quit reason, so whoever
                        // started it can react to the user having left the team.
                        mActivity.setResult(Activity.RESULT_OK,
                                new Intent().putExtra("RESULT_EXTRA_REASON", AdvancedTeamInfoPanel.RESULT_EXTRA_REASON_QUIT));
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        ToastUtils.showToast(mActivity, R.string.quit_team_failed);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        ToastUtils.showToast(mActivity, R.string.quit_team_failed);
                    }
                });
    }

    /**
     * Only the first picked image is used; a null intent or an empty or missing list under
     * "extra_result_items" ends the flow silently.
     */
    private void onPicked(Intent data) {
        if (data == null) {
            return;
        }
        ArrayList<GLImage> images = (ArrayList<GLImage>) data.getSerializableExtra("extra_result_items");
        if (images == null || images.isEmpty()) {
            return;
        }
        updateTeamIcon(images.get(0).getPath());
    }

    /**
     * Runs on timeoutHandler after ICON_TIME_OUT and aborts the upload with the generic failure
     * message.
     */
    private Runnable outimeTask = () -> cancelUpload(R.string.team_update_failed);
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that constructs the panel.
     */
    private final Handler timeoutHandler = new Handler();

    /**
     * 更新头像
     * @param path  本地头像路径
     */
    private void updateTeamIcon(final String path) {
        // With no connection the update stops with only a log entry and no user-visible message,
        // and no dialog or timeout is started.
        if (!NetUtil.INSTANCE.isConnected()) {
            Blog.e(TAG,"updateTeamIcon:common_connect_fail");
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }

        final File file = new File(path);//读取本地图片
        // Cancelling the progress dialog, including by touching outside it, aborts the upload with
        // the cancel message via cancelUpload.
        DialogMaker.showProgressDialog(mActivity, null, null, true,
                dialog -> cancelUpload(R.string.team_update_cancel)).setCanceledOnTouchOutside(true);

        Blog.i(TAG, "start upload icon, local file path=" + file.getAbsolutePath());
        // 设置一个30s的超时任务
        timeoutHandler.removeCallbacks(outimeTask);
        timeoutHandler.postDelayed(outimeTask, ICON_TIME_OUT);

        // 上传图片
        uploadFuture = NIMClient.getService(NosService.class).upload(file, "image/jpeg");
        uploadFuture.setCallback(new RequestCallbackWrapper<String>() {
            @Override
            public void onResult(int code, String result, Throwable exception) {
                Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
                if (team == null)return;
                // The existing extension map is kept and only "avatarDiy" is set to 1, so other
                // keys survive the update; a team with no extension starts from an empty map.
                Map<String, Object> extension = TeamHelper.parseTeamExtension(team);
                if (extension == null) {
                    extension = new HashMap<>();
                }
                extension.put("avatarDiy",1);
                String string = new Gson().toJson(extension);
                // The icon URL and the serialized extension go into one updateTeamFields call, so
                // both fields are updated by a single request.
                HashMap<TeamFieldEnum, Serializable> fieldsMap = new HashMap<>();
                fieldsMap.put(TeamFieldEnum.ICON,result);
                fieldsMap.put(TeamFieldEnum.Extension,string);
                // The fields are only submitted when the upload returned code 200 and a non-empty
                // URL; any other result shows the failure toast and resets the upload state.
                if (code == 200 && !TextUtils.isEmpty(result)) {
                    Blog.i(TAG, "upload icon success, url =" + result);
                    // 更新资料
                    NIMClient.getService(TeamService.class).updateTeamFields(teamId,fieldsMap)
                            .setCallback(new RequestCallback<Void>() {
                                @Override
                                public void onSuccess(Void param) {
                                    DialogMaker.dismissProgressDialog();
                                    ToastUtils.showSuccessImageToast(mActivity, R.string.update_success);
                                    // onUpdateDone also cancels the pending timeout, so a
                                    // successful update cannot later be reported as a timeout
                                    // failure.
                                    onUpdateDone();//配置当前状态初始值
                                }

                                @Override
                                public void onFailed(int code) {
                                    // 802: 没有权限
                                    if (802 == code) {
                                        DialogMaker.dismissProgressDialog();
                                        ToastUtils.showToast(mActivity, mActivity.getString(R.string.no_permission));
                                    } else {
                                        DialogMaker.dismissProgressDialog();
                                        ToastUtils.showToast(mActivity, String.format(mActivity.getString(R.string.update_failed), code));
                                    }
                                }

                                @Override
                                public void onException(Throwable exception) {
                                    DialogMaker.dismissProgressDialog();
                                }
                            });
                } else {
                    ToastUtils.showToast(mActivity, R.string.team_update_failed);
                    onUpdateDone();
                }
            }
        });
    }

    /**
     * The uploadFuture null check makes this a no-op once onUpdateDone has run, so a late timeout
     * or a second dialog cancel shows no extra toast.
     */
    private void cancelUpload(int resId) {
        if (uploadFuture != null) {
            uploadFuture.abort();
            ToastUtils.showToast(mActivity, resId);
            onUpdateDone();
        }
    }

    /**
     * Clears all shared upload state together: the future, the queued timeout and the progress
     * dialog.
     */
    private void onUpdateDone() {
        uploadFuture = null;
        timeoutHandler.removeCallbacks(outimeTask);
        DialogMaker.dismissProgressDialog();
    }

    /**
     * 设置群公告
     * @param team  当前群
     */
    private void setAnnouncement(Team team) {
        // A non-empty announcement is shown with the arrow and click handler for everyone; only
        // the empty case checks the user's role.
        if (team.getAnnouncement() != null && !team.getAnnouncement().equals("")) {
            announcementDetailLayout.setVisibility(View.VISIBLE);
            announcementEdit.setText(team.getAnnouncement());
            announcementEmptyDetailLayout.setVisibility(View.GONE);
        } else {
            announcementDetailLayout.setVisibility(View.GONE);
            announcementEdit.setText(null);
            announcementEmptyDetailLayout.setVisibility(View.VISIBLE);
            // If the user's membership is not found, the method returns early and leaves whatever
            // arrow and click listener the empty row already had.
            TeamMember member = NimUIKit.getTeamProvider().getTeamMember(teamId, NimUIKit.getAccount());
            if (member == null) {
                return;
            }
            TeamMemberType type = member.getType();
            // A plain member in a team whose update mode is not All cannot write the first
            // announcement, so the empty row loses its arrow and click.
            if (type != TeamMemberType.Owner && type != TeamMemberType.Manager) {
                if (!team.getTeamUpdateMode().equals(TeamUpdateModeEnum.All)) {
                    announcementEmptyDetailLayout.setCompoundDrawables(null, null, null, null);
                    layoutTeamAnnouncement.setOnClickListener(null);
                    return;
                }
            }
        }

        // setCompoundDrawables uses the drawable's bounds as given, so the bounds are set to its
        // minimum size first or nothing is drawn.
        Drawable rightDrawable = mActivity.getResources().getDrawable(R.drawable.message_icon_arrow_right);
        // 这一步必须要做,否则不会显示
        rightDrawable.setBounds(0, 0,
                rightDrawable.getMinimumWidth(),
                rightDrawable.getMinimumHeight());

        announcementEmptyDetailLayout.setCompoundDrawables(null, null, rightDrawable, null);
        layoutTeamAnnouncement.setOnClickListener(v->AdvancedTeamAnnounceActivity.start(mActivity,teamId));
    }

    public void setTeamNick(String nick) {
        teamNickNameEdit.setText(nick);
    }

    /**
     * One listener serves all three switches and tells them apart by view id; b is the new checked
     * state.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener=(compoundButton, b) -> {
        if (!NetUtil.INSTANCE.isConnected()) {
            // Offline changes are reverted by flipping the switch back and showing a
            // connection-failure toast, so nothing is sent to the server.
            compoundButton.setChecked(!b);
            ToastUtils.showToast(mActivity.getString(R.string.common_connect_fail));
            return;
        }

        if (compoundButton.getId() == R.id.message_user_profile_switch_top_chat) {
            SessionConfigHelper.doSessionTopServer(teamId,SessionTypeEnum.Team,compoundButton.isChecked());
        } else if (compoundButton.getId() == R.id.message_user_profile_switch_message_do_not_disturb) {
            SessionConfigHelper.doSessionNotDisturbServer(teamId,SessionTypeEnum.Team,sbDoNotDisturb.isChecked());
            // Turning do-not-disturb off also takes the session out of the drawer, and turning the
            // drawer on below forces do-not-disturb on, so a session in the drawer always has
            // do-not-disturb enabled.
            if (!b && sbAddIntoBox.isChecked()) {
                sbAddIntoBox.setCheckedAndStartAnimate(false);
            }
        } else if(compoundButton.getId() == R.id.message_user_profile_switch_add_into_message_box) {
            // The cast requires the host to be AdvancedTeamInfoActivity, whose mDisposable is
            // passed to the drawer operation.
            SessionGroupHelper.operateSessionInDrawer(teamId, SessionTypeEnum.Team, (SwitchButton) compoundButton, ((AdvancedTeamInfoActivity)mActivity).mDisposable);
            if (b && !sbDoNotDisturb.isChecked()) {
                sbDoNotDisturb.setCheckedAndStartAnimate(true);
            }
        }
    };

    /**
     * setAnnouncement reads the current member record, so the announcement row's permissions
     * refresh each time new team data arrives.
     */
    public void updateTeam(Team team) {
        setAnnouncement(team); // 设置公告UI

        teamNameText.setText(team.getName());  // 设置群名称

        // Glide is skipped once the activity is finishing, so no image load starts for a closing
        // screen.
        if (mActivity!=null&&!mActivity.isFinishing()){
            Glide.with(mActivity)
                    .load(team.getIcon())
                    .apply(GlideUtils.getCommonRequestOptions().centerCrop())
                    .into(teamAvatarImage);
        }
    }

    /**
     * All-members teams always hide the robot row, regardless of the permission passed in.
     */
    private void setTeamRobotViewVisible(boolean visible) {
        boolean isAllMembersTeam = MessageHelper.isAllMembersTeam(teamId);
        if (isAllMembersTeam) {
            layoutTeamRobot.setVisibility(View.GONE);
        } else {
            layoutTeamRobot.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    public void onDestroy() {
    }
}
