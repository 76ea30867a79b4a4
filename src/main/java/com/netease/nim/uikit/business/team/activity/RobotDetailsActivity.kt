/*
 * Shows a robot's name, description and avatar for the account passed in the intent. startActivity
 * puts the account in as an extra. onCreate finishes at once if the account is missing or empty;
 * otherwise initData observes the view model's robotInfo and then asks the view model to load it,
 * so the views fill in when the data arrives. The view model comes from the factory returned by
 * getViewModelFactory.
 */
package com.netease.nim.uikit.business.team.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.InjectorUtils
import com.netease.nim.uikit.business.team.viewmodel.TeamRobotViewModel

class RobotDetailsActivity : BaseMvvmActivity<TeamRobotViewModel>() {

    companion object {

        private const val EXTRA_ROBOT_IM_CODE = "EXTRA_ROBOT_IM_CODE"

        @JvmStatic
        fun startActivity(context: Context, account: String) {
            Intent().apply {
                setClass(context, RobotDetailsActivity::class.java)
                putExtra(EXTRA_ROBOT_IM_CODE, account)
            }.let {
                context.startActivity(it)
            }
        }

    }

    lateinit var account : String

    override fun getLayout(): Int = R.layout.activity_robot_details

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getTeamRobotModelFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A null extra becomes an empty string, so the lateinit account is always set before the
        // emptiness check.
        account = intent.getStringExtra(EXTRA_ROBOT_IM_CODE) ?: ""
        if (account.isEmpty()) {
            finish()
            return
        }

        initData()
    }

    private fun initData() {
        // The observer is registered before the load call and is bound to this activity's
        // lifecycle, so a late result is dropped after destroy.
        mViewModel.robotInfo.observe(this) {
            findViewById<TextView>(R.id.tv_name).text = it.name
            findViewById<TextView>(R.id.tv_description).text = it.description
            Glide.with(this).load(it.avatar).apply(GlideUtils.getCommonRequestOptions())
                .into(findViewById<ImageView>(R.id.avatarImageView))
        }
        mViewModel.getRobotInfo(account)
    }

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }
}
