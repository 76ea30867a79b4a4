/*
 * Shows a screen for searching robots and inviting them into one team. onCreate reads the team ID
 * from the launching intent and hands it, with the search field, to the view model. The screen
 * then renders the view model's live robot list and loading flag. initSearch must run before
 * initData, because the loading observer writes to the progress row that initSearch assigns.
 * inviteRobot passes each invitation to the view model for the same team.
 */
package com.netease.nim.uikit.business.team.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.widget.AutoCompleteEditText
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.InjectorUtils
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.uikit.business.team.adapter.TeamRobotAdapter
import com.netease.nim.uikit.business.team.viewmodel.TeamRobotViewModel

class AdvancedTeamRobotActivity : BaseMvvmActivity<TeamRobotViewModel>(), InviteRobotCallback {
    private lateinit var teamID: String

    private var mAdapter: TeamRobotAdapter? = null

    private lateinit var autoCompleteEditText: AutoCompleteEditText
    private lateinit var searchProcessLinearLayout: LinearLayout

    override fun getLayout(): Int {
        return R.layout.activity_advanced_team_robot
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(getString(R.string.message_team_robot), context)
    }

    override fun getLeftView(context: Context): View {
        return TextView(this@AdvancedTeamRobotActivity).apply {
            text = resources.getString(R.string.message_cancel)
            textSize = 17F
            setTextColor(resources.getColor(R.color.color_6D6E7B))
            alpha = 0.8F
            // Tapping the cancel text logs the click and closes the screen, with no other cleanup.
            setOnClickListener {
                Tracker.onClick(it)
                finish()
            }
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getTeamRobotModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, and an empty ID finishes the activity before
        // any view or view model call, so later methods always see a non-empty teamID.
        teamID = intent.getStringExtra(EXTRA_TEAM_ID) ?: ""
        if (teamID.isEmpty()) {
            finish()
            return
        }

        initView()
        initSearch()
        initData()
    }

    private fun initView() {
        // The search reads the team ID to mark robots already in the team.
        mViewModel.setTeamID(teamID)
        val recyclerView = findViewById<RecyclerView>(R.id.teamRobotRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = TeamRobotAdapter(this, recyclerView, R.layout.message_team_robot_item)
        recyclerView.adapter = mAdapter
        // Each emitted list replaces the adapter's whole data set instead of being merged into it.
        mViewModel.teamRobotListItems.observe(this) { mAdapter?.setNewData(it) }
    }

    private fun initData() {
        // Without the earlier initSearch call, this observer would touch an unassigned lateinit
        // field and throw.
        mViewModel.isLoading.observe(this) {
            if (it) {
                searchProcessLinearLayout.visibility = View.VISIBLE
            } else {
                searchProcessLinearLayout.visibility = View.GONE
            }
        }
        // The load starts only after both observers are attached, so its loading state and results
        // both reach the screen.
        mViewModel.getAllVisibleRangeTeamRobot(teamID)
    }

    private fun initSearch() {
        val container: RelativeLayout = findViewById(R.id.message_team_member_list_search_container)
        // Inflating with a null parent drops the root's layout attributes, so the container's
        // default layout parameters apply when it is added.
        val searchView: View = View.inflate(this, R.layout.common_search_input, null)
        container.addView(searchView)
        autoCompleteEditText = searchView.findViewById(R.id.searchEditText)
        autoCompleteEditText.setHint(R.string.message_search)
        searchProcessLinearLayout = searchView.findViewById(R.id.searchProcessLinearLayout)
        autoCompleteEditText.init()
        // This activity never reads the search text; the field itself is handed to the view model.
        mViewModel.setSearchObservable(autoCompleteEditText)
    }


    companion object {
        /**
         * startActivity and onCreate must use this same key, or every launch would arrive without
         * an ID and close at once.
         */
        private const val EXTRA_TEAM_ID = "EXTRA_TEAM_ID"

        @JvmStatic
        fun startActivity(context: Context, teamID: String) {
            context.startActivity(Intent().apply {
                setClass(context, AdvancedTeamRobotActivity::class.java)
                putExtra(EXTRA_TEAM_ID, teamID)
            })
        }
    }

    override fun inviteRobot(robotImCode: String) {
        // Uses the team ID fixed in onCreate, so every invitation targets the team this screen was
        // opened for.
        mViewModel.inviteRobot(teamID, robotImCode)
    }

}
