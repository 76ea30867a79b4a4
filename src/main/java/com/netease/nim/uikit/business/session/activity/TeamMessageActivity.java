/*
 * Team chat screen that keeps the current Team record in step with the hosted TeamMessageFragment.
 * On create it registers a team-change observer, then takes the team from the provider's cache or
 * fetches it, closing the screen if the fetch returns no team. Updates for the team matching
 * sessionId replace the stored team, and removal of that team closes the screen. The team reaches
 * the fragment through updateTeamInfo, which pushes it only once the fragment has a view;
 * onPostResume repeats the push for a team that arrived earlier. The observer is unregistered in
 * onDestroy.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.fragment.TeamMessageFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * 群聊界面：取到群资料后交给 TeamMessageFragment 显示群名与人数，群资料变化时更新，被移出/解散时关闭。
 */
public class TeamMessageActivity extends BaseMessageActivity {

    private Team team;
    private TeamMessageFragment fragment;

    public static void start(Context context, String tid, SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", tid);
        intent.putExtra("customization", customization);
        intent.putExtra("anchor", anchor);
        intent.setClass(context, TeamMessageActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance instead of stacking another.
        // NEW_TASK is added because starting an activity from a non-Activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private final TeamDataChangedObserver teamDataChangedObserver = new TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            for (Team t : teams) {
                // Only the team whose id equals this screen's sessionId is applied; other teams in
                // the batch are ignored.
                if (t.getId().equals(sessionId)) {
                    updateTeamInfo(t);
                }
            }
        }

        @Override
        public void onRemoveTeam(Team removed) {
            if (removed != null && removed.getId().equals(sessionId)) {
                finish();
            }
        }
    };

    public Team getTeam() {
        return team;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By this point super.onCreate has already called fragment(), so the fragment field is
        // set, though its view may not exist yet.
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, true);
        Team cached = NimUIKit.getTeamProvider().getTeamById(sessionId);
        if (cached != null) {
            updateTeamInfo(cached);
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(sessionId, (code, result, exception) -> {
                if (result != null) {
                    updateTeamInfo(result);
                } else {
                    finish();
                }
            });
        }
    }

    /**
     * Null input leaves the stored team unchanged, which lets onPostResume call this before any
     * team has loaded.
     */
    private void updateTeamInfo(Team t) {
        if (t == null) {
            return;
        }
        team = t;
        if (fragment != null && fragment.getView() != null) {
            fragment.setTeam(team);
        }
    }

    /** 群资料先于界面取到时，界面建好后再交给它 */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        updateTeamInfo(team);
    }

    @Override
    protected void onDestroy() {
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, false);
        super.onDestroy();
    }

    @Override
    protected MessageFragment fragment() {
        Bundle arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        arguments.putSerializable("type", SessionTypeEnum.Team);
        fragment = new TeamMessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_team_message_activity;
    }
}
