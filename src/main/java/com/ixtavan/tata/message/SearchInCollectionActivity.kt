package com.ixtavan.tata.message

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionPicRequest
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionRequest
import com.ixtavan.tata.message.fragment.SearchInCollectionEvent
import com.ixtavan.tata.message.fragment.SearchInCollectionFragment
import com.ixtavan.tata.message.fragment.SearchInCollectionLoadEvent
import com.ixtavan.tata.message.fragment.SearchInCollectionPicAndVideoFragment
import com.ixtavan.tata.message.utils.InjectorUtils
import com.ixtavan.tata.message.viewmodel.SearchInCollectionViewModel
import io.reactivex.disposables.CompositeDisposable

/**
 * 搜索收藏：输入关键词，按类型分页查询服务端的收藏，结果交给当前类型的页签
 */
@Route(path = "/message/search_collection")
class SearchInCollectionActivity : AppCompatActivity(), SearchInCollectionLoadEvent {

    /**
     * 取消收藏：由列表项发出，类型相同的页签移除该条
     */
    class CancelCollectionEvent(private val searchType: String, private val id: String, private val itemPosition: Int) {
        fun getSearchType(): String = searchType
        fun getId(): String = id
        fun getItemPosition(): Int = itemPosition
    }

    companion object {
        private const val TAG = "SearchInCollectionActivity"
        private const val PAGE_SIZE = "20"
        private const val KEY_CURRENT = "current"
        /** 消息类收藏的搜索类型，最后一个页签是图片和视频 */
        private val MESSAGE_SEARCH_TYPES = listOf("1", "2", "4")
    }

    private lateinit var viewModel: SearchInCollectionViewModel
    private val disposable = CompositeDisposable()
    private val fragments = ArrayList<Fragment>()
    private var current = 0
    private lateinit var searchEdit: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, InjectorUtils.getSearchInCollectionViewModelFactory())
            .get(SearchInCollectionViewModel::class.java)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        searchEdit = EditText(this).apply {
            id = View.generateViewId()
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
                actionId == EditorInfo.IME_ACTION_SEARCH
            }
        }
        root.addView(searchEdit)
        val tabs = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        root.addView(tabs)
        current = savedInstanceState?.getInt(KEY_CURRENT) ?: 0
        val container = FrameLayout(this).apply { id = R.id.search_in_collection_container }
        root.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        MESSAGE_SEARCH_TYPES.forEachIndexed { index, type ->
            fragments.add(supportFragmentManager.findFragmentByTag(index.toString()) ?: SearchInCollectionFragment.newInstance(type))
        }
        fragments.add(supportFragmentManager.findFragmentByTag(MESSAGE_SEARCH_TYPES.size.toString())
            ?: SearchInCollectionPicAndVideoFragment.newInstance())
        val transaction = supportFragmentManager.beginTransaction()
        fragments.forEachIndexed { index, fragment ->
            if (!fragment.isAdded) {
                transaction.add(container.id, fragment, index.toString())
                if (index != current) transaction.hide(fragment)
            }
            tabs.addView(TextView(this).apply {
                text = (MESSAGE_SEARCH_TYPES.getOrNull(index) ?: "media")
                setPadding(24, 16, 24, 16)
                setOnClickListener { selectTab(index) }
            })
        }
        transaction.commitNow()
    }

    private fun selectTab(index: Int) {
        if (index == current) return
        supportFragmentManager.beginTransaction().hide(fragments[current]).show(fragments[index]).commitNow()
        current = index
        search()
    }

    private fun currentEvent(): SearchInCollectionEvent = fragments[current] as SearchInCollectionEvent

    fun search() {
        val event = currentEvent()
        val keyWords = searchEdit.text.toString().trim()
        event.restStatus()
        if (fragments[current] is SearchInCollectionPicAndVideoFragment) {
            val request = GetSearchInCollectionPicRequest(0, "", PAGE_SIZE)
            event.saveRequestImageParam(request)
            viewModel.getSearchInCollectionPicAndVideo(request).ioToMain()
                .subscribe({ event.onSearchImageSuccess(it); event.onSearchFinish() },
                    { Blog.e(TAG, "search image failed:${it.message}"); event.onSearchFailed(); event.onSearchFinish() })
                .addTo(disposable)
            return
        }
        val request = GetSearchInCollectionRequest(keyWords, event.getSearchType(), 0, "", PAGE_SIZE)
        event.saveRequestMessageParam(request)
        viewModel.getSearchInCollectionMsg(request).ioToMain()
            .subscribe({
                if (it.records.isEmpty()) event.onSearchEmptyResult(keyWords) else event.onSearchSuccess(it)
                event.onSearchFinish()
            }, {
                Blog.e(TAG, "search failed:${it.message}")
                event.onSearchFailed()
                event.onSearchFinish()
            }).addTo(disposable)
    }

    override fun onLoadMoreCollectionMsg(lastTime: Long, lastMessageID: String) {
        val event = currentEvent()
        val last = event.getRequestSearchKeyWords()
        val request = GetSearchInCollectionRequest(last?.queryWord ?: "", event.getSearchType(), lastTime, lastMessageID, PAGE_SIZE)
        viewModel.getSearchInCollectionMsg(request).ioToMain()
            .subscribe({ event.onSearchLoadMoreSuccess(it) }, { event.onSearchLoadMoreFailed() })
            .addTo(disposable)
    }

    override fun onLoadMoreCollectionImage(lastTime: Long, lastMessageID: String) {
        val event = currentEvent()
        viewModel.getSearchInCollectionPicAndVideo(GetSearchInCollectionPicRequest(lastTime, lastMessageID, PAGE_SIZE)).ioToMain()
            .subscribe({ event.onSearchLoadMoreImageSuccess(it) }, { event.onSearchLoadMoreFailed() })
            .addTo(disposable)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CURRENT, current)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }
}
