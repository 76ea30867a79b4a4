/*
 * Team settings screen for a team owner or manager. It reads the team and the caller's member type
 * from the launch intent, then builds switches and rows for edit rights, member and count
 * visibility, open and introduce, the at-all limit, new-member history, muting and, for the owner
 * only, managers, transfer and dismissal. Every switch goes through onCheckedChanged, which checks
 * connectivity and manage rights and then sends a team SDK update or a TeamApiRepository request;
 * if the request fails, switchBt reverts the switch. Rx work is collected in disposables and the
 * team-change observer is registered in onCreate; both are released in onDestroy.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.data.repo.TeamApiRepository;
import com.ixtavan.tata.common.data.vo.GetTeamAttributeRequest;
import com.ixtavan.tata.common.data.vo.SetTeamAttributeRequest;
import com.ixtavan.tata.common.data.vo.TeamMemberVisibleRequest;
import com.ixtavan.tata.common.data.vo.TeamNumberVisibleRequest;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.common.utils.PromptDialog;
import com.ixtavan.tata.common.utils.RockUtils;
import com.ixtavan.tata.common.view.SwitchButton;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.base.TitleBarHelper;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.NetworkUtil;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.TransferTeamActivity;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.data.vo.TeamExtension;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamUpdateModeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群管理页面
 */
public class AdvancedTeamManagerActivity extends BaseActivity implements View.OnClickListener, CompoundButton
        .OnCheckedChangeListener {
    /**
     * Value stored under the "RESULT_EXTRA_REASON" extra of the OK result that dismissTeam sets
     * after a successful dismiss, so a caller can tell that the team no longer exists.
     */
    public static final String RESULT_EXTRA_REASON_DISMISS = "RESULT_EXTRA_REASON_DISMISS";
    private String teamId;
    /**
     * Snapshot taken from the team provider in getTeamInfo; initView reads the update mode from
     * it, while updateTeamExtension and refreshMuteTip fetch a fresh copy at call time instead.
     */
    private Team team;

    /**
     * Intent keys written by start and read back in getTeamInfo; if either value is missing, the
     * screen shows a toast and closes as soon as it is created.
     */
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_IDENTITY = "EXTRA_IDENTITY";
    private static final String TAG = "AdvancedTeamManagerActivity";

    private TextView dismissTeamTv;
    /**
     * Decides which controls exist: unless this is Owner, the manager, transfer and dismiss views
     * are never looked up and stay null, so every use of them sits behind the same Owner check.
     */
    private TeamMemberType myTeamMemberType;    //群成员类型
    private View transferCreatorItemRoot, settingManagerItemRoot, historySettingItemRoot, disableSendMsgItemRoot;

    private TextView teamMuteTip;//全员禁言设置
    private TextView historySettingTv;//设置新成员的消息查看权限
    /**
     * Horizontal strip of manager avatars followed by add and delete buttons, rebuilt on each
     * resume by refreshTeamManagerAvatarList; it is assigned only for the owner.
     */
    private LinearLayout teamManagerContainer;
    private SwitchButton adminManagerButton;

    /**
     * For both visibility switches, checked means hidden: setTeamSecretView shows the negation of
     * the stored visibility, and the requests send the negation of the switch state back.
     */
    private SwitchButton teamNumberVisibleButton;
    private SwitchButton teamMemberVisibleButton;
    private SwitchButton teamOpenSettingButton;
    private View teamIntroduceSettingItemRoot;
    private View introduceContainer;
    private TextView introduceContentTv, introduceEmptyTipTv;
    private SwitchButton onlyOwnerAndManagerCanAitAllButton;

    /**
     * Holds every Rx request started here so that onDestroy can dispose them and keep late results
     * from reaching views of a destroyed activity.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Request code for the introduce editor; onActivityResult applies a result only when it
     * carries this code.
     */
    public static final int TEAM_INTRODUCE_REQUEST_CODE = 1;

    /**
     * Launches with a plain startActivity, passing the team id and the member type that decides
     * which owner-only controls appear.
     */
    public static void start(Activity context, String teamId, TeamMemberType myTeamMemberType) {
        Intent intent = new Intent();
        intent.setClass(context, AdvancedTeamManagerActivity.class);
        intent.putExtra(EXTRA_ID, teamId);
        intent.putExtra(EXTRA_IDENTITY, myTeamMemberType);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTeamInfo must succeed before initView, which dereferences team; a missing id, an
        // unknown team or a missing member type shows a toast and finishes without building any
        // views.
        if (!getTeamInfo()) {
            ToastUtils.showToast(getString(R.string.message_obtain_team_failed));
            finish();
            return;
        }
        // initView assigns the switches and rows that setListener then wires, and
        // queryTeamExtension writes into historySettingTv, so this order is required.
        initView();
        setListener();
        queryTeamExtension(teamId);
        // Paired with registerObservers(false) in onDestroy, which removes the same observer
        // instance.
        registerObservers(true);
    }

    /**
     * The boolean chooses between registering and unregistering teamDataObserver with the UI kit's
     * team-change observable.
     */
    private void registerObservers(boolean register) {
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataObserver, register);
    }

    /**
     * Closes this screen when the team being managed is removed; updates to teams are ignored
     * here, so other views do not refresh from this observer.
     */
    TeamDataChangedObserver teamDataObserver = new TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
        }

        @Override
        public void onRemoveTeam(Team team) {
            if (team.getId().equals(teamId)) {
                AdvancedTeamManagerActivity.this.finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新群管理
        if (myTeamMemberType == TeamMemberType.Owner) {
            // Runs on every resume so that managers added or removed in screens opened from here
            // show up on return; teamManagerContainer exists only for the owner, hence the check.
            refreshTeamManagerAvatarList();
        }
        // Also refreshed on resume because the mute screen opened from here can change the
        // all-mute flag.
        refreshMuteTip();
    }

    /**
     * Reads the id and the member type from the intent and resolves the team from the local
     * provider; returns false if the id is empty or the team or member type is null.
     */
    private boolean getTeamInfo() {
        teamId = getIntent().getStringExtra(EXTRA_ID);
        team = NimUIKit.getTeamProvider().getTeamById(teamId);

        myTeamMemberType = (TeamMemberType) getIntent().getSerializableExtra(EXTRA_IDENTITY);
        return !(TextUtils.isEmpty(teamId)
                || team == null
                || myTeamMemberType == null);
    }

    /**
     * The shared switch layouts are found by their container id and then by title_tv and
     * _switchbutton inside each one. switchBt sets their first states with the listener detached,
     * so setup sends no request.
     */
    private void initView() {
        View adminManagerLayout = findViewById(R.id.admin_manager_layout);
        ((TextView) adminManagerLayout.findViewById(R.id.title_tv)).setText(R.string.message_only_admin_can_option);
        adminManagerButton = (SwitchButton) adminManagerLayout.findViewById(R.id._switchbutton);
        // The admin-only switch starts on when the team's update mode is Manager and off for any
        // other mode.
        switchBt(adminManagerButton, team.getTeamUpdateMode() == TeamUpdateModeEnum.Manager);
        setTeamSecretView();
        initTeamOpenView();
        initAitAllLimit();

        historySettingItemRoot = findViewById(R.id.team_manager_newmeber_setting_layout);
        ((TextView) historySettingItemRoot.findViewById(R.id.item_title)).setText(R.string.message_new_member_message_setting);
        historySettingTv = (TextView) historySettingItemRoot.findViewById(R.id.item_detail);

        disableSendMsgItemRoot = findViewById(R.id.disable_send_msg_setting_layout);
        ((TextView) disableSendMsgItemRoot.findViewById(R.id.item_title)).setText(R.string.message_team_mute);
        teamMuteTip = (TextView) disableSendMsgItemRoot.findViewById(R.id.item_detail);

        // Owner-only rows are looked up, titled and made visible here; for other members they keep
        // the visibility the layout gives them.
        if (myTeamMemberType == TeamMemberType.Owner) {
            settingManagerItemRoot = findViewById(R.id.team_manager_setting_admin_layout);
            ((TextView) settingManagerItemRoot.findViewById(R.id.item_title)).setText(R.string.message_team_manager);
            ((TextView) settingManagerItemRoot.findViewById(R.id.item_detail)).setText(R.string.message_add_team_manager);
            settingManagerItemRoot.setVisibility(View.VISIBLE);

            teamManagerContainer = (LinearLayout) findViewById(R.id.ll_teamManagerContainer);

            transferCreatorItemRoot = findViewById(R.id.transfer_creator_layout);
            ((TextView) transferCreatorItemRoot.findViewById(R.id.item_title)).setText(R.string.message_transfer_team_creator);
            transferCreatorItemRoot.setVisibility(View.VISIBLE);

            // The dismiss text's parent container is the view that gets shown, so the whole
            // dismiss area appears for the owner.
            dismissTeamTv = (TextView) findViewById(R.id.min_advanced_team_manager_out_team_tv);
            ((View) dismissTeamTv.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after initView. The at-all switch is not listed here because switchBt in
     * initAitAllLimit already attached this activity as its listener.
     */
    private void setListener() {
        adminManagerButton.setOnCheckedChangeListener(this);
        teamNumberVisibleButton.setOnCheckedChangeListener(this);
        teamMemberVisibleButton.setOnCheckedChangeListener(this);
        teamOpenSettingButton.setOnCheckedChangeListener(this);

        historySettingItemRoot.setOnClickListener(this);
        disableSendMsgItemRoot.setOnClickListener(this);

        // These views are only assigned for the owner in initView, so wiring them for other
        // members would hit null.
        if (myTeamMemberType == TeamMemberType.Owner) {
            settingManagerItemRoot.setOnClickListener(this);
            transferCreatorItemRoot.setOnClickListener(this);
            dismissTeamTv.setOnClickListener(this);
            teamManagerContainer.setOnClickListener(this);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_advanced_team_manager_activity;
    }

    @Override
    public View getLeftView(Context context) {
        return TitleBarHelper.INSTANCE.createBackView(this);
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.message_team_manage);
    }

    @Override
    public void onClick(View v) {
        // Dismissal asks for confirmation first; only the confirm button calls dismissTeam, and
        // cancelling does nothing.
        if (v.getId() == R.id.min_advanced_team_manager_out_team_tv) {
            DialogUtils.INSTANCE.showSubmitDialog(this, null, "是否解散群并删除全部聊天记录？", "确定", "取消", btn -> {
                dismissTeam();
            }, null);
        } else if (v.getId() == R.id.transfer_creator_layout) {
            TransferTeamActivity.Companion.start(this, teamId);
        } else if (v.getId() == R.id.team_manager_newmeber_setting_layout) {
            // The history and mute rows both require manage rights from
            // TeamHelper.isEnableManageTeamMySelf; without them a permission toast is shown and
            // nothing opens.
            if (TeamHelper.isEnableManageTeamMySelf(teamId)) {
                showDialog();
            } else {
                ToastUtils.showFailImageToast(getString(R.string.message_out_of_operation_permission));
            }
        } else if (v.getId() == R.id.disable_send_msg_setting_layout) {
            if (TeamHelper.isEnableManageTeamMySelf(teamId)) {
                AdvancedTeamMuteActivity.startActivity(this, teamId);
            } else {
                ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission);
            }
        } else if (v.getId() == R.id.team_manager_setting_admin_layout || v.getId() == R.id.ll_teamManagerContainer) {
            AdvancedTeamAddManagerActivity.startActivity(this, teamId);
        }
    }

    /**
     * 设置新加入成员消息查看权限
     */
    private void showDialog() {
        // Bottom-anchored dialog offering the three history-visibility options plus cancel.
        final Dialog dialog = new Dialog(this, R.style.dialog_default_style);
        View contentView = LayoutInflater.from(this).inflate(R.layout.message_setting_for_new_member, null);
        TextView allCanLook = (TextView) contentView.findViewById(R.id.all_can_look);
        TextView threeCanLook = (TextView) contentView.findViewById(R.id.three_can_look);
        TextView noCanLook = (TextView) contentView.findViewById(R.id.no_can_look);
        // Each option needs a network connection before updateTeamExtension is called; the dialog
        // closes whether or not the update was sent.
        noCanLook.setOnClickListener(v -> {
            if (NetworkUtil.isNetAvailable(AdvancedTeamManagerActivity.this)) {
                updateTeamExtension(Extras.Message_Can_Not_Look);
            } else {
                ToastUtils.showToast(getString(R.string.common_connect_fail));
            }
            dialog.dismiss();
        });
        allCanLook.setOnClickListener(v -> {
            if (NetworkUtil.isNetAvailable(AdvancedTeamManagerActivity.this)) {
                updateTeamExtension(Extras.Message_All_Look);
            } else {
                ToastUtils.showToast(getString(R.string.common_connect_fail));
            }
            dialog.dismiss();
        });
        threeCanLook.setOnClickListener(v -> {
            if (NetworkUtil.isNetAvailable(AdvancedTeamManagerActivity.this)) {
                updateTeamExtension(Extras.Message_Three_Day_Look);
            } else {
                ToastUtils.showToast(getString(R.string.common_connect_fail));
            }
            dialog.dismiss();
        });
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.setContentView(contentView);
        // The window is pinned to the bottom, stretched to the full screen width and given the
        // content's own height.
        Window dlgwin = dialog.getWindow();
        dlgwin.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attr = dlgwin.getAttributes();
        attr.x = 0;
        attr.y = 0;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        attr.width = dm.widthPixels;
        // measure(0, 0) passes UNSPECIFIED measure specs, so getMeasuredHeight returns the height
        // the content asks for, which becomes the window height.
        contentView.measure(0, 0);
        attr.height = contentView.getMeasuredHeight();
        attr.dimAmount = 0.3f;
        dlgwin.setAttributes(attr);
        dialog.show();
    }

    /**
     * Fetches the team from the server and turns its historyMessageSetting extension value into
     * the label text. It runs when the screen opens and again after each successful
     * updateTeamExtension.
     */
    private void queryTeamExtension(final String teamId) {
        if (TextUtils.isEmpty(teamId)) {
            return;
        }

        // The callback's team parameter is the server copy and shadows the field inside this
        // callback.
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                try {
                    Map<String, Object> map = TeamHelper.parseTeamExtension(team);
                    Blog.d("jdoe", "群扩展字段:" + map);
                    // A null map, a missing key, an empty value, a parse failure, a failed request
                    // or an exception all fall back to the all-can-look label.
                    if (map != null && map.containsKey("historyMessageSetting")) {
                        if (!TextUtils.isEmpty(map.get("historyMessageSetting").toString())) {
                            // The value is parsed as a float and then truncated, so both "2" and
                            // "2.0" give 2. A number matching none of the three constants leaves
                            // the label as it was.
                            int historyMessageSetting = (int) Float.parseFloat(map.get("historyMessageSetting").toString());
                            if (Extras.Message_Can_Not_Look == historyMessageSetting) {
                                historySettingTv.setText(getResources().getString(R.string.message_no_can_look));
                            } else if (Extras.Message_All_Look == historyMessageSetting) {
                                historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                            } else if (Extras.Message_Three_Day_Look == historyMessageSetting) {
                                historySettingTv.setText(getResources().getString(R.string.message_three_can_look));
                            }
                        } else {
                            historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                        }
                    } else {
                        historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                }
            }

            @Override
            public void onFailed(int code) {
                historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                // Code 802 gets the permission toast and any other code gets the generic failure
                // toast; the label has already fallen back to all-can-look.
                if (code == 802) {
                    ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission);
                } else {
                    ToastUtils.showToast(R.string.get_team_info_fail);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                historySettingTv.setText(getResources().getString(R.string.message_all_can_look));
                ToastUtils.showToast(R.string.get_team_info_fail);
            }

        });


    }

    /**
     * Writes the chosen visibility into the team extension. The current extension is parsed and
     * only historyMessageSetting is replaced, so other keys are kept; a null map starts from an
     * empty one.
     */
    private void updateTeamExtension(final Integer index) {
        // Reads the local team at call time; if the provider has no team, nothing is sent and the
        // label stays unchanged.
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team == null) {
            return;
        }
        Map<String, Object> fieldMap = TeamHelper.parseTeamExtension(team);
        if (null == fieldMap) {
            fieldMap = new HashMap<>();
        }
        fieldMap.put("historyMessageSetting", index);
        // The whole map is serialized to JSON and replaces the Extension field in one update, so
        // any key missing from the map would be dropped from the team.
        final String extension = new Gson().toJson(fieldMap);
        Blog.d(TAG, "updateTeamExtension:" + extension);
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Extension, extension)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        // Re-reads from the server instead of setting the label directly, so the
                        // label reflects what was actually stored.
                        queryTeamExtension(teamId);
                    }

                    @Override
                    public void onFailed(int code) {
                        if (code == 802) {
                            ToastUtils.showFailImageToast(R.string.no_permission);
                        } else {
                            ToastUtils.showFailImageToast("保存失败");
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        ToastUtils.showFailImageToast("保存失败");
                    }
                });
    }

    /**
     * Requires a connection. On success it sets the OK result with the dismiss reason, deletes the
     * recent contact and clears the local chat history for the team, then finishes; failures only
     * show a toast.
     */
    private void dismissTeam() {
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showFailImageToast("无网络连接");
            return;
        }
        NIMClient.getService(TeamService.class).dismissTeam(teamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Set before finish, so a caller that is waiting for a result receives it.
                setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_EXTRA_REASON", RESULT_EXTRA_REASON_DISMISS));
                ToastUtils.showSuccessImageToast(AdvancedTeamManagerActivity.this, R.string.dismiss_team_success);
                NIMClient.getService(MsgService.class).deleteRecentContact2(teamId, SessionTypeEnum.Team);
                NIMClient.getService(MsgService.class).clearChattingHistory(teamId, SessionTypeEnum.Team);
                finish();
            }

            @Override
            public void onFailed(int code) {
                ToastUtils.showFailImageToast(AdvancedTeamManagerActivity.this, R.string.dismiss_team_failed);
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
                ToastUtils.showFailImageToast(AdvancedTeamManagerActivity.this, R.string.dismiss_team_failed);

            }
        });
    }

    /**
     * Shared handler for every switch. The network and permission checks revert the switch through
     * switchBt, which detaches the listener so the revert does not call this method again.
     * Otherwise the change is routed by which switch fired.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showFailImageToast("无网络连接");
            switchBt((SwitchButton) buttonView, !isChecked);
            return;
        }
        if (!TeamHelper.isEnableManageTeamMySelf(teamId)) {
            switchBt((SwitchButton) buttonView, !isChecked);
            ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission);
            return;
        }
        if (buttonView == adminManagerButton) {
            // Turning it on sets both update mode and invite mode to Manager; turning it off sets
            // both to All.
            updateTeam(
                    isChecked ? TeamUpdateModeEnum.Manager : TeamUpdateModeEnum.All,
                    isChecked ? TeamInviteModeEnum.Manager : TeamInviteModeEnum.All,
                    isChecked
            );
        } else if (buttonView == teamNumberVisibleButton) {
            setTeamNumberVisible(teamId, isChecked);
        } else if (buttonView == teamMemberVisibleButton) {
            setTeamMemberVisible(teamId, isChecked);
        } else if (buttonView == teamOpenSettingButton) {
            setTeamOpen(teamId, isChecked);
        } else if (buttonView == onlyOwnerAndManagerCanAitAllButton) {
            setOnlyOwnerAndManagerCanAitAll(teamId, isChecked);
        }
    }

    /**
     * Shows a loading dialog, sends the negated switch state and reverts the switch on error; the
     * dialog is dismissed on both paths.
     */
    private void setTeamNumberVisible(String teamId, boolean isChecked) {

        PromptDialog promptDialog = DialogUtils.INSTANCE.createPromptDialog(this, "", true,
                R.drawable.library_toast_loading);
        promptDialog.show();

        // subscribeOn(io) sets where the request is subscribed regardless of its place in the
        // chain; observeOn runs both consumers on the main thread, where views may be touched.
        Disposable disposable = TeamApiRepository.Companion.getInstance()
                .setTeamNumberVisible(new TeamNumberVisibleRequest(teamId, !isChecked))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).
                        subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                promptDialog.dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                switchBt(teamNumberVisibleButton, !isChecked);
                                promptDialog.dismiss();
                            }
                        });

        // Added so that onDestroy cancels the request if the screen closes first.
        disposables.add(disposable);
    }

    private void setTeamMemberVisible(String teamId, boolean isChecked) {

        PromptDialog promptDialog = DialogUtils.INSTANCE.createPromptDialog(this, "", true,
                R.drawable.library_toast_loading);
        promptDialog.show();

        Disposable disposable = TeamApiRepository.Companion.getInstance()
                .setTeamMemberVisible(new TeamMemberVisibleRequest(teamId, !isChecked))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).
                        subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {
                                promptDialog.dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                switchBt(teamMemberVisibleButton, !isChecked);
                                promptDialog.dismiss();
                            }
                        });
        disposables.add(disposable);
    }

    /**
     * Sends the open flag as 1 or 0 in the first request field and leaves the other fields null.
     */
    private void setTeamOpen(String teamId, boolean isChecked) {

        PromptDialog promptDialog = DialogUtils.INSTANCE.createPromptDialog(this, "", true,
                R.drawable.library_toast_loading);
        promptDialog.show();

        Disposable disposable = TeamApiRepository.Companion.getInstance()
                .setTeamAttribute(
                        new SetTeamAttributeRequest(teamId, isChecked ? 1 : 0, null, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).
                        subscribe(o -> {
                            // On success the introduce row follows the switch's current state:
                            // visible when open, gone otherwise.
                            promptDialog.dismiss();
                            if (teamOpenSettingButton.isChecked()) {
                                teamIntroduceSettingItemRoot.setVisibility(View.VISIBLE);
                            } else {
                                teamIntroduceSettingItemRoot.setVisibility(View.GONE);
                            }

                        }, throwable -> {
                            switchBt(teamOpenSettingButton, !isChecked);
                            promptDialog.dismiss();
                        });
        disposables.add(disposable);
    }

    /**
     * Same pattern as setTeamOpen, but the flag goes in the fourth request field and nothing else
     * in the view changes on success.
     */
    private void setOnlyOwnerAndManagerCanAitAll(String teamId, boolean isChecked) {
        PromptDialog promptDialog = DialogUtils.INSTANCE.createPromptDialog(this, "", true,
                R.drawable.library_toast_loading);
        promptDialog.show();

        Disposable disposable = TeamApiRepository.Companion.getInstance()
                .setTeamAttribute(
                        new SetTeamAttributeRequest(teamId, null, null, isChecked ? 1 : 0))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).
                        subscribe(o -> {
                            promptDialog.dismiss();
                        }, throwable -> {
                            switchBt(onlyOwnerAndManagerCanAitAllButton, !isChecked);
                            promptDialog.dismiss();
                        });
        disposables.add(disposable);
    }

    /**
     * Updates the update mode first; the invite mode is sent only after that succeeds, and its own
     * result is not observed, so the switch stays as it is whatever that second call returns.
     */
    private void updateTeam(final TeamUpdateModeEnum teamUpdateModeEnum,
                            final TeamInviteModeEnum teamInviteModeEnum,
                            final boolean isChecked) {
        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.TeamUpdateMode, teamUpdateModeEnum)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.InviteMode, teamInviteModeEnum);
                    }

                    @Override
                    public void onFailed(int code) {
                        // On any failure or an exception the switch is reverted
                        // without triggering another request.
                        switchBt(adminManagerButton, !isChecked);
                        if (code == 802) {
                            ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission);
                        } else {
                            ToastUtils.showFailImageToast("保存失败");
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        switchBt(adminManagerButton, !isChecked);
                        ToastUtils.showFailImageToast("操作异常");
                        Blog.e(TAG, "updateTeam teamUpdateModeEnum:" + teamUpdateModeEnum.getValue() + " exception:" + exception.getMessage());
                    }
                });
    }

    /**
     * Changes a switch without triggering onCheckedChanged: the listener is removed, the state is
     * set with animation and this activity is attached again. Because it always reattaches,
     * calling it also wires the switch.
     */
    private void switchBt(SwitchButton button, boolean newChecked) {
        button.setOnCheckedChangeListener(null);
        button.setCheckedAndStartAnimate(newChecked);
        button.setOnCheckedChangeListener(this);
    }

    /**
     * Clears and rebuilds the strip on every call, since it runs on every resume; without the
     * clear, avatars would pile up.
     */
    private void refreshTeamManagerAvatarList() {
        clearTeamManagerContainerView();

        // Gap between slots: screen width minus 16dp of padding on each side and seven 40dp items,
        // spread over six gaps. For example, with dip2px(16)=48 and dip2px(40)=120 on a 1080px
        // screen, (1080-96-840)/6 = 24px.
        int width = (ScreenUtil.screenWidth - ScreenUtil.dip2px(16) * 2 - ScreenUtil.dip2px(40) * 7) / 6;

        List<String> avatarList = getTeamManagerAvatarList();
        for (int i = 0; i < avatarList.size(); i++) {
            FrameLayout item = (FrameLayout) getLayoutInflater().inflate(R.layout.message_team_manager_avatar_item, teamManagerContainer, false);
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
            // The first avatar gets no left margin; every later avatar and the add and delete
            // buttons use the gap as their left margin.
            if (i == 0) {
                linearLayoutParams.setMargins(0, 0, 0, 0);
            } else {
                linearLayoutParams.setMargins(width, 0, 0, 0);
            }
            teamManagerContainer.addView(item);

            Glide.with(this).load(avatarList.get(i))
                    .apply(GlideUtils.getCommonRequestOptions())
                    .into((ImageView) item.getChildAt(0));
        }
        // With no managers, the row shows the add hint and hides the strip; otherwise the hint is
        // cleared, and the add and delete buttons are appended after the avatars.
        if (avatarList.isEmpty()) {
            ((TextView) settingManagerItemRoot.findViewById(R.id.item_detail)).setText(R.string.message_add_team_manager);
            teamManagerContainer.setVisibility(View.GONE);
        } else {
            ((TextView) settingManagerItemRoot.findViewById(R.id.item_detail)).setText("");
            teamManagerContainer.addView(createAddView(width));
            teamManagerContainer.addView(createDeleteView(width));
            teamManagerContainer.setVisibility(View.VISIBLE);
        }
    }

    private void clearTeamManagerContainerView() {
        teamManagerContainer.removeAllViews();
    }

    /**
     * Collects one avatar per member whose type is Manager, in provider order, so the owner is not
     * included. User info is cast to SessionListBean, and missing info adds an empty string so the
     * count still matches.
     */
    private List<String> getTeamManagerAvatarList() {
        List<String> avatarList = new ArrayList<>();
        List<TeamMember> teamMembers = NimUIKit.getTeamProvider().getTeamMemberList(teamId);
        for (TeamMember teamMember : teamMembers) {
            if (TeamMemberType.Manager == teamMember.getType()) {
                SessionListBean sessionListBean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(teamMember.getAccount());
                if (sessionListBean != null) {
                    avatarList.add(sessionListBean.getAvatar());
                } else {
                    // 取不到用户信息时使用空头像
                    avatarList.add("");
                }
            }
        }
        return avatarList;
    }

    /**
     * Delete button, which opens the remove-manager screen for this team.
     */
    private View createDeleteView(int width) {
        FrameLayout item = (FrameLayout) getLayoutInflater().inflate(R.layout.message_team_manager_avatar_item, teamManagerContainer, false);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
        linearLayoutParams.setMargins(width, 0, 0, 0);

        Glide.with(this)
                .load(R.drawable.message_team_member_info_item_del_icon_bg)
                .apply(GlideUtils.getCommonRequestOptions())
                .into((ImageView) item.getChildAt(0));

        item.setOnClickListener(v -> {
            AdvancedTeamManagerRemoveActivity.start(this, teamId);
        });
        return item;
    }

    /**
     * Add button, which opens the same add-manager screen as the manager row.
     */
    private View createAddView(int width) {
        FrameLayout item = (FrameLayout) getLayoutInflater().inflate(R.layout.message_team_manager_avatar_item, teamManagerContainer, false);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) item.getLayoutParams();
        linearLayoutParams.setMargins(width, 0, 0, 0);

        Glide.with(this)
                .load(R.drawable.message_team_member_info_item_add_icon_bg)
                .apply(GlideUtils.getCommonRequestOptions())
                .into((ImageView) item.getChildAt(0));

        item.setOnClickListener(v -> {
            AdvancedTeamAddManagerActivity.startActivity(this, teamId);
        });
        return item;
    }

    /**
     * Both switches are looked up even when the section is hidden, because setListener attaches to
     * them unconditionally. When the section is allowed, each switch shows the negation of the
     * stored visibility.
     */
    private void setTeamSecretView() {

        teamNumberVisibleButton = (SwitchButton) findViewById(R.id.teamNumberButton);
        teamMemberVisibleButton = (SwitchButton) findViewById(R.id.teamMemberButton);
        LinearLayout teamSecrectView = (LinearLayout) findViewById(R.id.ll_team_secret);
        if (RockUtils.isAllowTeamSecret()) {
            teamSecrectView.setVisibility(View.VISIBLE);
            switchBt(teamNumberVisibleButton, !TeamSecretConfigHelper.isTeamNumberVisible());
            switchBt(teamMemberVisibleButton, !TeamSecretConfigHelper.isTeamMemberVisible());
        } else {
            teamSecrectView.setVisibility(View.GONE);
        }
    }

    /**
     * The introduce row is hidden until the server reports that the team is open.
     */
    private void initTeamOpenView() {
        View teamOpenSetLayout = findViewById(R.id.team_open_setting_layout);
        ((TextView) teamOpenSetLayout.findViewById(R.id.title_tv)).setText(R.string.message_set_team_open);
        teamOpenSettingButton = (SwitchButton) teamOpenSetLayout.findViewById(R.id._switchbutton);
        teamIntroduceSettingItemRoot = findViewById(R.id.team_introduce_setting_layout);
        ((TextView) teamIntroduceSettingItemRoot.findViewById(R.id.item_title)).setText(R.string.message_team_introduce);
        introduceContainer = teamIntroduceSettingItemRoot.findViewById(R.id.item_introduce_detail_container);
        introduceContentTv = (TextView) teamIntroduceSettingItemRoot.findViewById(R.id.item_introduce_content);
        introduceEmptyTipTv = (TextView) teamIntroduceSettingItemRoot.findViewById(R.id.item_empty_detail);
        teamIntroduceSettingItemRoot.setVisibility(View.GONE);
        teamIntroduceSettingItemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor with the current text; its result comes back to
                // onActivityResult under TEAM_INTRODUCE_REQUEST_CODE.
                AdvancedTeamIntroduceActivity.start(AdvancedTeamManagerActivity.this, teamId,
                        introduceContentTv.getText().toString(),
                        TEAM_INTRODUCE_REQUEST_CODE);
            }
        });

        // Fetches the team attributes. When isOpen is 1, the switch is turned on, the row is shown
        // and the introduce text is filled in if it is non-empty. Any other value or an error
        // leaves the switch off and the row hidden.
        Disposable disposable = TeamApiRepository.Companion.getInstance()
                .getTeamAttribute(new GetTeamAttributeRequest(teamId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).
                        subscribe(response -> {
                            if (response.isOpen() == 1) {
                                switchBt(teamOpenSettingButton, true);
                                teamIntroduceSettingItemRoot.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(response.getTeamIntroduce())) {
                                    introduceContainer.setVisibility(View.VISIBLE);
                                    introduceEmptyTipTv.setVisibility(View.GONE);
                                    introduceContentTv.setText(response.getTeamIntroduce());
                                }
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                        });
        disposables.add(disposable);
    }


    private void initAitAllLimit() {
        View onlyOwnerAndManagerCanAitAll = findViewById(R.id.onlyOwnerOrManagerCanAitAll);
        ((TextView) onlyOwnerAndManagerCanAitAll.findViewById(R.id.title_tv)).setText(R.string.message_only_owner_or_manager_can_ait_all);
        onlyOwnerAndManagerCanAitAllButton = (SwitchButton) onlyOwnerAndManagerCanAitAll.findViewById(R.id._switchbutton);
        // The first state comes from the team extension and is set through switchBt, which also
        // attaches this activity as the listener.
        switchBt(onlyOwnerAndManagerCanAitAllButton, onlyHostAte());
    }

    /**
     * Returns false when TeamHelper finds no extension for the team, and otherwise the extension's
     * own flag.
     */
    private boolean onlyHostAte() {
        TeamExtension teamExtension = TeamHelper.getTeamExtension(teamId);
        if (teamExtension == null) {
            return false;
        }

        return teamExtension.onlyHostAte();
    }

    /**
     * Reads the team again instead of using the cached field, so changes made in the mute screen
     * show up; a missing team reads as everyone may speak.
     */
    private void refreshMuteTip() {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team != null && team.isAllMute()) {
            teamMuteTip.setText(R.string.message_all_mute_except_manager);
        } else {
            teamMuteTip.setText(R.string.message_all_member_may_speak);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the team observer and disposes any pending Rx requests before the activity
        // goes away.
        registerObservers(false);
        disposables.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies the edited text only for an OK result with non-null data and this request code.
        // Empty text hides the content container and shows the empty tip; non-empty text does the
        // reverse.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == TEAM_INTRODUCE_REQUEST_CODE &&
                data != null) {
            String teamIntroduceContent = data.getStringExtra("EXTRA_INTRODUCE_CONTENT");
            introduceContentTv.setText(teamIntroduceContent);

            if (!TextUtils.isEmpty(teamIntroduceContent)) {
                introduceContainer.setVisibility(View.VISIBLE);
                introduceEmptyTipTv.setVisibility(View.GONE);
            } else {
                introduceContainer.setVisibility(View.GONE);
                introduceEmptyTipTv.setVisibility(View.VISIBLE);
            }
        }
    }
}
