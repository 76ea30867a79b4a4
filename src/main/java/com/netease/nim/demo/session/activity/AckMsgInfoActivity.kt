package com.netease.nim.demo.session.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.ixtavan.tata.common.utils.FakeBoldSpan
import com.ixtavan.tata.library.Spanny
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.BaseFragment
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.message.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.netease.nim.demo.session.fragment.ReadAckMsgTabFragment
import com.netease.nim.demo.session.fragment.UnReadAckMsgTabFragment
import com.netease.nim.demo.session.model.AckMsgViewModel
import com.netease.nimlib.sdk.msg.model.IMMessage

class AckMsgInfoActivity : BaseActivity() {

    private lateinit var tabs: ArrayList<String>
    private lateinit var readTab: TabLayout.Tab
    private lateinit var unreadTab: TabLayout.Tab
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var viewModel:AckMsgViewModel
    private lateinit var titleView: TextView

    companion object {

        val EXTRA_MESSAGE = "EXTRA_MESSAGE"

        /**
         * The context must be an Activity, or the cast throws ClassCastException. The result comes
         * back to the caller's onActivityResult with requestCode.
         */
        fun start(context: Context, message: IMMessage, requestCode: Int) {
            val intent = Intent().apply {
                setClass(context, AckMsgInfoActivity::class.java)
                putExtra(EXTRA_MESSAGE, message)
            }
            val activity = context as Activity
            activity.startActivityForResult(intent, requestCode)

            // This only takes effect for the transition just started, so it has to follow
            // startActivityForResult.
            activity.overridePendingTransition(
                    R.anim.activity_open_from_bottom, R.anim.activity_no_anim)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)
        // initData must run first: attach() builds the tabs right away and assigns readTab and
        // unreadTab, which the observer in initView writes to.
        initData()
        initView()
    }

    private fun initView() {
        titleView.text = Spanny(getString(R.string.message_read_status),
                FakeBoldSpan())
        // Without a message the screen has nothing to show, so it logs and closes before any
        // ViewModel work.
        val message = intent.getSerializableExtra(EXTRA_MESSAGE) as? IMMessage?
        if (message == null) {
            Log.e("AckMsgInfoActivity", "initView: message == null")
            this.finish()
            return
        }

        viewModel = ViewModelProviders.of(this).get(AckMsgViewModel::class.java)
        viewModel.init(message)
        // Null values are ignored. Each update rewrites both tab titles with the counts, e.g.
        // ackCount 3 and unAckCount 5 show as "<read>(3)" and "<unread>(5)".
        viewModel.teamMsgAckInfo.observe(this, Observer { item ->
            item?.let {
                readTab.text = "${this@AckMsgInfoActivity.getString(R.string.message_has_read)}(${it.ackCount})"
                unreadTab.text = "${this@AckMsgInfoActivity.getString(R.string.message_no_read)}(${it.unAckCount})"
            }
        })
    }

    private fun initData() {
        tabs = ArrayList()
        tabs.add(getString(R.string.message_has_read))
        tabs.add(getString(R.string.message_no_read))
        val list = mutableListOf<BaseFragment>()

        val readFragment = ReadAckMsgTabFragment.newInstance()
        val unreadFragment = UnReadAckMsgTabFragment.newInstance()
        list.add(readFragment)
        list.add(unreadFragment)
        //各自的页面
        viewPager.adapter = AckMsgTabFragmentAdapter(this, list)
        // Position 0 is the read tab and any other position is the unread tab. With autoRefresh
        // true, tabs are rebuilt when the adapter changes, and this block reassigns readTab and
        // unreadTab.
        TabLayoutMediator(tabLayout, viewPager, true) { tab, position ->
            if (position == 0) {
                readTab = tab
            } else {
                unreadTab = tab
            }
            // tabs and list must have the same order and length, or this index goes out of range.
            tab.text = tabs[position]
        }.attach()
    }


    override fun getLayout(): Int {
        return R.layout.ack_msg_info_layout
    }

    /**
     * Every exit, including the missing-message case, plays the slide-out that pairs with the open
     * animation in start().
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
                R.anim.activity_no_anim,
                R.anim.activity_finish_from_top
        )
    }

    class AckMsgTabFragmentAdapter(activity: FragmentActivity, var list: List<BaseFragment>) : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return list.size
        }

        override fun createFragment(position: Int): Fragment {

            return list[position]
        }
    }


    override fun getMiddleView(context: Context): View {
        val view = TextView(context)
        TextViewCompat.setTextAppearance(view, com.ixtavan.tata.library.R.style.TitleText)
        this.titleView = view
        // This plain title is replaced in initView with a bold span from a string resource, so
        // initView needs this method to have run first.
        titleView.text = "消息已读状态"
        return titleView
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }
}
