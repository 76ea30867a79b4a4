package com.ixtavan.tata.contact

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.RecentPersonListManager

/**
 * What both selectors share: the recent sessions in a list of check rows and a confirm button in the
 * title bar, which calls [confirm].
 */
abstract class SelectActivity : BaseActivity() {

    protected lateinit var confirmView: TextView

    override fun getLayout() = R.layout.contact_activity_select

    override fun getLeftView(context: Context): View = TitleBarHelper.createBackView(context)

    override fun getRightView(context: Context): View =
        View.inflate(context, R.layout.nim_action_bar_right_selected_tv, null).also {
            confirmView = it.findViewById(R.id.right_button_tv)
            confirmView.setText(R.string.ok)
            confirmView.setOnClickListener { confirm() }
        }

    protected abstract fun confirm()

    /**
     * Lists the recent sessions that [keep] lets through, checked while they are in [selected];
     * [onChange] runs after each click.
     */
    protected fun listRecentSessions(selected: MutableList<RecentPersonBean>, keep: (RecentPersonBean) -> Boolean, onChange: () -> Unit) {
        val list = findViewById<RecyclerView>(R.id.contact_select_list)
        list.layoutManager = LinearLayoutManager(this)
        RecentPersonListManager.getRecentChatDataFromSdk(false, callback = object : RecentPersonListManager.RecentChatDataCallBack {
            override fun onSuccess(data: List<RecentPersonBean>) {
                list.adapter = SelectAdapter(data.filter(keep), selected, onChange)
            }

            override fun onFail(error: String?) {
                Blog.e("SelectActivity", "recent sessions: $error")
            }
        })
    }
}
