/*
 * Shows search results inside one chat session for general messages, with each row tagged so the
 * adapter can choose a layout. Result callbacks turn each SessionMessageResult group into
 * MessageItem rows. getViewHolderType maps the numeric messageType to a MessageItemTag, and only
 * PIC_WITH_TEXT rows get a picture list, which parsePicWithTextBean parses from the message JSON.
 * A fresh search clears and refills dataSource and shows the match count, a load-more page is
 * appended, and an empty result hides the list and the count. For paging, each page's lastTime and
 * lastMessageId go to savePageParam, and load-more sends lastTime and lastMessageId to
 * loadMoreEvent.
 */
package com.netease.nim.uikit.business.search.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.InjectorUtils
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean.PicturesMessageBean
import com.netease.nim.uikit.business.search.adapter.SearchFilterMessageAdapter
import com.netease.nim.uikit.business.search.adapter.SearchFilterMessageAdapter.MessageItemTag
import com.netease.nim.uikit.business.search.data.ChattingMessage
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.MessageItem
import com.netease.nim.uikit.business.search.data.SessionMessageResult
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum

/**
 * 搜索内容展示
 */
class SearchInSessionMessageFragment : SearchInSessionBaseFragment<SearchHistoryViewModel>() {

    /**
     * Assigned in initView from onViewCreated, so the result callbacks that call
     * notifyDataSetChanged must come after the view is created.
     */
    private lateinit var adapter: SearchFilterMessageAdapter
    /**
     * Rows for the list, handed to the adapter in initView.
     */
    private val dataSource = mutableListOf<MessageItem>()

    companion object {
        @JvmStatic
        fun newInstance(sessionID: String, sessionType: Int): SearchInSessionMessageFragment {
            val fragment = SearchInSessionMessageFragment()
            val bundle = Bundle()
            bundle.putString("session_id", sessionID)
            bundle.putInt("session_type", sessionType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSearchHistoryViewModelFactory()
    }

    /**
     * 视图layout
     */
    override fun getLayout(): Int {
        return R.layout.fragment_search_message
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        initView(context)
    }

    /**
     * 获取搜索类型
     */
    override fun getSearchType(): String {
        // Search type code for the base fragment; the link and media fragments return "3" and "2".
        return "0"
    }

    /**
     * 搜索结果
     */
    override fun onSearchSuccess(data: GetSessionChattingRecord) {
        // The count text is filled from data.count, not from the number of rows converted from
        // this page.
        showResultView(true, data.count)
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.apply {
            clear()
            addAll(convertData(data.sessionMessageResult))
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 加载更多
     */
    override fun onSearchLoadMoreSuccess(data: GetSessionChattingRecord) {
        // Load-more does not call showResultView, so the count shown stays the one set by the
        // fresh search.
        smartRefreshLayout.finishLoadMore()
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.addAll(convertData(data.sessionMessageResult))
        adapter.notifyDataSetChanged()
    }

    override fun onSearchEmptyResult() {
        setDefaultView()
    }

    /**
     * 把消息结果转为适配器需要的类型
     */
    private fun convertData(data: List<SessionMessageResult>): List<MessageItem> {
        val list = mutableListOf<MessageItem>()
        // Flattens the groups in order, one MessageItem per chat message, each tagged with its
        // group's timeRange.
        data.forEach {
            // 获取列表里的时间戳
            val timeRange = it.timeRange
            // 判断当前层级下的内容
            it.chattingMessageList.forEach {chattingMessage->
                val viewHolderType = getViewHolderType(chattingMessage)

                // 进入细节分化-图文混排
                var picAndTextList = mutableListOf<PicturesMessageBean>()
                // Other row types keep the empty list made above, so every MessageItem gets a
                // non-null picture list.
                if (viewHolderType == SearchFilterMessageAdapter.MessageItemTag.PIC_WITH_TEXT){
                    picAndTextList = parsePicWithTextBean(chattingMessage)
                }
                // For example, a group with one text message and one type-11 message gives two
                // items: a TEXT item with no pictures and a PIC_WITH_TEXT item with its parsed
                // pictures.
                val messageItem = MessageItem(timeRange, chattingMessage, picAndTextList, viewHolderType)

                list.add(messageItem)
            }
        }
        return list
    }

    /**
     * 字典对象解析为[PicturesWithTextMessageBean]
     */
    private fun parsePicWithTextBean(chattingMessage: ChattingMessage): MutableList<PicturesMessageBean> {
        val list = mutableListOf<PicturesMessageBean>() // 最终图片集合

        // The message is parsed to a JSONObject first and then mapped to
        // PicturesWithTextMessageBean. Each entry in entryList can then be read by its "type"
        // field before it is converted.
        val jsonObject = JSON.parseObject(chattingMessage.originalInformation)
        val bean = JSON.toJavaObject(jsonObject, PicturesWithTextMessageBean::class.java)
        // 集合
        val entryList = bean.entryList
        // 当前item&content索引
        var index = 0
        // 遍历集合
        entryList.forEach {
            // 判断图片和文本
            val integer = it.getInteger("type")
            // Entries with no "type" field, and entries whose type is not 1, are skipped. Skipped
            // entries do not advance index.
            if (integer != null)
                if (integer == 1){
                    // bean赋值
                    val picItem = JSON.toJavaObject(it, PicturesMessageBean::class.java)
                    // index counts only pictures that converted. Entries typed [1, 0, 1] give two
                    // pictures with index 0 and 1.
                    picItem?.let { model ->
                        model.index = index
                        list.add(model)
                        // 图片item索引+1
                        index++
                    }
                }
        }
        return list
    }

    /**
     * 判断实用哪个ViewHolder
     */
    private fun getViewHolderType(message: ChattingMessage): MessageItemTag{
        // messageType is matched against NIM's MsgTypeEnum values for text and file, and against
        // fixed codes for the rest. Any code that matches nothing falls back to TEXT.
        val messageType = message.messageType
        // 判断类型
        return when{
            messageType == MsgTypeEnum.text.value -> { // 文本
                MessageItemTag.TEXT
            }
            messageType == MsgTypeEnum.file.value -> { // 文件
                MessageItemTag.FILE
            }
            messageType == 27 -> { // 链接
                MessageItemTag.LINK
            }
            messageType == 11 -> { // 图文混排
                MessageItemTag.PIC_WITH_TEXT
            }
            messageType == 24 -> { // Markdown
                MessageItemTag.MARKDOWN
            }
            messageType == 60 -> {
                MessageItemTag.MOMENTS
            }
            messageType == 61 -> { // AI文档
                MessageItemTag.AINOTE
            }
            messageType == 62 -> { // 花语商城
                MessageItemTag.FLOWER_MALL
            }
            messageType == 63 -> { // 长文本
                MessageItemTag.LONG_TEXT
            }
            else -> MessageItemTag.TEXT
        }
    }

    /**
     * 结果无数据
     */
    override fun setDefaultView() {
        // Passes 0, so the hidden count text is also reset rather than keeping the last search's
        // number.
        showResultView(false, 0)
    }

    /**
     * 加载更多
     */
    override fun onLoadMore() {
        // Same chat-record loader as the link fragment, using the base fragment's paging values.
        loadMoreEvent.onLoadMoreChattingRecord(lastTime, lastMessageId)
    }

    private fun initView(context: Context) {
        // The fragment itself is passed as the adapter's third argument.
        adapter = SearchFilterMessageAdapter(context, dataSource, this)
        initRecyclerView(adapter)
    }

    /**
     * 无数据页面和数据列表页面转换显示
     */
    private fun showResultView(isShow: Boolean, recordSize: Int) {
        switchResultView(isShow)
        // requireView throws IllegalStateException when the fragment has no view, so this must run
        // only between view creation and destruction.
        val countTextView = requireView().findViewById<TextView>(R.id.tv_search_result_count)
        countTextView.visibility = if (isShow) View.VISIBLE else View.GONE
        // The text is set even when hidden, by putting recordSize into the
        // message_search_result_count format string.
        countTextView.text = getString(R.string.message_search_result_count, recordSize)
    }
}
