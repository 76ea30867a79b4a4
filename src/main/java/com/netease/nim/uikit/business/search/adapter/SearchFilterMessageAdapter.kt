/*
 * Binds in-session message search results into a list, where each row shows sender name, avatar,
 * time, optional company and robot labels, and a body drawn according to the message kind. For
 * each row the holder reads data[position] and picks the body renderer from the item's
 * MessageItemTag. It then wires taps back to the owning fragment, to open history or to handle a
 * long press. Picture-with-text rows host a nested grid whose adapter reports picture taps back
 * here through OnPicturesClickListener. This adapter then flattens the pictures of all rows into
 * one list for the picture viewer.
 */
package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.MarkdownHelper
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.search.data.MessageItem
import com.netease.nim.uikit.business.search.data.WatchPictureData
import com.netease.nim.uikit.business.search.fragment.SearchInSessionMessageFragment
import com.netease.nim.uikit.business.search.helper.SearchInSessionHelper
import com.netease.nim.uikit.business.search.view.WatchSearchInSessionPictureActivity
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.impl.NimUIKitImpl

import java.util.Locale

import kotlin.math.max
import kotlin.math.min

class SearchFilterMessageAdapter constructor(
    var context: Context,
    var data: MutableList<MessageItem>,
    val fragment: SearchInSessionMessageFragment,
) : RecyclerView.Adapter<SearchFilterMessageAdapter.MessageViewHolder>(),
    SearchFilterPicturesWithTextMessageAdapter.OnPicturesClickListener {

    /**
     * Declared before markwon because markwon's initializer reads it, and property initializers
     * run in declaration order; both are shared by every holder of this adapter.
     */
    private var markdownHelper =
        MarkdownHelper(AppConfig.getApplication())
    private val markwon = markdownHelper.buildMarkDownPlugins()

    /**
     * Row kinds: ID is what getItemViewType returns, yet every kind inflates the same layout and
     * the kind is only switched on inside refresh.
     */
    enum class MessageItemTag(var ID: Int) {
        TEXT(1), FILE(2), LINK(3), PIC_WITH_TEXT(4), MARKDOWN(5), MOMENTS(6), AINOTE(7), FLOWER_MALL(
            8
        ),
        LONG_TEXT(9)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): MessageViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.message_search_in_session_item_message,
            parent,
            false
        )
        return MessageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.refresh(position)
    }

    /**
     * Returning the kind's ID means recycled holders are reused only between rows of the same
     * kind; for example, a MARKDOWN row yields 5.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].viewHolderType.ID
    }

    /**
     * Builds three parallel lists over every picture of every row in data order, so index i in
     * each list refers to the same picture; a row with two pictures adds its session time and
     * idClient twice. The viewer opens at the index of the clicked bean, found by indexOf, which
     * compares with equals and takes the first match.
     */
    override fun onPicturesClick(clickPicBean: PicturesWithTextMessageBean.PicturesMessageBean) {
        val picList = ArrayList<PicturesWithTextMessageBean.PicturesMessageBean>()
        val msgSessionTimeList = ArrayList<Long>()
        val msgIdList = ArrayList<String>()
        for (messageItem in data) {
            for (picItem in messageItem.picInfo) {
                picList.add(picItem)
                msgSessionTimeList.add(messageItem.chattingMsg.sessionTime)
                msgIdList.add(messageItem.chattingMsg.idClient)
            }
        }
        // convert builds its result with mutableListOf, which on the JVM is an ArrayList, so this
        // cast holds.
        WatchSearchInSessionPictureActivity.start(
            context,
            convert(
                picList,
                msgSessionTimeList,
                msgIdList
            ) as ArrayList<WatchPictureData>,
            picList.indexOf(clickPicBean)
        )
    }

    override fun onPicturesLongClick() {
    }

    /**
     * Zips the three lists by index into viewer entries, tagging each with the fragment's current
     * session id and type. Only picInfoList's size bounds the loop, so the other two lists must be
     * at least as long, as onPicturesClick guarantees. A null file name or extension becomes an
     * empty string.
     */
    private fun convert(
        picInfoList: MutableList<PicturesWithTextMessageBean.PicturesMessageBean>,
        sessionTimeList: MutableList<Long>,
        messageIdList: MutableList<String>,
    ): MutableList<WatchPictureData> {
        return mutableListOf<WatchPictureData>().apply {
            for (i: Int in 0 until picInfoList.size) {
                add(
                    WatchPictureData(
                        picInfoList[i].body.fileUrl,
                        picInfoList[i].body.fileSize,
                        picInfoList[i].body.fileName ?: "",
                        picInfoList[i].body.extension ?: "",
                        messageIdList[i],
                        sessionTimeList[i],
                        fragment.sessionId,
                        fragment.sessionType
                    )
                )
            }
        }
    }

    /**
     * Looks up the row's views once per inflated layout; refresh rebinds all of them for whichever
     * item the holder now shows.
     */
    inner class MessageViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        private var mSessionNameTV: TextView = view.findViewById(R.id.tv_session_name)
        private var mAvatarIV: RoundedImageView =
            view.findViewById(R.id.message_item_portrait_left)
        private var mTimeTV: TextView = view.findViewById(R.id.tv_time)
        private var mTextTv: TextView = view.findViewById(R.id.nim_message_item_text_body)
        private var mPicsRv: RecyclerView = view.findViewById(R.id.nim_message_item_recyclerview)
        private var mRobotLabel: TextView = view.findViewById(R.id.tv_label_robot)
        private var mCompanyShortName: TextView = view.findViewById(R.id.tv_label_company_short_name)

        /**
         * The header (name, time, avatar, company label) is filled the same way for every kind.
         * The body then depends on viewHolderType, and the robot label and listeners are set last
         * for this item.
         */
        fun refresh(position: Int) {
            val messageItem = data[position]
            mSessionNameTV.text = messageItem.chattingMsg.senderName
            mTimeTV.text = getShowTime(messageItem.chattingMsg.sessionTime)
            Glide.with(mAvatarIV.context).load(messageItem.chattingMsg.avatarThumb)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(mAvatarIV)
            setCompanyShortName(mCompanyShortName, messageItem.chattingMsg.imCode)

            // On Android 10 and up this resets the background, force-dark flag and text color
            // before the body is drawn, because a recycled holder may still carry the bubble
            // background and colors that refreshMarkdownTextView gives markdown rows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mTextTv.setBackgroundResource(0)
                mTextTv.isForceDarkAllowed = false
                mTextTv.setTextColor(
                    ContextCompat.getColor(
                        mTextTv.context,
                        R.color.color_202237
                    )
                )
            }

            when (data[position].viewHolderType) {
                MessageItemTag.TEXT -> {
                    refreshContentTextView(messageItem.chattingMsg.message)
                    mPicsRv.visibility = View.GONE
                }
                MessageItemTag.FILE -> {
                    // FILE and LINK rows show the message text after a fixed bracketed prefix.
                    refreshContentTextView("[文件]" + messageItem.chattingMsg.message)
                    mPicsRv.visibility = View.GONE
                }
                MessageItemTag.LINK -> {
                    refreshContentTextView("[链接]" + messageItem.chattingMsg.message)
                    mPicsRv.visibility = View.GONE
                }
                // Pictures are bound before the caption, and refreshPics makes the nested grid
                // visible for this row.
                MessageItemTag.PIC_WITH_TEXT -> {
                    refreshPics(position)
                    refreshContentTextView(messageItem.chattingMsg.message)
                }
                MessageItemTag.MARKDOWN -> {
                    refreshMarkdownTextView(messageItem.chattingMsg.message)
                    mPicsRv.visibility = View.GONE
                }
                MessageItemTag.MOMENTS -> {
                    // This kind and the three after it take their body text from
                    // SearchInSessionHelper, which derives it from the raw message instead of
                    // using message directly.
                    refreshContentTextView(SearchInSessionHelper.parseMomentsMsg(messageItem.chattingMsg).content)
                }
                MessageItemTag.AINOTE -> {
                    refreshContentTextView(SearchInSessionHelper.getAINoteTitleHighLight(messageItem.chattingMsg))
                }
                MessageItemTag.FLOWER_MALL -> {
                    refreshContentTextView(SearchInSessionHelper.getFlowerMallTitleHighLight(messageItem.chattingMsg))
                }
                MessageItemTag.LONG_TEXT -> {
                    refreshContentTextView(SearchInSessionHelper.getLongTextTitleHighLight(messageItem.chattingMsg))
                }
            }
            setRobotLabel(mRobotLabel, messageItem.chattingMsg.imCode)
            setClickListener(messageItem)
        }

        /**
         * The grid's column count is the picture count capped at 3, except that exactly four
         * pictures use 2 columns to form a 2x2 block, with at least 1 column so an empty list
         * still gets a valid span. For example, 1 picture gives 1 column, 2 give 2, 4 give 2, and
         * 5 give 3.
         */
        private fun refreshPics(position: Int) {
            val picInfoList = data[position].picInfo
            mPicsRv.visibility = View.VISIBLE
            val messageItemBottomLayout = itemView
                .findViewById<RecyclerView>(R.id.nim_message_item_recyclerview)
            val maxSpan = 3
            val maxCol = if (picInfoList.size == 4) 2 else maxSpan
            val gridLayoutManager = GridLayoutManager(
                context,
                max(1, min(picInfoList.size, maxCol))
            )
            gridLayoutManager.orientation = RecyclerView.VERTICAL
            messageItemBottomLayout.layoutManager = gridLayoutManager
            // A new nested adapter is made on every bind and is given this outer adapter as its
            // listener, so picture taps return to onPicturesClick.
            messageItemBottomLayout.adapter = SearchFilterPicturesWithTextMessageAdapter(
                context,
                data[position].chattingMsg.idClient,
                picInfoList as ArrayList<PicturesWithTextMessageBean.PicturesMessageBean>,
                this@SearchFilterMessageAdapter
            )
        }

        /**
         * The text goes through StringUtils.searchResultHtmlShow with two empty string arguments,
         * and MoonUtil then renders emoji from the result into mTextTv.
         */
        private fun refreshContentTextView(text: String) {
            MoonUtil.identifyFaceExpression(
                NimUIKit.getContext(),
                mTextTv,
                StringUtils.searchResultHtmlShow("", text, ""),
                0
            )
        }

        /**
         * Markdown rows render through the shared markwon instance. On Android 10 and up they also
         * get the common left-message bubble background and a text color chosen by the skin
         * manager's dark-mode flag, with force-dark off so the system does not recolor them.
         */
        private fun refreshMarkdownTextView(text: String) {
            markdownHelper.setText(markwon, mTextTv, text)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mTextTv.isForceDarkAllowed = false

                mTextTv.setBackgroundResource(NimUIKitImpl.getOptions().msgLeftCommonBg)
                if (SkinManager.getInstance().isDarkMode) {
                    mTextTv.setTextColor(
                        ContextCompat.getColor(
                            mTextTv.context,
                            R.color.color_E0E0E0
                        )
                    )
                } else {
                    mTextTv.setTextColor(
                        ContextCompat.getColor(
                            mTextTv.context,
                            R.color.color_202237
                        )
                    )
                }
            }
        }

        private fun getShowTime(time: Long): String {
            return TimeUtil.getSearchInSessionItemTime(time)
        }

        /**
         * A row tap opens history at this message through the fragment, passing its idClient and
         * session time.
         */
        private fun setClickListener(item: MessageItem) {
            if (item.viewHolderType == MessageItemTag.MARKDOWN) {
                // Markdown text can take touches for itself, so this listener on the text view
                // also opens history on ACTION_UP. It returns false so the text view still handles
                // the event.
                mTextTv.setOnTouchListener { _, event ->
                    Log.d("SearchFilterMessage", "setClickListener: $event")
                    if (event.action == MotionEvent.ACTION_UP) {
                        fragment.startHistoryActivity(
                            item.chattingMsg.idClient,
                            item.chattingMsg.sessionTime
                        )
                    }
                    false
                }
            }

            view.setOnClickListener {
                fragment.startHistoryActivity(
                    item.chattingMsg.idClient,
                    item.chattingMsg.sessionTime
                )
            }

            view.setOnLongClickListener {
                fragment.handelLongClickEvent(
                    view,
                    item.chattingMsg.idClient,
                    item.chattingMsg.sessionTime
                )
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    /**
     * Shows the label only when the user info provider returns a SessionListBean whose isRobot is
     * true; a missing entry or one of another type hides it.
     */
    private fun setRobotLabel(mRobotLabel: TextView, imCode: String) {
        val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(imCode) as? SessionListBean
        if (userInfo?.isRobot == true) {
            mRobotLabel.visibility = View.VISIBLE
        } else {
            mRobotLabel.visibility = View.GONE
        }
    }

    /**
     * A null or empty short name hides the label; otherwise the name is shown wrapped in square
     * brackets, so a name X becomes [X].
     */
    private fun setCompanyShortName(mCompanyShortName: TextView, contactId: String) {
        val companyShortName = UserInfoHelper.getCompanyShortName(contactId)
        if (companyShortName.isNullOrEmpty()) {
            mCompanyShortName.visibility = View.GONE
        } else {
            val result = String.format(Locale.getDefault(), "[%s]", companyShortName)
            mCompanyShortName.text = result
            mCompanyShortName.visibility = View.VISIBLE
        }
    }
}
