/*
 * Hosts a four-tab search (messages, files, pictures and videos, links) over one chat session and
 * sends each tab's queries to the view model. The intent gives the session and the opening tab.
 * The search box, the sender filter and the time filter all end in emitterSearchEvent. That method
 * builds a request for the selected tab's fragment, saves it on that fragment and returns the
 * result, empty outcome or failure to the same fragment. The fragments ask for further pages
 * through the load-more callbacks, which reuse the saved request's keyword with the last time and
 * message id. Repeats of the saved request are skipped.
 */
package com.netease.nim.uikit.business.search.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.ixtavan.tata.common.view.CalendarDialogFragment
import com.ixtavan.tata.library.base.BaseFragment
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.widget.AutoCompleteEditText
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.InjectorUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.haibin.calendarview.Calendar
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionMedia
import com.netease.nim.uikit.business.search.data.SessionMemberBean
import com.netease.nim.uikit.business.search.fragment.SearchInSessionEvent
import com.netease.nim.uikit.business.search.fragment.SearchInSessionFileFragment
import com.netease.nim.uikit.business.search.fragment.SearchInSessionLinkFragment
import com.netease.nim.uikit.business.search.fragment.SearchInSessionLoadEvent
import com.netease.nim.uikit.business.search.fragment.SearchInSessionMessageFragment
import com.netease.nim.uikit.business.search.fragment.SearchInSessionPicAndVideoFragment
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The shared filter state lives here: the chosen senders and the begin and end timestamps, where 0
 * means no bound. searchInSessionEvent points at the fragment of the selected tab, and every
 * search result is routed to it.
 */
class SearchInSessionActivity : BaseMvvmActivity<SearchHistoryViewModel>(), SearchInSessionLoadEvent {

    override fun getViewModelFactory(): ViewModelProvider.Factory = InjectorUtils.getSearchHistoryViewModelFactory()

    /**
     * Order matters. Fragments need sessionId from parseIntent. initListener needs tabLayout,
     * which intView sets. initSearch reads the selected fragment for its hint and posts the first
     * search.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        intView()
        initListener()
        initSearch()
    }

    fun parseIntent() {
        // A missing id becomes an empty string and a missing type becomes 0, so the lateinit
        // fields are always set before the fragments are built.
        sessionId = intent.getStringExtra(SESSION_ID) ?: ""
        sessionType = intent.getIntExtra(SESSION_TYPE, 0)
        searchType = intent.getStringExtra(SEARCH_TYPE) ?: ""
    }

    private fun intView() {
        initFragmentAndAdapter()
    }

    override fun getLayout() = R.layout.activity_search_in_session

    override fun getLeftView(context: Context): View? {
        val view = TitleBarHelper.createBackView(this)
        // The keyboard is hidden before finishing, so it does not stay open over the previous
        // screen.
        view.setOnClickListener {
            showKeyboard(false)
            finish()
        }

        return view
    }

    override fun getMiddleView(context: Context): View? {
        val view = TextView(context)
        view.text = getString(R.string.message_search_chatting_content)
        view.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.resources.getDimension(R.dimen.sp_17))
        view.setTextColor(ContextCompat.getColor(this, R.color.black))

        return view
    }

    private fun initTitles() {
        titles = arrayOf(
            getString(R.string.message_message),
            getString(R.string.message_file), getString(R.string.message_pic_and_video), getString(R.string.message_links)
        )
    }
    /**
     * The senders picked in the member screen. An empty list means no sender filter, and every
     * request sends it as a list of displayNumber values.
     */
    private var currentSelectedMember: List<SessionMemberBean> = mutableListOf()
    /******************************** tab  */

    private lateinit var tabLayout: TabLayout

    /**
     * tabLayout's first child is the strip that holds one view per tab. Turning off their
     * clickability stops taps without hiding the tabs.
     */
    private fun setTabLayoutClickEvent(isClickable: Boolean) {
        // While a search runs the tabs stay put, so its result lands in the tab that asked for it.
        val mTabStrip = tabLayout.getChildAt(0) as LinearLayout
        for (i in 0 until mTabStrip.childCount) {
            mTabStrip.getChildAt(i).isClickable = isClickable
        }
    }

    /**
     * The padding is shared evenly. Four tabs have two sides each, so the space left beside the
     * measured title text is split into 8. For example, a 1080 px screen with 600 px of text gives
     * 60 px on each side of each tab.
     */
    private fun setTabWidth(tabLayout: TabLayout) {
        val paint = TextPaint()
        paint.textSize = resources.getDimension(R.dimen.sp_15)
        val textWidth = paint.measureText(TAB_ALL_TEXT)
        val margin: Int = ((ScreenUtil.screenWidth - textWidth) / 8).toInt()// 计算出间距
        val mTabStrip = tabLayout.getChildAt(0) as LinearLayout
        val eleCount = mTabStrip.childCount
        for (i in 0 until eleCount) {
            mTabStrip.getChildAt(i).setPadding(
                margin,
                dp2px(11f), margin, dp2px(11f)
            )
        }
        // The strip is redrawn with the new padding at once.
        tabLayout.invalidate()
    }

    /******************************** search */
    private lateinit var searchType: String
    /**
     * Start of the chosen day at 00:00:00 in local time, or 0 when no time filter is set.
     * isSameMessageRequest and isSameImageRequest compare against this value.
     */
    private var searchBeginTimeStamp: Long = 0
    /**
     * End of the chosen last day at 23:59:59, or 0 with no filter.
     */
    private var searchEndTimeStamp: Long = 0
    /**
     * The picked range is kept as dates so the calendar dialog reopens on it and the filter label
     * can print it.
     */
    private var searchBeginCalendar: Calendar = Calendar()
    private var searchEndTimeCalendar: Calendar = Calendar()

    private lateinit var searchEditText: AutoCompleteEditText
    private lateinit var searchProcessLinearLayout: LinearLayout

    // 搜索提示文字
    private fun setSearchEnableAndHint() {
        // Pictures and videos are searched by sender and time only, with no keyword.
        val isPicAndVideo = searchInSessionEvent === searchPicAndVideoFragment
        // Disabling the box also stops typing there while the picture tab is shown.
        searchEditText.isEnabled = !isPicAndVideo
        searchEditText.setHint(if (isPicAndVideo) R.string.message_search_pic_and_video_hint else R.string.message_search)
    }

    /**
     * Whether [data] is searched in the current tab: never in pictures (no keyword), in messages only
     * when not blank (a blank keyword shows the default view), in files and links always (a blank one
     * lists them all).
     */
    private fun dataFilter(data: CharSequence?): Boolean {
        // A blank keyword in messages clears the saved request. isSameMessageRequest then sees no
        // earlier request, so typing the same word again runs a new search instead of being
        // skipped.
        if (searchInSessionEvent === searchMessageFragment && data.isNullOrBlank()) {
            searchInSessionEvent.saveRequestMessageParam(null)
            searchInSessionEvent.onSearchFinish()
            return false
        }
        // Files and links pass even when blank. The picture tab never passes, because its search
        // does not depend on text.
        return searchInSessionEvent !== searchPicAndVideoFragment
    }

    private fun initSearch() {
        // The search input is inflated into its container at runtime, so its views are looked up
        // from searchView and not from the activity layout.
        val searchView = View.inflate(this, R.layout.common_search_input, null)
        findViewById<ViewGroup>(R.id.message_team_member_list_search_container).addView(searchView)
        searchEditText = searchView.findViewById(R.id.searchEditText)
        searchProcessLinearLayout = searchView.findViewById(R.id.searchProcessLinearLayout)
        // The progress view starts hidden and is shown only while a request runs.
        showProgress(false)
        setSearchEnableAndHint()
        searchEditText.init()
        // A burst of typing becomes one search SEARCH_TIMEOUT (300) ms after the last change. The
        // filter then runs on the main thread, because dataFilter may call into the fragment.
        searchEditText.afterTextChangeEvents
            .debounce(SEARCH_TIMEOUT, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { dataFilter(it) }
            .subscribe { emitterSearchEvent() }
            .addTo(mDisposable)
        // Once the pages are laid out: a tab opened from the profile's file, picture or link entry
        // lists what it holds before any keyword is typed.
        tabLayout.post { emitterSearchEvent() }
    }


    /******************************** search */

    /******************************** fragment */
    private val TAG = "SearchInSessionActivity"
    private lateinit var searchMessageFragment: SearchInSessionMessageFragment
    private lateinit var searchFileFragment: SearchInSessionFileFragment
    private lateinit var searchPicAndVideoFragment: SearchInSessionPicAndVideoFragment
    private lateinit var searchLinkFragment: SearchInSessionLinkFragment
    private lateinit var searchInSessionEvent: SearchInSessionEvent

    private var titles: Array<String>? = null

    private fun initFragmentAndAdapter() {
        // Each fragment gets the same session id and type. The activity keeps these instances and
        // hands them to the adapter, so the fields point at the pages on screen.
        searchMessageFragment = SearchInSessionMessageFragment.newInstance(sessionId, sessionType)
        searchFileFragment = SearchInSessionFileFragment.newInstance(sessionId, sessionType)
        searchPicAndVideoFragment = SearchInSessionPicAndVideoFragment.newInstance(sessionId, sessionType)
        searchLinkFragment = SearchInSessionLinkFragment.newInstance(sessionId, sessionType)
        initTitles()
        // The list order fixes positions 0 to 3, and these match the SEARCH_TYPE_* strings that
        // onTabSelected compares with tab.position.
        val fragments = listOf(searchMessageFragment, searchFileFragment, searchPicAndVideoFragment, searchLinkFragment)
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.adapter = SearchHistoryTabFragmentAdapter(this, fragments)
        // Every page stays created, so a result always finds its tab's list.
        viewPager.offscreenPageLimit = fragments.size - 1
        tabLayout = findViewById(R.id.tabLayout)
        // Tab titles come from titles, so initTitles must run before attach.
        TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.text = titles!![position] }.attach()
        setTabWidth(tabLayout)
        // The tab asked for by searchType; an unknown type opens the messages.
        val position = fragments.indexOfFirst { it.getSearchType() == searchType }.coerceAtLeast(0)
        // This is set before the tab listener is added. Jumping to the page therefore does not
        // fire onTabSelected, and the first search comes from the post in initSearch.
        searchInSessionEvent = fragments[position]
        viewPager.setCurrentItem(position, false)
    }

    /**
     * createFragment returns the prebuilt instances instead of new ones, so results delivered
     * through the activity's fields reach the fragment that is shown.
     */
    class SearchHistoryTabFragmentAdapter(
        activity: FragmentActivity, var list: List<BaseFragment>
    ) : FragmentStateAdapter(activity) {

        override fun getItemCount() = list.size

        override fun createFragment(position: Int): Fragment = list[position]
    }

    private fun initListener() {
        // Every listener here is attached only after initFragmentAndAdapter has set tabLayout and
        // the fragments.
        tabLayout.addOnTabSelectedListener(onTabSelectedListener)
        findViewById<View>(R.id.tv_search_filter).setOnClickListener(onFilterClickListener)
        val senderView = findViewById<View>(R.id.ll_search_filter_sender)
        senderView.setOnClickListener(onFilterSenderClickListener)
        // Members of a secret team are not shown to ordinary members, so they cannot be picked.
        senderView.visibility = if (isTeamAndSecret()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.tv_search_filter_time).setOnClickListener(onFilterTimeClickListener)
    }

    private val onTabSelectedListener =
        object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The position is turned into a string so it can be matched with the SEARCH_TYPE_*
                // constants. Positions outside 0 to 3 leave the target unchanged.
                when (tab.position.toString()) {
                    SEARCH_TYPE_MESSAGE -> {
                        // 消息
                        searchInSessionEvent = searchMessageFragment
                        setSearchEnableAndHint()
                        showKeyboard(false)
                    }
                    SEARCH_TYPE_FILE -> {
                        // 文件
                        searchInSessionEvent = searchFileFragment
                        setSearchEnableAndHint()
                        showKeyboard(false)
                    }
                    SEARCH_TYPE_PIC_AND_VIDEO -> {
                        // 图片及视频
                        searchInSessionEvent = searchPicAndVideoFragment
                        setSearchEnableAndHint()
                        showKeyboard(false)
                    }
                    SEARCH_TYPE_LINK -> {
                        // 链接
                        searchInSessionEvent = searchLinkFragment
                        setSearchEnableAndHint()
                        showKeyboard(false)
                    }
                }

                // A search runs on each switch. The saved-request checks skip it when the tab
                // already shows results for the same keyword, senders and time.
                emitterSearchEvent()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        }

    // 筛选: shows the sender and time filters; hiding them drops what they hold.
    private val onFilterClickListener = View.OnClickListener {
        // Closing the filter panel also clears the senders and dates and searches again, so no
        // hidden filter stays in effect.
        val filterLayout = findViewById<View>(R.id.ll_search_filter)
        if (filterLayout.visibility == View.VISIBLE) {
            filterLayout.visibility = View.GONE
            resetFilter()
        } else {
            filterLayout.visibility = View.VISIBLE
        }
    }

    // 选择发送人
    private val onFilterSenderClickListener = View.OnClickListener {
        // The current selection is passed in so the member screen opens with it checked. The
        // answer comes back in onActivityResult under REQUEST_CODE.
        FilterSessionMemberActivity.startActivityForResult(
            this, sessionId, sessionType,
            currentSelectedMember as ArrayList<SessionMemberBean>, REQUEST_CODE
        )
    }

    // 选择搜索时间
    private val onFilterTimeClickListener = View.OnClickListener {
        val calendarDialogFragment = CalendarDialogFragment()
        calendarDialogFragment.setOnSelectedListener(onCalendarSelectedListener)
        // The dialog opens on the range picked before. With no range, both ends are fresh Calendar
        // objects.
        calendarDialogFragment.setSelectCalendarRange(searchBeginCalendar, searchEndTimeCalendar)
        calendarDialogFragment.show(supportFragmentManager, "calendar")
    }


    /******************************** clear */
    private fun resetFilter() {
        // The selection is cleared and the sender avatars are redrawn empty.
        currentSelectedMember = mutableListOf()
        SearchInSessionAvatarContainerPrompt(this, currentSelectedMember).setSelectedMemberView()
        searchBeginCalendar = Calendar()
        searchEndTimeCalendar = Calendar()
        searchBeginTimeStamp = 0L
        searchEndTimeStamp = 0L
        setSelectSearchTimeText()
        // Every fragment's saved request is cleared, not only the current one's. Otherwise other
        // tabs would treat their next search as a repeat and skip it.
        clearRequestParam()
        emitterSearchEvent()
    }

    private fun showProgress(isShow: Boolean) {
        searchProcessLinearLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }/******************************** clear */

    // 发送开始搜索事件
    fun emitterSearchEvent() {
        // The picture tab does not use the keyword. It always asks for the first page, and
        // requestImage skips it if senders and times are unchanged.
        if (searchInSessionEvent === searchPicAndVideoFragment) {
            requestImage(0, "")
            return
        }
        val text = searchEditText.text.toString().trim()
        // The checks run before requestSearchChattingRecord, which overwrites the saved request. A
        // blank message keyword or an exact repeat stops here.
        if (!dataFilter(text) || isSameMessageRequest(text)) {
            return
        }
        // The target fragment is captured now, so the callbacks that arrive later deliver to the
        // fragment that asked for the result.
        val event = searchInSessionEvent
        // Passing 0 and an empty id asks for the first page. Tabs are locked on subscribe and
        // unlocked in doFinally, whether the search succeeds or fails.
        requestSearchChattingRecord(text, 0, "").ioToMain().doOnSubscribe {
            showProgress(true)
            setTabLayoutClickEvent(false)
        }.doFinally {
            showProgress(false)
            setTabLayoutClickEvent(true)
        }.subscribe({
            if (it.sessionMessageResult.isEmpty()) {
                event.onSearchEmptyResult()
            } else {
                event.onSearchSuccess(it)
            }
        }, {
            event.onSearchFailed()
            Blog.e(TAG, "emitterSearchEvent" + it.message)
        }).addTo(mDisposable)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result without data or without RESULT_OK leaves the selection unchanged.
        if (data != null) {
            if (resultCode != RESULT_OK) {
                return
            }

            when (requestCode) {
                REQUEST_CODE -> {
                    // The member screen returns the new list under this key. It replaces the
                    // selection, and a search runs with it.
                    currentSelectedMember = data.getSerializableExtra("RESULT_SELECTED_MEMBERS") as ArrayList<SessionMemberBean>

                    SearchInSessionAvatarContainerPrompt(this, currentSelectedMember).setSelectedMemberView()

                    emitterSearchEvent()
                }
            }
        }
    }

    override fun onLoadMoreChattingRecord(lastTime: Long, lastMessageID: String?) {
        requestLoadMoreChattingRecord(lastTime, lastMessageID ?: "")
    }

    /**
     * The keyword comes from the saved request, so a page added later matches the first page even
     * if the box was edited since.
     */
    private fun requestLoadMoreChattingRecord(lastTime: Long, lastMessageId: String) {
        // The next page of the search on show, whatever the box holds now.
        val queryWord = searchInSessionEvent.getRequestMessageParam()?.queryWord ?: ""
        val event = searchInSessionEvent
        // No progress view or tab lock is used here. Success or failure goes to the fragment's
        // load-more callbacks.
        requestSearchChattingRecord(queryWord, lastTime, lastMessageId).ioToMain().subscribe({
            event.onSearchLoadMoreSuccess(it)
        }, {
            event.onSearchLoadMoreFailed()
            Blog.e(TAG, "requestLoadMoreChattingRecord" + it.message)
        }).addTo(mDisposable)
    }

    override fun onLoadMoreImage(lastTime: Long, lastMessageID: String?) {
        requestImage(lastTime, lastMessageID ?: "")
    }


    /**
     * Builds the picture and video request from the filters, with SEARCH_PIC_AND_VIDEO_COUNT items
     * per page and the paging key of the last item shown.
     */
    private fun requestImage(lastTime: Long, lastMessageId: String) {
        val displayNumbersList = mutableListOf<String>()
        for (item in currentSelectedMember) {
            displayNumbersList.add(item.displayNumber)
        }
        val getSessionImageRequest = GetSessionImageRequest(
            sessionId,
            SEARCH_PIC_AND_VIDEO_COUNT, lastTime, lastMessageId,
            searchBeginTimeStamp,
            searchEndTimeStamp,
            displayNumbersList
        )

        // Time 0 with an empty id marks a first-page request. Only these are checked for repeats
        // and show progress. Later pages always go out.
        val isRefresh = lastTime == 0L && lastMessageId == ""
        if (isRefresh && isSameImageRequest(searchInSessionEvent.getRequestImageParam())) {
            return
        }

        // Saved before sending, so the next refresh can compare against it.
        searchInSessionEvent.saveRequestImageParam(getSessionImageRequest)

        val event = searchInSessionEvent
        val responseObservable: Observable<GetSessionMedia> = mViewModel.getSessionChattingImageList(getSessionImageRequest)
        responseObservable.ioToMain().doOnSubscribe {
            if (isRefresh) showProgress(true)

        }.subscribe({
            // Progress is hidden on every result, including load-more results, where showing it is
            // harmless because it was never shown.
            showProgress(false)
            if (isRefresh) {
                // On a first page with no items the fragment gets the empty state. Later pages are
                // passed on even when empty.
                if (it.sessionImageResultDtos.size == 0) {
                    event.onSearchEmptyResult()
                } else {
                    event.onSearchImageSuccess(it)
                }

            } else {
                event.onSearchLoadMoreImageSuccess(it)
            }
        }, {
            showProgress(false)
            if (isRefresh) {
                event.onSearchFailed()

            } else {
                event.onSearchLoadMoreFailed()
            }
            Blog.e(TAG, "requestImage" + it.message)
            it.printStackTrace()
        }).addTo(mDisposable)

    }

    /**
     * Returns false with no saved request, so the first image load always runs. The sender lists
     * are compared as sets through containsAll both ways. For example, [A, B] and [B, A] count as
     * the same.
     */
    private fun isSameImageRequest(requestParam: GetSessionImageRequest?): Boolean {
        if (requestParam == null) {
            return false
        }
        val displayNumbersList = mutableListOf<String>()
        for (item in currentSelectedMember) {
            displayNumbersList.add(item.displayNumber)
        }
        //  时间戳, 发送人
        return requestParam.startTime == searchBeginTimeStamp
            && requestParam.endTime == searchEndTimeStamp
            && displayNumbersList.containsAll(requestParam.displayNumbers)
            && requestParam.displayNumbers.containsAll(displayNumbersList)
    }

    /**
     * A request counts as the same only when the keyword, both timestamps and the sender set all
     * match the saved one. A null saved request never counts.
     */
    private fun isSameMessageRequest(searchContent: String): Boolean {
        val displayNumbersList = mutableListOf<String>()
        for (item in currentSelectedMember) {
            displayNumbersList.add(item.displayNumber)
        }
        val requestMessageParam = searchInSessionEvent.getRequestMessageParam()
        return requestMessageParam != null && requestMessageParam.queryWord == searchContent &&
            requestMessageParam.startTime == searchBeginTimeStamp &&
            requestMessageParam.endTime == searchEndTimeStamp &&
            requestMessageParam.displayNumbers.containsAll(displayNumbersList) &&
            displayNumbersList.containsAll(requestMessageParam.displayNumbers)
    }

    /**
     * True only for a team session where the user is neither owner nor manager and the team hides
     * its member list.
     */
    private fun isTeamAndSecret(): Boolean {
        return sessionType == SessionTypeEnum.Team.value && !TeamSecretConfigHelper.isOwnerOrManager()
            && !TeamSecretConfigHelper.isTeamMemberVisible()
    }

    companion object {
        /**
         * Page sizes are sent as strings inside the request objects.
         */
        const val SEARCH_MESSAGE_COUNT = "10"
        const val SEARCH_PIC_AND_VIDEO_COUNT = "18"
        const val SESSION_ID = "session_id"
        const val SESSION_TYPE = "session_type"
        const val SEARCH_TYPE = "search_type"
        const val SEARCH_TYPE_MESSAGE = "0"
        const val SEARCH_TYPE_FILE = "1"
        const val SEARCH_TYPE_PIC_AND_VIDEO = "2"
        const val SEARCH_TYPE_LINK = "3"
        /**
         * Identifies the member-picker result in onActivityResult.
         */
        private const val REQUEST_CODE = 1
        /**
         * Compared with the text of each Calendar the dialog returns, to tell an end left unset
         * from a picked date.
         */
        private const val DEFAULT_TIME = "00000"
        private const val SEARCH_TIMEOUT: Long = 300
        private const val TAB_ALL_TEXT = "消息文件图片及视频链接"
        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, sessionId: String, sessionTyp: SessionTypeEnum, searchType: String = SEARCH_TYPE_MESSAGE) {
            val intent = Intent(activity, SearchInSessionActivity::class.java)
            intent.putExtra(SESSION_ID, sessionId)
            intent.putExtra(SESSION_TYPE, sessionTyp.value)
            intent.putExtra(SEARCH_TYPE, searchType)
            activity.startActivity(intent)
        }
    }

    private lateinit var sessionId: String
    private var sessionType: Int = 0
    /**
     * Builds a message, file or link request from the current filters and saves it on the selected
     * fragment. This happens before the request is sent, so the repeat check and load-more both
     * read it later.
     */
    private fun requestSearchChattingRecord(
        querWord: CharSequence,
        lastTime: Long,
        lastMessageId: String,
    ): Observable<GetSessionChattingRecord> {
        val displayNumbersList = mutableListOf<String>()
        for (item in currentSelectedMember) {
            displayNumbersList.add(item.displayNumber)
        }
        val getSessionChattingRecordRequest = GetSessionChattingRecordRequest(
            querWord.toString(),
            getRequestSearchType(searchInSessionEvent.getSearchType()!!),
            sessionId, lastTime,
            lastMessageId,
            SEARCH_MESSAGE_COUNT,
            searchBeginTimeStamp, searchEndTimeStamp, displayNumbersList
        )

        searchInSessionEvent.saveRequestMessageParam(getSessionChattingRecordRequest)

        return mViewModel.getSessionChattingRecordList(getSessionChattingRecordRequest)

    }

    /**
     * 搜索类型：
     * 0：聊天内容
     * 1：文件
     * 2：图片、视频
     * 3：链接
     */
    private fun getRequestSearchType(searchType: String): String {
        // Shifts the tab number up by one. For example, "1" (files) becomes "2" and "3" (links)
        // becomes "4". A value that is not a number would throw here.
        return (searchType.toInt() + 1).toString()
    }

    private fun clearRequestParam() {
        searchMessageFragment.clearRequestParam()
        searchFileFragment.clearRequestParam()
        searchPicAndVideoFragment.clearRequestParam()
        searchLinkFragment.clearRequestParam()
    }

    private val onCalendarSelectedListener =
        object : CalendarDialogFragment.OnSelectedListener {

            override fun onReset() {
            }

            override fun onSelected(beginTime: Calendar, endTime: Calendar) {

                // When neither end was picked, the time filter is removed and the timestamps go
                // back to 0.
                if (beginTime.toString() == DEFAULT_TIME && endTime.toString() == DEFAULT_TIME) {
                    searchBeginCalendar = Calendar()
                    searchEndTimeCalendar = Calendar()

                    searchBeginTimeStamp = 0L
                    searchEndTimeStamp = 0L
                } else {
                    searchBeginCalendar = beginTime
                    searchEndTimeCalendar = endTime

                    searchBeginTimeStamp = getZeroTimeStamp(beginTime)
                    // When only a begin date was picked, the range is that single day, from
                    // 00:00:00 to 23:59:59.
                    if (endTime.toString() == DEFAULT_TIME) {
                        searchEndTimeCalendar = beginTime
                        searchEndTimeStamp = getTwentyFourTimeStamp(beginTime);
                    } else {
                        searchEndTimeStamp = getTwentyFourTimeStamp(endTime);
                    }
                }
                setSelectSearchTimeText()

                // The label is updated first, then the current tab searches with the new range.
                emitterSearchEvent()
            }

        }

    private fun getTwentyFourTimeStamp(calendarTime: Calendar): Long {

        val cal = java.util.Calendar.getInstance()

        // This sets date and time in one call. The lines below then set each field again, with the
        // month moved from the picker's 1-based value to the 0-based java.util.Calendar month.
        cal[calendarTime.year, calendarTime.month, calendarTime.day, 23, 59] = 59

        cal[java.util.Calendar.YEAR] = calendarTime.year
        cal[java.util.Calendar.MONTH] = calendarTime.month - 1

        cal[java.util.Calendar.DATE] = calendarTime.day
        //时

        cal[java.util.Calendar.HOUR_OF_DAY] = 23
        //分
        cal[java.util.Calendar.MINUTE] = 59
        //秒
        cal[java.util.Calendar.SECOND] = 59

        return cal.timeInMillis
    }

    private fun getZeroTimeStamp(calendarTime: Calendar): Long {

        // getInstance starts from the current moment in the default time zone, and the date and
        // clock fields below are overwritten.
        val cal = java.util.Calendar.getInstance()
        cal[java.util.Calendar.YEAR] = calendarTime.year
        // Subtracting one turns the picker's 1-based month into the 0-based month that
        // java.util.Calendar uses.
        cal[java.util.Calendar.MONTH] = calendarTime.month - 1

        cal[java.util.Calendar.DATE] = calendarTime.day
        //时

        cal[java.util.Calendar.HOUR_OF_DAY] = 0
        //分
        cal[java.util.Calendar.MINUTE] = 0
        //秒
        cal[java.util.Calendar.SECOND] = 0

        return cal.timeInMillis
    }

    private fun setSelectSearchTimeText() {
        val timeTextView = findViewById<TextView>(R.id.tv_search_filter_time)
        // The label reads begin and end as year.month.day joined by a dash. With no begin
        // timestamp it shows the default filter text.
        timeTextView.text = if (searchBeginTimeStamp == 0L) {
            getString(R.string.message_search_filter_time)
        } else {
            "${searchBeginCalendar.year}.${searchBeginCalendar.month}.${searchBeginCalendar.day}-" +
                "${searchEndTimeCalendar.year}.${searchEndTimeCalendar.month}.${searchEndTimeCalendar.day}"
        }
    }

}
