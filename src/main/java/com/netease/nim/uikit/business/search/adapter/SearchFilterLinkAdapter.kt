/*
 * Shows in-session search results for link-like chat messages as RecyclerView rows. Each bind
 * picks a renderer by message type; the renderer fills the title with emoji handling, loads the
 * icon through Glide, sets the info line and installs the row click action. Shared sender, time
 * and company fields and the jump and long-press handlers are applied afterwards. Rows read `data`
 * by position on every bind, so a replaced list shows only after the adapter is notified.
 */
package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.common.utils.TouchDelegateUtil
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.uikit.business.search.data.LinkItem
import com.netease.nim.uikit.business.search.fragment.SearchInSessionLinkFragment
import com.netease.nim.uikit.business.search.helper.SearchInSessionHelper
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

import java.util.Locale

/**
 * `context` drives Glide loads and browser launches; `fragment` receives the history-jump and
 * long-press callbacks from every row.
 */
class SearchFilterLinkAdapter(
    var context: Context,
    var data: List<LinkItem>,
    val fragment: SearchInSessionLinkFragment
) :
    RecyclerView.Adapter<SearchFilterLinkAdapter.LinkViewHolder>() {


    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LinkViewHolder {
        return LinkViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.message_search_in_session_item_link, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * All binding is done by the holder, which looks up `data[position]` itself.
     */
    override fun onBindViewHolder(holder: LinkViewHolder, position: Int) {
        holder.refresh(position)
    }
    /**
     * Shows the company short name in brackets, so "ABC" becomes "[ABC]"; a null or empty name
     * hides the label with GONE, which also clears a label left visible by a recycled row.
     */
    private fun TextView.setCompanyShortName(contactId: String?) {
        val companyShortName = UserInfoHelper.getCompanyShortName(contactId)
        if (companyShortName.isNullOrEmpty().not()) {
            text = String.format(Locale.getDefault(), "[%s]", companyShortName)
            visibility = View.VISIBLE
        } else {
            visibility = View.GONE
        }
    }

    /**
     * Inner so rows can reach the adapter's `data`, `context` and `fragment`; child views are
     * looked up once per holder and reused across binds.
     */
    inner class LinkViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        private val senderTv: TextView = view.findViewById(R.id.tv_sender)
        private val sendTimeTv: TextView = view.findViewById(R.id.tv_send_time)
        private val linkIcon: ImageView = view.findViewById(R.id.iv_link_icon)
        private val linkNameTv: TextView = view.findViewById(R.id.tv_link_name)
        private val linkInfoTv: TextView = view.findViewById(R.id.tv_link_info)
        private val jumpIv: ImageView = view.findViewById(R.id.iv_jump)
        private val mCompanyShortName: TextView = view.findViewById(R.id.tv_label_company_short_name)

        /**
         * Every type branch sets both the row click listener and the visibility of `linkInfoTv`,
         * so a recycled row never keeps the previous item's action or info line. The shared steps
         * run last and only touch the jump icon and the long press, so they do not override the
         * branch's row click.
         */
        fun refresh(position: Int) {
            val item = data[position]
            // 60: moments, 61: AI note, 62: flower mall, 63: long text; anything else is a plain link
            when (item.chattingMsg.messageType) {
                60 -> setMomentsView(item)
                61 -> setAINoteView(item)
                62 -> setFlowerMallView(item)
                63 -> setLongTextView(item)
                else -> setLinkView(item)
            }
            setCommonView(item)
            setCommonClickListener(item)
        }

        /**
         * The title comes from the helper's highlighted flower-mall title rather than the raw
         * message; the merchandise image falls back to the flower-mall drawable while loading or
         * on error.
         */
        private fun setFlowerMallView(item: LinkItem) {
            SearchInSessionHelper.parseFlowerMallMsg(item.chattingMsg).run {
                MoonUtil.identifyFaceExpression(
                    context, linkNameTv,
                    StringUtils.searchResultHtmlShow("", SearchInSessionHelper.getFlowerMallTitleHighLight(item.chattingMsg), ""),
                    0
                )
                Glide.with(context).load(merchandiseImgUrl)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.message_icon_flower_mall_big)
                            .error(R.drawable.message_icon_flower_mall_big)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .into(linkIcon)
                linkInfoTv.visibility = View.GONE
                // Setting the listener replaces the one from this holder's previous bind; an empty
                // merchandise URL makes the tap do nothing beyond tracking.
                itemView.setOnClickListener {
                    Tracker.onClick(it)
                    if (merchandiseUrl.isNotEmpty()) {
                        WebBrowserHelper.openWebBrowser(context, merchandiseUrl)
                    }
                }
            }
        }

        /**
         * Same layout as the flower-mall row: highlighted title from the helper, parsed image with
         * the AI-note drawable as fallback, and a tap opening `handyNotesUrl` only when it is
         * non-empty.
         */
        private fun setAINoteView(item: LinkItem) {
            SearchInSessionHelper.parseAINoteMsg(item.chattingMsg).run {
                MoonUtil.identifyFaceExpression(
                    context, linkNameTv,
                    StringUtils.searchResultHtmlShow("", SearchInSessionHelper.getAINoteTitleHighLight(item.chattingMsg), ""),
                    0
                )
                Glide.with(context).load(imageUrl)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.message_icon_ainote_big)
                            .error(R.drawable.message_icon_ainote_big)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .into(linkIcon)
                linkInfoTv.visibility = View.GONE
                itemView.setOnClickListener {
                    Tracker.onClick(it)
                    if (handyNotesUrl.isNotEmpty()) {
                        WebBrowserHelper.openWebBrowser(context, handyNotesUrl)
                    }
                }
            }
        }

        /**
         * Moments rows use the parsed content as title and the parsed avatar as icon; the tap
         * hands the whole item to the helper instead of opening a URL.
         */
        private fun setMomentsView(item: LinkItem) {
            SearchInSessionHelper.parseMomentsMsg(item.chattingMsg).run {
                MoonUtil.identifyFaceExpression(
                    context, linkNameTv, StringUtils.searchResultHtmlShow("", content, ""),
                    0
                )
                Glide.with(context).load(avatar)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.message_link_icon)
                            .error(R.drawable.message_link_icon)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .into(linkIcon)
                linkInfoTv.visibility = View.GONE
                itemView.setOnClickListener {
                    Tracker.onClick(it)
                    SearchInSessionHelper.goToMomentsDetails(context, item)
                }
            }
        }

        /**
         * Only `handyNotesUrl` is taken from the parsed long-text data; the title is the raw
         * message and the icon is a fixed local drawable, so no placeholder or error image is set.
         */
        private fun setLongTextView(item: LinkItem) {
            SearchInSessionHelper.parseLongTextMsg(item.chattingMsg).run {
                MoonUtil.identifyFaceExpression(
                    context, linkNameTv, StringUtils.searchResultHtmlShow("", item.chattingMsg.message, ""),
                    0
                )
                Glide.with(context).load(R.drawable.message_icon_long_text)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(linkIcon)
                linkInfoTv.visibility = View.GONE
                itemView.setOnClickListener {
                    Tracker.onClick(it)
                    if (handyNotesUrl.isNotEmpty()) {
                        WebBrowserHelper.openWebBrowser(context, handyNotesUrl)
                    }
                }
            }
        }

        /**
         * Plain links are the fallback for every unlisted message type and are the only rows that
         * show the info line.
         */
        private fun setLinkView(item: LinkItem) {
            MoonUtil.identifyFaceExpression(
                context, linkNameTv, StringUtils.searchResultHtmlShow("", item.chattingMsg.message, ""),
                0
            )
            Glide.with(context).load(item.linkInfo.picUrl)
                .apply(
                    RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.message_link_icon)
                        .error(R.drawable.message_link_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .into(linkIcon)
            linkInfoTv.visibility = View.VISIBLE
            // The info line prefers the summary and falls back to the original link when the
            // summary is null or empty.
            if (!TextUtils.isEmpty(item.linkInfo.summary)) {
                linkInfoTv.text = item.linkInfo.summary
            } else {
                linkInfoTv.text = item.linkInfo.originalLink
            }

            itemView.setOnClickListener {
                Tracker.onClick(it)
                // An empty service-number code opens `originalLink`; any non-empty code opens
                // `postUrl` instead. A null or empty resulting URL makes the tap do nothing beyond
                // tracking.
                val url = if (TextUtils.isEmpty(item.linkInfo.serviceNumberImCode)) {
                    item.linkInfo.originalLink
                } else {
                    item.linkInfo.postUrl
                }
                if (!url.isNullOrEmpty()) {
                    WebBrowserHelper.openWebBrowser(context, url)
                }
            }
        }

        private fun setCommonView(item: LinkItem) {
            senderTv.text = item.chattingMsg.senderName
            // The session time is formatted by `TimeUtil` for search rows; the sender name is
            // shown as stored.
            sendTimeTv.text = TimeUtil.getSearchInSessionItemTime(item.chattingMsg.sessionTime)
            mCompanyShortName.setCompanyShortName(item.chattingMsg.imCode)
        }

        private fun setCommonClickListener(item: LinkItem) {
            // Widens the jump icon's touch area by 20dp converted to pixels; this runs on every
            // bind, not once per holder.
            TouchDelegateUtil.setTouchDelegate(jumpIv, dp2px(20f))
            jumpIv.setOnClickListener {
                Tracker.onClick(it)
                // Opens the chat history positioned at this message, identified by its client id
                // and session time.
                fragment.startHistoryActivity(item.chattingMsg.idClient, item.chattingMsg.sessionTime)
            }
            // Returning true consumes the long press, so the row's click action does not also fire
            // when the finger lifts.
            view.setOnLongClickListener {
                fragment.handelLongClickEvent(view, item.chattingMsg.idClient, item.chattingMsg.sessionTime)
                true
            }
        }
    }

}
