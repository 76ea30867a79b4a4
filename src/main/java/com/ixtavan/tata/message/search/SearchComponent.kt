/*
 * Search screen packaged as a view: it inflates its layout, turns debounced edits of the search
 * field into queries sent through the activity-scoped SearchViewModel, hides results from sessions
 * that block the user, and switches between history, progress, result-list and no-result states.
 * Text flows from the edit field's change stream through debounce, trim and an empty check, is
 * recorded as searchKeyStr and in history, then goes to the view model; each answer is filtered by
 * block status before it reaches the adapter. The init order matters: views are found first, and
 * the history helper must exist before showSearchDefault reads it. The subscription lives in
 * mDisposable and is cleared on detach.
 */
package com.ixtavan.tata.message.search

import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.KeyBoardUtil
import com.ixtavan.tata.library.widget.AutoCompleteEditText
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.SessionConfigHelper
import com.netease.nim.demo.session.SessionHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import utils.DefaultUtils
import utils.data.UserBlockStatus

class SearchComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {


    companion object {

        private const val TAG = "SearchComponent"
        private const val SEARCH_TIMEOUT: Long = 300    //默认搜索延迟300毫秒
    }

    /**
     * The receiver is evaluated while the view is constructed, so the context must lead to a
     * ComponentActivity or construction throws; the model is shared with anything else using this
     * activity's store.
     */
    private val mSearchViewModel: SearchViewModel by getActivityFromContext().viewModels()

    private val mDisposable = CompositeDisposable()

    private lateinit var searchEditText: AutoCompleteEditText
    private lateinit var searchResultRv: RecyclerView
    private lateinit var searchProcess: LinearLayout
    private lateinit var searchNoResultGroup: Group
    private lateinit var searchNoResultTv: TextView
    private lateinit var searchDeleteIv: ImageView
    private lateinit var searchTitle: TextView
    private lateinit var backImageView: ImageView

    private lateinit var mAdapter: SearchAdapter

    /**
     * Last trimmed, non-empty query; it is used for history, the no-result message and the
     * stale-answer check.
     */
    private var searchKeyStr = ""


    private lateinit var searchHistoryHelper: SearchHistoryHelper


    init {
        inflate(context, R.layout.activity_search, this)
        findView()
        initAdapter()
        initSearchHistoryView()
        initSearch()
        showSearchDefault()
    }


    /**
     * Forces a measure and layout pass at the view's current bounds, so that child visibility
     * changes are applied even if no parent layout pass follows.
     */
    private val measureAndLayout = Runnable {
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    override fun requestLayout() {
        super.requestLayout()
        // Posting defers the pass to a later loop turn, after the current visibility changes have
        // been made.
        post(measureAndLayout)
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the whole search chain, including any request in flight, so no view is touched
        // after detach.
        mDisposable.clear()
    }

    private fun initAdapter() {
        mAdapter = SearchAdapter()
        mAdapter.setOnItemClickListener(object : SearchAdapter.OnItemClickListener {
            override fun onClick(item: SearchResultData) {
                KeyBoardUtil.closeKeyBord(searchEditText, getActivityFromContext())
                // An item with a message id opens the message result page for that session and
                // time; otherwise it opens a plain one-to-one session.
                if (item.msgId.isNotEmpty()) {
                    val params = mapOf("sessionId" to item.sessionId, "messageId" to item.msgId, "sessionTime" to item.time.toString())
                    TaTaRNUtils.gotoPage("SearchSessionResult", params)
                } else {
                    SessionHelper.startP2PSession(getActivityFromContext(), item.sessionId)
                }
            }
        })
        searchResultRv.adapter = mAdapter
    }

    private fun findView() {
        searchEditText = findViewById(R.id.searchEditText)
        searchResultRv = findViewById(R.id.rv_search_result)
        searchProcess = findViewById<LinearLayout>(R.id.ll_searchProcess)
        searchNoResultGroup = findViewById(R.id.group_search_no_result)
        searchNoResultTv = findViewById(R.id.tv_search_no_result)
        searchDeleteIv = findViewById<ImageView>(R.id.iconDelImageView)
        searchTitle = findViewById<TextView>(R.id.tv_searchTitle)
        backImageView = findViewById(R.id.backImageView)

    }

    private fun initSearch() {
        searchEditText.init()
        // Focus and keyboard wait 300 ms; this literal is separate from SEARCH_TIMEOUT.
        postDelayed({
            searchEditText.requestFocus()
            KeyBoardUtil.openKeyBord(searchEditText, getActivityFromContext())
        }, 300)

        // Debounce emits only after 300 ms without another edit, so typing "a" then "ab" quickly
        // yields one query, "ab"; it runs off the main thread, hence the observeOn before touching
        // views.
        searchEditText.afterTextChangeEvents
            .debounce(SEARCH_TIMEOUT, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Every settled text, empty included, first resets the view; the delete icon is
                // shown here but never hidden.
                showSearchDefault()
                if (it.isNotEmpty()) {
                    searchDeleteIv.visibility = View.VISIBLE
                }
            }
            .map { it.trim() }
            .filter {
                // Whitespace-only input such as "  " trims to empty and stops here, leaving the
                // default view.
                it.isNotEmpty()
            }
            .doOnNext {
                searchKeyStr = it.toString()
                searchHistoryHelper.addHistory(searchKeyStr)
                showProgress(true)
            }
            .switchMap {
                mSearchViewModel.getSearchObservable(it.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { e ->
                        showProgress(false)
                        showSearchEmptyResult()
                        Blog.e(TAG, "search error ${e.message}")
                        e.printStackTrace()
                    }
                    .onErrorResumeNext(Observable.empty())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Captured so the asynchronous callback can tell whether a newer query has
                // replaced this one.
                val key = searchKeyStr
                SessionConfigHelper.blacklistBatchStatus(it.map{data -> data.sessionId }.toMutableList()){ _ ->
                    // An answer for a query that newer text has replaced is dropped.
                    if (key != searchKeyStr) return@blacklistBatchStatus
                    // The block-status map is read after the batch call answers.
                    val data = DefaultUtils.getDataByKey<Map<String, UserBlockStatus>>("userBlockStatus")
                    // drop results whose session has blocked the current user
                    val result = it.filter { searchData ->
                        if (data != null) {
                           val beingBlock = data[searchData.sessionId]
                            if (data.containsKey(searchData.sessionId)) {
                                if (beingBlock != null) {
                                    beingBlock.beingBlockStatus != 1
                                } else {
                                    true
                                }
                            } else {
                                true
                            }

                        } else {
                            true
                        }
                        }
                    showProgress(false)

                    if (result.isEmpty()) {
                        showSearchEmptyResult()
                    } else {
                        showSearchSuccessResult(result)
                    }
                }

            }, {
                showProgress(false)
                showSearchEmptyResult()
                Blog.e(TAG, "search error ${it.message}")
                it.printStackTrace()
            })
            .addTo(mDisposable)


        searchDeleteIv.setOnClickListener {
            searchDeleteIv.visibility = View.GONE
            // Clearing the text also emits a change, which after the debounce resets the default
            // view again.
            searchEditText.setText("")
            showSearchDefault()
        }

        backImageView.setOnClickListener {
            KeyBoardUtil.closeKeyBord(searchEditText, getActivityFromContext())
            // The keyboard is closed before leaving so it does not stay open over the previous
            // screen.
            getActivityFromContext().onBackPressed()
        }
    }

    private fun showSearchSuccessResult(it: List<SearchResultData>) {
        // The adapter is set again on each success before its data is replaced.
        searchResultRv.adapter = mAdapter
        mAdapter.setData(it)
    }


    private fun showSearchDefault() {
        searchProcess.visibility = View.GONE
        searchResultRv.visibility = View.GONE
        searchTitle.visibility = View.GONE
        searchNoResultGroup.visibility = View.GONE
        // History is shown only when the field is empty and there is stored history.
        if (searchEditText.text.toString().isEmpty() && searchHistoryHelper.hasHistory()) {
            searchHistoryHelper.show()
        } else {
            searchHistoryHelper.hide()
        }
    }

    private fun showSearchEmptyResult() {
        searchProcess.visibility = View.GONE
        searchResultRv.visibility = View.GONE
        searchTitle.visibility = View.GONE
        searchNoResultGroup.visibility = View.VISIBLE
        searchHistoryHelper.hide()
        // The message uses searchKeyStr, the last non-empty query, not the current field text.
        searchNoResultTv.text = StringUtils.searchNoResultHtmlShow(searchKeyStr)
        requestLayout()
    }

    private fun showProgress(show: Boolean) {
        if (show) {
            searchProcess.visibility = View.VISIBLE
            // INVISIBLE keeps the list's space while loading, whereas the other states use GONE.
            searchResultRv.visibility = View.INVISIBLE
            searchTitle.visibility = View.GONE
            searchNoResultGroup.visibility = View.GONE
        } else {
            searchProcess.visibility = View.GONE
            searchResultRv.visibility = View.VISIBLE
            searchTitle.visibility = View.VISIBLE
            searchNoResultGroup.visibility = View.GONE
            requestLayout()
        }
    }


    private fun initSearchHistoryView() {
        searchHistoryHelper = SearchHistoryHelper(findViewById(R.id.search_history_layout))
        searchHistoryHelper.setSearchHistoryItemClickCallBack(object :
            SearchHistoryItemClickCallBack {
            override fun onHistoryItemClick(text: String) {
                // Setting the text feeds the change stream, so a history tap runs that search
                // after the debounce; the cursor is moved to the end.
                searchEditText.setText(text)
                searchEditText.setSelection(text.length)
            }
        })
    }


    private fun getActivityFromContext(): ComponentActivity {
        // Throws if the context chain holds no ComponentActivity.
        return getActivityFromContext(context)!!
    }

    private fun getActivityFromContext(context: Context): ComponentActivity? {
        // ComponentActivity is checked before ContextWrapper because an activity is itself a
        // wrapper; wrappers are unwound through baseContext until an activity or a non-wrapper is
        // reached.
        return when (context) {
            is ComponentActivity -> {
                context
            }
            is ContextWrapper -> {
                getActivityFromContext(context.baseContext)
            }
            else -> {
                null
            }
        }
    }


}
