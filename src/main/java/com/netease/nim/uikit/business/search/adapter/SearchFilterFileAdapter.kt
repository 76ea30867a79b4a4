/*
 * Shows the file messages found in one chat session as RecyclerView rows, and lets the user
 * preview, jump to or long-press each one. Each bind fills a row from a FileItem: its message
 * text, its size, sender and time, and an icon chosen by file extension. A tap first looks the
 * message up locally by its client id and previews its attachment. If that finds nothing, it pulls
 * file messages from the server around the message time and previews the one whose uuid matches.
 * Jump and long press go to the owning fragment, which also supplies the session id and type.
 */
package com.netease.nim.uikit.business.search.adapter

import android.content.Context
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.common.utils.TouchDelegateUtil
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.FileUtil
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.demo.file.FileIcons
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.search.data.FileItem
import com.netease.nim.uikit.business.search.fragment.SearchInSessionFileFragment
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

/**
 * Item count and every bind read data directly, so after data is given a new list the caller must
 * notify the adapter before rows change.
 */
class SearchFilterFileAdapter(
    var context: Context,
    var data: List<FileItem>,
    val fragment: SearchInSessionFileFragment
) :
    RecyclerView.Adapter<SearchFilterFileAdapter.FileViewHolder>() {
    /**
     * Used as the log tag for the warnings written by the server query callbacks.
     */
    val TAG = "SearchFilterFileAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        return FileViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.message_search_in_session_item_file, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        holder.refresh(position)
    }

    inner class FileViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
        private val fileIcon = view.findViewById<ImageView>(R.id.iv_file_icon)
        private val fileNameTv = view.findViewById<TextView>(R.id.tv_file_name)
        private val fileInfoTv = view.findViewById<TextView>(R.id.tv_file_info)
        private val jumpIv = view.findViewById<ImageView>(R.id.iv_jump)

        /**
         * Reads data at the bound position, so position must still be valid in the current list.
         */
        fun refresh(position: Int) {
            MoonUtil.identifyFaceExpression(
                context, fileNameTv,
                StringUtils.searchResultHtmlShow("", data[position].chattingMsg.message, ""),
                ImageSpan.ALIGN_BOTTOM
            )
            val item = data[position]
            // The info line is the formatted size, the label " 来自：", the sender name, a space and
            // the formatted session time.
            val fileInfoIn = FileUtil.formatFileSize(item.fileInfo.fileSize) + " 来自：" +
                    item.chattingMsg.senderName + " " +
                    TimeUtil.getSearchInSessionItemTime(item.chattingMsg.sessionTime)
            fileInfoTv.text = fileInfoIn
            fileIcon.setImageResource(FileIcons.smallIconByExtension(item.fileInfo.extension))
            setClickListener(item)
        }

        /**
         * Listeners are set again on every bind, so a recycled holder always acts on its current
         * item rather than a stale one.
         */
        private fun setClickListener(item: FileItem) {
            // Widens the jump icon's touch area by 20dp so the small icon is easier to hit.
            TouchDelegateUtil.setTouchDelegate(jumpIv, dp2px(20f))
            jumpIv.setOnClickListener {
                Tracker.onClick(it)
                fragment.startHistoryActivity(
                    item.chattingMsg.idClient,
                    item.chattingMsg.sessionTime
                )
            }
            view.setOnClickListener {
                Tracker.onClick(it)
                // Runs a blocking local lookup by client id; only the first match is used, and its
                // attachment is cast to FileAttachment.
                val set: List<IMMessage>? =
                    NIMClient.getService(MsgService::class.java).queryMessageListByUuidBlock(listOf(item.chattingMsg.idClient))
                if (set != null && set.isNotEmpty()) {
                    NimUIKit.startWpsPreview(set[0].attachment as FileAttachment, set[0])
                } else {
                    // A null or empty local result falls back to the server, using the fragment's
                    // session id and type.
                    queryServer(
                        item.chattingMsg.idClient,
                        fragment.sessionId,
                        fragment.sessionType,
                        item.chattingMsg.sessionTime
                    )
                }
            }

            view.setOnLongClickListener {
                fragment.handelLongClickEvent(
                    view, item.chattingMsg.idClient, item.chattingMsg.sessionTime
                )
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                true
            }
        }

        /**
         * Builds an empty anchor message at sessionTime - 1 and pulls up to 100 newer file
         * messages ending at sessionTime + 1, so the window brackets the target's timestamp. For
         * example, sessionTime 5000 searches from 4999 to 5001.
         */
        private fun queryServer(uuid: String, sessionId: String, sessionType: Int, sessionTime: Long) {
            // 先请求服务器
            val message = MessageBuilder.createEmptyMessage(
                sessionId, SessionTypeEnum.typeOfValue(sessionType), sessionTime - 1
            )
            NIMClient.getService(MsgService::class.java).pullMessageHistoryExType(
                message,
                sessionTime + 1,
                100,
                QueryDirectionEnum.QUERY_NEW,
                arrayOf(MsgTypeEnum.file), false
            )
                .setCallback(object : RequestCallback<List<IMMessage>> {
                    override fun onSuccess(param: List<IMMessage>) {
                        if (param.isNotEmpty()) {
                            param.forEach {
                                if (it.uuid == uuid) {
                                    NimUIKit.startWpsPreview(it.attachment as FileAttachment, it)
                                    // forEach is inline, so this return exits onSuccess itself and
                                    // skips the no-match warning.
                                    return
                                }
                            }
                            Blog.w(TAG, "pullMessageHistoryEx not match")
                        } else {
                            Blog.w(TAG, "pullMessageHistoryEx empty")
                        }
                    }

                    // Server failures are only logged; no preview opens and the user gets no
                    // message.
                    override fun onFailed(code: Int) {
                        Blog.w(TAG, "pullMessageHistoryEx onFailed$code")
                    }

                    override fun onException(exception: Throwable?) {
                        Blog.w(TAG, "pullMessageHistoryEx onFailed${exception?.message}")
                    }
                })
        }
    }
}
