/*
 * Edits or shows one team field. The intent carries the team id, the field, the starting text and
 * an editable flag, and onCreate shows either a read-only text view or an edit box. Saving trims
 * the text and rejects empty input. For Name it then calls the team service; for any other field
 * it sends a member update request for the current account to the backend. On success the value
 * goes back to the caller and the page closes.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtavan.tata.common.data.repo.TeamApiRepository;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.TeamPropertyViewModel;
import com.ixtavan.tata.message.data.vo.MemberUpdateRequest;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 改一项群资料：群名（Name，有权限时写到群上），或我在群里的昵称（Introduce，经后台更新，
 * 结果 EXTRA_DATA 带回给调用方）。没有权限时只显示。
 */
public class TeamPropertySettingActivity extends BaseActivity {

    private static final String EXTRA_TID = "EXTRA_TID";
    private static final String EXTRA_FIELD = "EXTRA_FIELD";
    /**
     * Used in both directions: the starting text comes in under this key and the saved text goes
     * back under it.
     */
    private static final String EXTRA_DATA = "EXTRA_DATA";
    private static final String EXTRA_EDITABLE = "EXTRA_EDITABLE";

    private String teamId;
    private TeamFieldEnum field;
    private EditText editText;
    /**
     * Set on the first back press in edit mode, so a second press always leaves, even when that
     * save was rejected or failed.
     */
    private boolean backSaveTried;

    /** 以 requestCode 打开，结果返回给 activity */
    public static void start(Activity activity, String teamId, TeamFieldEnum field, String initialValue, int requestCode) {
        // This form always opens in edit mode.
        activity.startActivityForResult(intent(activity, teamId, field, initialValue, true), requestCode);
    }

    /** editable 为 false 时只显示 */
    public static void start(Activity activity, String teamId, TeamFieldEnum field, String initialValue, boolean editable) {
        // With no request code, no result reaches the caller even after a save.
        activity.startActivity(intent(activity, teamId, field, initialValue, editable));
    }

    private static Intent intent(Activity activity, String teamId, TeamFieldEnum field, String initialValue, boolean editable) {
        Intent intent = new Intent(activity, TeamPropertySettingActivity.class);
        intent.putExtra(EXTRA_TID, teamId);
        intent.putExtra(EXTRA_FIELD, field);
        intent.putExtra(EXTRA_DATA, initialValue);
        intent.putExtra(EXTRA_EDITABLE, editable);
        return intent;
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_advanced_team_introduce;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getIntent().getStringExtra(EXTRA_TID);
        // This is null if the caller left the extra out, and a null field takes the member-update
        // branch in save.
        field = (TeamFieldEnum) getIntent().getSerializableExtra(EXTRA_FIELD);
        String value = getIntent().getStringExtra(EXTRA_DATA);
        boolean editable = getIntent().getBooleanExtra(EXTRA_EDITABLE, false);
        TextView textView = findViewById(R.id.tv_team_introduce_content);
        editText = findViewById(R.id.et_team_introduce_content);
        textView.setText(value);
        editText.setText(value);
        textView.setVisibility(editable ? View.GONE : View.VISIBLE);
        editText.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (editable) {
            // The keyboard action key triggers save, and returning true consumes the action.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                save();
                return true;
            });
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press saves instead of leaving. The page closes only if that
        // save succeeds; otherwise the next press falls through to normal back handling.
        if (editText.getVisibility() == View.VISIBLE && !backSaveTried) {
            backSaveTried = true;
            save();
        } else {
            super.onBackPressed();
        }
    }

    private void save() {
        String value = editText.getText().toString().trim();
        // Whitespace-only input trims to empty, so "  " is rejected with a toast and the page
        // stays open.
        if (TextUtils.isEmpty(value)) {
            ToastUtils.showToast("不能为空");
            return;
        }
        if (field == TeamFieldEnum.Name) {
            NIMClient.getService(TeamService.class).updateTeam(teamId, TeamFieldEnum.Name, value)
                    .setCallback(new RequestCallbackWrapper<Void>() {
                        @Override
                        public void onResult(int code, Void result, Throwable exception) {
                            // 200 is the only code treated as success.
                            if (code == 200) {
                                finishWith(value);
                            } else {
                                ToastUtils.showToast("修改失败");
                            }
                        }
                    });
        } else {
            TeamPropertyViewModel viewModel = new TeamPropertyViewModel(TeamApiRepository.Companion.getInstance());
            // The request runs on the IO scheduler and its result is handled on the main thread,
            // so finishWith and the toast run on the UI thread. The subscription is added to the
            // base class's mDisposable.
            mDisposable.add(viewModel.updateMemberInfo(new MemberUpdateRequest(teamId, NimUIKit.getAccount(), value))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ok -> finishWith(value), e -> ToastUtils.showToast("修改失败")));
        }
    }

    /**
     * Returns the trimmed saved value under EXTRA_DATA with RESULT_OK, and the caller reads the
     * same key.
     */
    private void finishWith(String value) {
        Intent data = new Intent();
        data.putExtra(EXTRA_DATA, value);
        setResult(RESULT_OK, data);
        finish();
    }
}
