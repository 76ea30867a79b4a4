/*
 * Hosts the team profile page and keeps it current. onCreate reads the team id and builds the
 * panel with a view model from the injector factory. It then tells the panel whether the current
 * account is owner or manager, registers for team changes, and feeds the panel the cached or
 * fetched team. Change events for this team feed the panel again, removal of the team closes the
 * page, and onDestroy unregisters and releases the panel. Every activity result is passed on to
 * the panel.
 */
package com.netease.nim.uikit.business.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.message.IMTabViewModel;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.InjectorUtils;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

/**
 * 群资料页：内容由 AdvancedTeamInfoPanel 展示与操作；群资料变化时刷新，被移出/解散时关闭。
 */
public class AdvancedTeamInfoActivity extends BaseActivity {

    private static final String EXTRA_ID = "EXTRA_ID";

    private String teamId;
    private AdvancedTeamInfoPanel panel;

    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, AdvancedTeamInfoActivity.class);
        intent.putExtra(EXTRA_ID, teamId);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The observer compares ids against teamId and ignores events for other teams, so teamId must
     * be set before it is registered.
     */
    private final TeamDataChangedObserver teamDataObserver = new TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            for (Team team : teams) {
                if (team.getId().equals(teamId)) {
                    // Every team in the batch whose id matches is pushed to the panel.
                    panel.updateTeam(team);
                }
            }
        }

        @Override
        public void onRemoveTeam(Team team) {
            if (team != null && team.getId().equals(teamId)) {
                finish();
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.nim_advanced_team_info_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamId = getIntent().getStringExtra(EXTRA_ID);
        IMTabViewModel viewModel = new ViewModelProvider(this, InjectorUtils.INSTANCE.getIMTabViewModelFactory()).get(IMTabViewModel.class);
        panel = new AdvancedTeamInfoPanel(this, teamId, viewModel);
        String me = NimUIKit.getAccount();
        // Role flags come from cached data at creation time. isTeamOwner checks the creator field
        // first, and isTeamManager checks only the member type.
        panel.setAdminOrManager(TeamHelper.isTeamOwner(teamId, me), TeamHelper.isTeamManager(teamId, me));
        // The panel already exists when the observer is registered, so an event that arrives at
        // once finds it ready. The matching unregister call, with false, is in onDestroy.
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataObserver, true);
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team != null) {
            panel.updateTeam(team);
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(teamId, (code, result, exception) -> {
                if (result != null) {
                    panel.updateTeam(result);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches the panel after the base class has handled it.
        panel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataObserver, false);
        if (panel != null) {
            panel.onDestroy();
        }
        super.onDestroy();
    }
}
