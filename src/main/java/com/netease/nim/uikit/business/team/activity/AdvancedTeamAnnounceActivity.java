/*
 * Shows a team's announcement read-only, reusing the introduce layout with its edit field hidden.
 * The text comes from the cached team when it exists, or from an asynchronous fetch when it
 * doesn't.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * 群公告：显示群资料里的公告。
 */
public class AdvancedTeamAnnounceActivity extends BaseActivity {

    private static final String EXTRA_TID = "EXTRA_TID";

    public static void start(Activity activity, String teamId) {
        Intent intent = new Intent(activity, AdvancedTeamAnnounceActivity.class);
        intent.putExtra(EXTRA_TID, teamId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_advanced_team_introduce;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String teamId = getIntent().getStringExtra(EXTRA_TID);
        TextView content = findViewById(R.id.tv_team_introduce_content);
        // The shared layout holds both an edit box and a text view; this page only reads, so only
        // the text view is shown.
        findViewById(R.id.et_team_introduce_content).setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team != null) {
            content.setText(team.getAnnouncement());
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(teamId, (code, result, exception) -> {
                // The fetch answers later. Its result is applied only if it is non-null and the
                // activity is still alive, so a failed fetch leaves the text empty.
                if (result != null && !isDestroyedCompatible()) {
                    content.setText(result.getAnnouncement());
                }
            });
        }
    }
}
