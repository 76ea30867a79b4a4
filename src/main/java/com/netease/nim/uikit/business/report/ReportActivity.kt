/*
 * Shows a fixed list of report categories as a vertical list and closes itself once a row is
 * tapped while the network is connected. onCreate calls initView, which binds the RecyclerView,
 * gives ReportAdapter the labels from getReportContent and registers the tap handler. The layout
 * and title bar come from the getLayout, getLeftView and getTitle overrides.
 */
package com.netease.nim.uikit.business.report

import android.content.Context
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.R

@Route(path = "/message/report")
class ReportActivity : BaseActivity() {

    override fun getLayout() = R.layout.activity_report

    override fun getLeftView(context: Context) = TitleBarHelper.createBackView(context)

    override fun getTitle(context: Context) = getString(R.string.message_report)

    private lateinit var messageReportRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lateinit RecyclerView field is first assigned inside initView, so nothing may read
        // it before onCreate has run.
        initView()
    }

    private fun initView() {
        messageReportRecyclerView = findViewById(R.id.messageReportRecyclerView)
        val reportAdapter: ReportAdapter = ReportAdapter(getReportContent())
        messageReportRecyclerView.adapter = reportAdapter
        messageReportRecyclerView.layoutManager = LinearLayoutManager(this)
        // The handler ignores which view and row were tapped, so every row has the same outcome: a
        // connection-failure toast when offline, or a success toast followed by finish() when
        // online.
        reportAdapter.setOnItemClickListener { _: View?, _: Int ->
            if (!NetUtil.isConnected()) {
                showToast(R.string.common_connect_fail)
            } else {
                ToastUtils.showSuccessImageToast(
                    this@ReportActivity,
                    getString(R.string.message_report_finish)
                )
                this@ReportActivity.finish()
            }
        }
    }

    /**
     * Builds a new list of seven fixed labels on each call. Their order is the display order, and
     * ReportAdapter hides the divider under the last one.
     */
    private fun getReportContent(): ArrayList<String> {
        val reportContents: ArrayList<String> = ArrayList<String>()
        reportContents.add("色情")
        reportContents.add("违法、违禁品")
        reportContents.add("赌博、政治谣言")
        reportContents.add("恐怖血腥")
        reportContents.add("群成员存在赌博行为")
        reportContents.add("群成员传播谣言信息")
        reportContents.add("其他违规行为")
        return reportContents
    }

}
