/*
 * Fills a flex layout with one tappable chip per saved search term and keeps that list in
 * SearchHistoryManager's model. The list is read once at construction. addHistory moves a term to
 * the front, caps the list at ten, writes it back so it is saved, and then rebuilds the chips. The
 * clear icon empties both the stored list and the local list and sends empty text to the item
 * callback.
 */
package com.ixtavan.tata.message.search

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.bytedance.applog.tracker.Tracker
import com.google.android.flexbox.FlexboxLayout

class SearchHistoryHelper(private val searchHistoryView: View) {
    private val deleteIv = searchHistoryView.findViewById<ImageView>(R.id.iv_clear_search_history)
    private val historyFl = searchHistoryView.findViewById<FlexboxLayout>(R.id.fl_search_history)
    private var searchHistoryItemClickCallBack: SearchHistoryItemClickCallBack? = null

    /**
     * This is the same list object the model holds, so in-place edits change it directly. The
     * model's setter, which calls save(), runs only when a list is assigned back.
     */
    private var dataSource: MutableList<String> =
        SearchHistoryManager.getInstance().searchHistoryList

    init {
        deleteIv.setOnClickListener {
            Tracker.onClick(it)
            clearHistory()
        }
        refreshView()
    }

    private fun refreshView() {
        historyFl.removeAllViews()
        dataSource.forEach {
            val view = createHistoryItemView(it)
            historyFl.addView(view)
        }
    }


    private fun createHistoryItemView(item: String): TextView {
        val view = TextView(searchHistoryView.context)
        val params = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(dp2px(4f), dp2px(8f), dp2px(4f), dp2px(8f))
        view.layoutParams = params
        view.gravity = Gravity.CENTER
        view.setTextColor(ContextCompat.getColor(view.context, R.color.color_202237))
        view.setPadding(dp2px(8f), dp2px(6f), dp2px(8f), dp2px(6f))
        // Terms longer than ten characters are cut for display. For example, a twelve-letter term
        // shows its first ten letters plus "...", but a click still passes the full term.
        view.text = if (item.length > 10) item.substring(0, 10) + "..." else item
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        view.setBackgroundResource(R.drawable.message_bg_search_history)
        view.setOnClickListener {
            Tracker.onClick(it)
            searchHistoryItemClickCallBack?.onHistoryItemClick(item)
        }
        return view
    }

    fun setSearchHistoryItemClickCallBack(callBack: SearchHistoryItemClickCallBack?) {
        searchHistoryItemClickCallBack = callBack
    }

    fun show() {
        searchHistoryView.visibility = View.VISIBLE
    }

    fun hide() {
        searchHistoryView.visibility = View.GONE
    }

    fun hasHistory(): Boolean {
        return dataSource.isNotEmpty()
    }

    fun addHistory(text: String) {
        // Removing an existing copy first keeps each term only once. For example, searching a
        // stored term again just moves it to the front.
        if (dataSource.contains(text)) {
            dataSource.remove(text)
        }
        // Drops the oldest term so the list holds ten or fewer after the insert.
        if (dataSource.size >= 10) {
            dataSource.removeLast()
        }
        dataSource.add(0, text)
        SearchHistoryManager.getInstance().searchHistoryList = dataSource
        refreshView()
    }

    private fun clearHistory() {
        SearchHistoryManager.getInstance().searchHistoryList = arrayListOf()
        dataSource.clear()
        searchHistoryItemClickCallBack?.onHistoryItemClick("")
    }

}
