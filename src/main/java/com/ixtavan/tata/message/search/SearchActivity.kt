/*
 * Shows a message search screen in which text typed into the search field is debounced, trimmed
 * and sent through the view model, and the results appear in a list. Typing, the history list, the
 * clear icon and result rows all drive one reactive pipeline that is set up once in initSearch.
 * Four helpers (showSearchDefault, showProgress, showSearchEmptyResult, showSearchSuccessResult)
 * switch between the default, loading, empty and result states by toggling view visibility.
 * searchKeyStr holds the last submitted keyword so the empty-result message can quote it.
 */
package com.ixtavan.tata.message.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.KeyBoardUtil
import com.ixtavan.tata.library.widget.AutoCompleteEditText
import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class SearchActivity : BaseActivity() {

    /**
     * Obtained lazily through the activity's viewModels delegate, so it is first created when the
     * search pipeline first calls it.
     */
    private val mSearchViewModel by viewModels<SearchViewModel>()
    private lateinit var searchHistoryHelper: SearchHistoryHelper

    private lateinit var searchEditText: AutoCompleteEditText
    private lateinit var searchResultRv: RecyclerView
    private lateinit var searchProcess: LinearLayout
    private lateinit var searchNoResultGroup: Group
    private lateinit var searchNoResultTv: TextView
    private lateinit var searchDeleteIv: ImageView
    private lateinit var searchTitle: TextView
    private lateinit var backImageView: ImageView

    /**
     * Holds the last trimmed keyword sent to search, not the raw field text, and starts as an
     * empty string before any search.
     */
    private var searchKeyStr = ""

    companion object {
        const val TAG = "SearchActivity"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SearchActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * Used as the delay, in milliseconds, before the field takes focus and the keyboard opens.
         */
        const val SEARCH_TIMEOUT = 300L
    }

    override fun getLayout() = R.layout.activity_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // Order matters because every later step reads lateinit views or the history helper.
        // findView must run first, and initSearchHistoryView must run before showSearchDefault,
        // otherwise searchHistoryHelper is read before it is assigned.
        findView()
        initAdapter()
        initSearchHistoryView()
        initSearch()
        showSearchDefault()

    }

    private lateinit var mAdapter: SearchAdapter
    private fun initAdapter() {
        mAdapter = SearchAdapter()
        mAdapter.setOnItemClickListener(object : SearchAdapter.OnItemClickListener {
            override fun onClick(item: SearchResultData) {
                KeyBoardUtil.closeKeyBord(searchEditText, this@SearchActivity)

                // A row with a message id opens the result screen at that message as a P2P
                // session, while a row with an empty msgId opens the plain P2P chat for its
                // sessionId.
                if (item.msgId.isNotEmpty()) {
                    SearchSessionResultActivity.start(
                        this@SearchActivity,
                        item.sessionId,
                        SessionTypeEnum.P2P.value,
                        item.msgId,
                        item.time
                    )
                } else {
                    SessionHelper.startP2PSession(this@SearchActivity, item.sessionId)
                }
            }
        })

        searchResultRv.adapter = mAdapter
    }

    private fun findView() {
        searchEditText = findViewById(R.id.searchEditText)
        searchResultRv = findViewById(R.id.rv_search_result)
        searchProcess = findViewById(R.id.ll_searchProcess)
        searchNoResultGroup = findViewById(R.id.group_search_no_result)
        searchNoResultTv = findViewById(R.id.tv_search_no_result)
        searchDeleteIv = findViewById(R.id.iconDelImageView)
        searchTitle = findViewById(R.id.tv_searchTitle)
        backImageView = findViewById(R.id.backImageView)
    }


    private fun initSearch() {
        searchEditText.init()
        // Focusing the field and opening the keyboard are posted with a 300 ms delay instead of
        // being done directly in onCreate.
        getHandler().postDelayed({
            searchEditText.requestFocus()
            KeyBoardUtil.openKeyBord(searchEditText, this@SearchActivity)
        }, SEARCH_TIMEOUT)

        // A burst of typing produces one emission after 300 ms without changes. For example, "a",
        // "ab", "abc" typed quickly gives a single "abc".
        searchEditText.afterTextChangeEvents
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Every change first resets to the default state, hiding old results. Empty or
                // whitespace-only input stops at the filter below and stays in that state.
                showSearchDefault()

                if (it.isNotEmpty()) {
                    searchDeleteIv.visibility = View.VISIBLE
                }
            }
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .doOnNext {
                // For input " hi ", the trimmed "hi" is stored, added to history and searched.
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
                // showProgress(false) makes the list visible, so the empty-result call must follow
                // it to hide the list again.
                showProgress(false)
                if (it.isEmpty()) {
                    showSearchEmptyResult()
                } else {
                    showSearchSuccessResult(it)
                }
            }, {
                showProgress(false)
                showSearchEmptyResult()
                Blog.e(TAG, "search error ${it.message}")
                it.printStackTrace()
            })
            .addTo(mDisposable)

        searchDeleteIv.setOnClickListener {
            // Hiding the icon here matters because the text-change handler only makes it visible
            // again and never hides it.
            searchDeleteIv.visibility = View.GONE
            searchEditText.setText("")
            showSearchDefault()
        }

        backImageView.setOnClickListener {
            KeyBoardUtil.closeKeyBord(searchEditText, this@SearchActivity)
            finish()
        }
    }

    private fun showSearchSuccessResult(it: List<SearchResultData>) {
        mAdapter.setData(it)
    }

    /**
     * 没有输入内容时默认显示的内容
     */
    private fun showSearchDefault() {
        searchProcess.visibility = View.GONE
        searchResultRv.visibility = View.GONE
        searchTitle.visibility = View.GONE
        searchNoResultGroup.visibility = View.GONE

        // A null text is treated as empty, so the history decision below still works.
        val input = searchEditText.text ?: ""

        if (input.isEmpty()) {
            if (searchHistoryHelper.hasHistory()) {
                searchHistoryHelper.show()
            }else{
                searchHistoryHelper.hide()
            }
        }else{
            searchHistoryHelper.hide()
        }
    }

    private fun showSearchEmptyResult() {
        searchProcess.visibility = View.GONE
        searchResultRv.visibility = View.GONE
        searchTitle.visibility = View.GONE
        searchNoResultGroup.visibility = View.VISIBLE
        searchHistoryHelper.hide()
        // Quotes searchKeyStr, the last submitted keyword, which may differ from the current field
        // text.
        searchNoResultTv.text = StringUtils.searchNoResultHtmlShow(searchKeyStr)
    }

    private fun showProgress(show: Boolean) {
        if (show) {
            searchProcess.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the list's space reserved while loading.
            searchResultRv.visibility = View.INVISIBLE
            searchTitle.visibility = View.GONE
            searchNoResultGroup.visibility = View.GONE
        } else {
            searchProcess.visibility = View.GONE
            searchResultRv.visibility = View.VISIBLE
            searchTitle.visibility = View.VISIBLE
            searchNoResultGroup.visibility = View.GONE
        }
    }

    private fun initSearchHistoryView() {
        searchHistoryHelper = SearchHistoryHelper(findViewById(R.id.search_history_layout))
        searchHistoryHelper.setSearchHistoryItemClickCallBack(object : SearchHistoryItemClickCallBack {
            override fun onHistoryItemClick(text: String) {
                searchEditText.setText(text)
                // Places the cursor after the inserted history text.
                searchEditText.setSelection(text.length)
            }

        })
    }

}
