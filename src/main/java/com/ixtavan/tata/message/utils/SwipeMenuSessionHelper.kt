/*
 * Builds the right-swipe menus for rows of a recent-session list and handles taps on those menus.
 * The menu creator and the click listener each index their own recentContactList by adapter
 * position, so both lists must line up with the adapter's rows. A tap is matched to its action by
 * comparing the first TextView's text with the labels the menu builders set, so labels and
 * comparisons must change together. Pinning goes through SessionConfigHelper, and hiding drops
 * only the local recent entry. Deleting asks for confirmation through an RN dialog, then unpins,
 * deletes locally and remotely, clears history and posts DeleteRecentContactEvent.
 */
package com.ixtavan.tata.message.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixtavan.tata.common.event.DeleteRecentContactEvent
import com.ixtavan.tata.common.event.HideRecentContactEvent
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.widget.recyclerview.OnItemMenuClickListener
import com.ixtavan.tata.library.widget.recyclerview.SwipeMenuCreator
import com.ixtavan.tata.library.widget.recyclerview.SwipeMenuItem
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.repo.ISessionApiRepository
import com.ixtavan.tata.message.data.repo.SessionApiRepository
import com.ixtavan.tata.message.data.vo.SessionList
import com.ixtavan.tata.message.data.vo.SessionRemoveRequest
import com.ixtavan.tata.message.session.NotDisturbDrawerRecentContact
import com.netease.nim.uikit.common.CommonUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.DeleteTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import utils.DefaultUtils

object SwipeMenuSessionHelper {
    /**
     * Created when the object is first used; only doDeleteRecentContactItemAfterCancelingTop sends
     * requests through it.
     */
    private val sessionApiRepository: ISessionApiRepository = SessionApiRepository.getInstance()
    private const val TAG = "SwipeMenuSessionUtils"
    /**
     * Used both as the tag item's label and as the text the click listener matches, so it is
     * compared literally rather than through a string resource.
     */
    private const val TAG_MENU_TEXT = "标签"

    /**
     * Notice sessions that do not show the tag menu.
     */
    private val NOTICE_SESSION_IDS = setOf("system_notice", "service_notice", "activity_notice")

    @JvmOverloads
    fun createSwipeMenuCreator(
        context: Context,
        recentContactList: List<RecentContact>,
        allowTagMenu: Boolean = false,
    ): SwipeMenuCreator {
        // The tag menu is only offered to teachers.
        val canTag = allowTagMenu && DefaultUtils.isTeacher()
        // Runs for each row position and reads recentContactList[position], so the list must hold
        // at least as many entries as the adapter has rows.
        return SwipeMenuCreator { _, rightMenu, position ->
            val recentContact = recentContactList[position]
            // Drawer and header rows return before any item is added, so they get an empty menu.
            if (recentContact is NotDisturbDrawerRecentContact || recentContact is HeaderRecentContact) {
                return@SwipeMenuCreator
            }
            rightMenu.addMenuItem(getTopMenu(context, recentContact))

            // For example, a teacher with allowTagMenu true gets four items on an ordinary
            // contact. On the contact "system_notice" or on an AiRecentContact, they get three:
            // top, hide and delete.
            if (canTag && recentContact !is AiRecentContact && !isNoticeSession(recentContact)) {
                rightMenu.addMenuItem(getTagMenu(context))
            }

            rightMenu.addMenuItem(getHideMenu(context, recentContact))
            rightMenu.addMenuItem(getDeleteMenu(context, recentContact))
        }
    }

    fun createItemMenuClickListener(
        context: Context,
        recentContactList: List<RecentContact>,
    ): OnItemMenuClickListener {
        // The menu is closed first, so it closes even when the tap maps to no action.
        return OnItemMenuClickListener { swipeBridge, position, anchorView ->
            swipeBridge.closeMenu()
            val recentContact = recentContactList[position]
            val direction = swipeBridge.direction
            val sessionType = recentContact.sessionType
            val isP2P = sessionType == SessionTypeEnum.P2P

            // Only direction -1 is handled; any other direction just closes the menu.
            if (direction == -1) {
                // Casting assumes the anchor is a LinearLayout whose first child is a TextView;
                // any other layout throws ClassCastException here.
                val anchorLayout = anchorView as LinearLayout
                // Current top state of the session
                val currentlyTop = SessionConfigHelper.isTop(recentContact)

                val v = anchorLayout.getChildAt(0)
                val menuText = (v as TextView).text.toString()

                // Both labels are accepted because getTopMenu shows one or the other. The target
                // state comes from the stored top flag, not from the label: currentlyTop true
                // gives newTop false.
                if (menuText == context.getString(R.string.im_cancel_top) || menuText == context.getString(R.string.im_do_top)) {
                    // Log the contact id with its current and target top state
                    val newTop = !currentlyTop
                    Blog.i(TAG, "[StickTop] swipe click contactId=${recentContact.contactId} currentIsTop=$currentlyTop -> targetTop=$newTop type=${recentContact.sessionType}")
                    SessionConfigHelper.doNimStickTopSession(
                        recentContact,
                        recentContact.contactId,
                        recentContact.sessionType,
                        newTop
                    )
                } else if (menuText == TAG_MENU_TEXT) {
                    // Route the label tap to RN.
                    val notice = HashMap<String, Any>()
                    notice["sessionId"] = recentContact.contactId
                    // Sends the "open-user-label" event with the contact id as sessionId. The
                    // callback ignores both error and result, so nothing on this side reacts to
                    // the outcome.
                    TaTaRNUtils.sendRNRes(
                        "open-user-label",
                        notice,
                        30L
                    ) { error, result -> }
                } else if (menuText == context.getString(R.string.im_hide)) {
                    doHindRecentContactItem(recentContact)
                } else if (menuText ==       context.getString(R.string.im_delete)) {
                    // With org.json, putting a null value removes the key. A non-AI contact
                    // therefore sends {"businessInfo":{"type":"deleteSession"}} with no sessionId,
                    // while an AI contact also carries its fromAccount.
                    var rawData = JSONObject()
                    var businessInfoData = JSONObject()
                    businessInfoData.put("type", "deleteSession")
                    businessInfoData.put("sessionId", if (recentContact is AiRecentContact) recentContact.fromAccount else null)
                    rawData.put("businessInfo",businessInfoData)
                    TaTaRNUtils.showDialog(
                        "确定要删除吗？",
                        "删除后聊天记录将会一起清空",
                        "取消",
                        "删除",
                        null,
                        "#E34D59",
                        rawData
                    ){ error, result ->
                        val selected = result["selected"];
                        // Deletion needs no error and selected equal to "confirm". An AI contact
                        // also needs result["content"] to be exactly true, while other contacts
                        // ignore content.
                        if (error == null && selected == "confirm") {
                            if (recentContact !is AiRecentContact || result["content"] == true) {
                                doDeleteRecentContactItem(recentContact)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks the server to remove the session before running the local delete path. isTop and
     * position are only written to the log.
     */
    fun doDeleteRecentContactItemAfterCancelingTop(
        isTop: Boolean,
        toSessionType: Int,
        recent: RecentContact,
        position: Int,
        context: Activity
    ) {
        // When offline, it logs and shows a toast before any dialog is created, so nothing needs
        // dismissing.
        if (!NetUtil.isConnected()) {
            Blog.d(
                TAG,
                "doDeleteRecentContactItemAfterCancelingTop network error! " + "isTop:" + isTop + " toSessionType:" + toSessionType + " recent:" + recent.contactId + " position:" + position
            )
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        // The loading dialog is dismissed in both the success and the error branch below, so it
        // never stays on screen after the request ends.
        var loading = DialogUtils.createPromptDialog(context, context.resources.getString(R.string.common_loading_tips), true)
        loading.show()
        val list = ArrayList<SessionRemoveRequest>()
        // Sends a single-entry list pairing toSessionType with the contact id.
        list.add(SessionRemoveRequest(toSessionType, recent.contactId))
        val removeReq = SessionList(list)
        // Local deletion runs only on success. On error, the session stays and a failure toast is
        // shown.
        sessionApiRepository.doSessionRemoveRequest(removeReq).ioToMain()
            .subscribe({
                loading.dismiss()
                doDeleteRecentContactItem(recent)
            }, { e ->
                loading.dismiss()
                ToastUtils.showFailImageToast(R.string.common_session_remove_failed)
                e.printStackTrace()
            })
    }

    /**
     * The annotation only declares JSONException for Java callers; nothing in the body builds
     * JSON.
     */
    @Throws(JSONException::class)
    private fun doHindRecentContactItem(recent: RecentContact) {
        // For AI contacts, the local deletion and the event wait until the RN miniImHide callback
        // runs. Other contacts are handled at once.
        if(recent is AiRecentContact){
            TaTaRNUtils.miniImHide(recent.contactId) {
                NIMClient.getService(MsgService::class.java)
                    .deleteRecentContact(recent.contactId, recent.sessionType, DeleteTypeEnum.LOCAL, false)
                EventBus.getDefault().post(HideRecentContactEvent(recent))
            }
        }else{
            // DeleteTypeEnum.LOCAL removes only the local recent entry, which keeps hiding
            // separate from the remote delete used by doDeleteRecentContactItem.
            NIMClient.getService(MsgService::class.java)
                .deleteRecentContact(recent.contactId, recent.sessionType, DeleteTypeEnum.LOCAL, false)
            EventBus.getDefault().post(HideRecentContactEvent(recent))
        }
    }

    /**
     * Order matters: unpin first, then remove the recent entry locally and remotely, then delete
     * the server session. History clearing and the event follow in every callback outcome.
     */
    private fun doDeleteRecentContactItem(recent: RecentContact) {
        // Cancel the top state before deleting the session.
        SessionConfigHelper.doNimStickTopSession(recent, recent.contactId, recent.sessionType, false)

        NIMClient.getService(MsgService::class.java)
            .deleteRecentContact(recent.contactId, recent.sessionType, DeleteTypeEnum.LOCAL_AND_REMOTE, false)

        // Clears local chat history with the third flag true, clears server history, then posts
        // DeleteRecentContactEvent so list observers drop the row.
        fun del(){
            NIMClient.getService(MsgService::class.java)
                .clearChattingHistory(recent.contactId, recent.sessionType, true)
            NIMClient.getService(MsgService::class.java).clearServerHistory(recent.contactId, recent.sessionType)
            EventBus.getDefault().post(DeleteRecentContactEvent(recent))

        }
        // Local history is cleared whatever the outcome of the server-side session removal.
        NIMClient.getService(MsgService::class.java).deleteMySession(arrayOf("${recent.sessionType.name}|${recent.contactId}"))
            .setCallback(object : RequestCallback<Void?>{
                override fun onSuccess(param: Void?) {
                    del()
                }

                override fun onFailed(code: Int) {
                    del()
                }

                override fun onException(exception: Throwable?) {
                    del()
                }

            });

    }

    /**
     * The two branches differ only in text. That text must stay equal to the im_cancel_top and
     * im_do_top strings checked in the click listener.
     */
    private fun getTopMenu(context: Context, recentContact: RecentContact): SwipeMenuItem {
        val topMenu = if (SessionConfigHelper.isTop(recentContact)) {
            SwipeMenuItem(context)
                .setBackgroundColor(Color.parseColor("#FF8A4C"))
                .setText(R.string.im_cancel_top)
                .setTextColor(Color.WHITE)
                .setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .setTextSize(14)
                .setWidth(context.resources.getDimensionPixelSize(R.dimen.dp_64))
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            SwipeMenuItem(context)
                .setBackgroundColor(Color.parseColor("#FF8A4C"))
                .setText(R.string.im_do_top)
                .setTextColor(Color.WHITE)
                .setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .setTextSize(14)
                .setWidth(context.resources.getDimensionPixelSize(R.dimen.dp_64))
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return topMenu
    }

    /**
     * Its label must match the im_delete string that triggers the confirmation dialog in the click
     * listener.
     */
    private fun getDeleteMenu(context: Context, recentContact: RecentContact): SwipeMenuItem {
        return SwipeMenuItem(context)
            .setBackgroundColor(Color.parseColor("#E34D59"))
            .setText(R.string.im_delete)
            .setTextColor(Color.WHITE)
            .setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            .setTextSize(14)
            .setWidth(context.resources.getDimensionPixelSize(R.dimen.dp_64))
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** Whether the session is one of the notice sessions in [NOTICE_SESSION_IDS]. */
    private fun isNoticeSession(recentContact: RecentContact): Boolean {
        // Exact, case-sensitive match on the contact id against the three ids in the set.
        return recentContact.contactId in NOTICE_SESSION_IDS
    }

    /**
     * Its literal text, not a resource, is what the click listener matches to send the RN label
     * event.
     */
    private fun getTagMenu(context: Context): SwipeMenuItem {
        return SwipeMenuItem(context)
            .setBackgroundColor(Color.parseColor("#F2BD44"))
            .setText(TAG_MENU_TEXT)
            .setTextColor(Color.WHITE)
            .setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            .setTextSize(14)
            .setWidth(context.resources.getDimensionPixelSize(R.dimen.dp_64))
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Its label must match im_hide for the click listener to run the local hide.
     */
    private fun getHideMenu(context: Context, recentContact: RecentContact): SwipeMenuItem {
        return SwipeMenuItem(context)
            .setBackgroundColor(Color.parseColor("#979799"))
            .setText(R.string.im_hide)
            .setTextColor(Color.WHITE)
            .setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            .setTextSize(14)
            .setWidth(context.resources.getDimensionPixelSize(R.dimen.dp_64))
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * Both variants share the color_5193FF background and differ only in label.
     */
    private fun getToDoMenu(context: Context, recentContact: RecentContact): SwipeMenuItem {
        // The label shows the "already dealt with" text when RECENT_TAG_TODO is set, and the "later" text
        // otherwise.
        if(CommonUtil.isTagSet(recentContact, SessionConfigHelper.RECENT_TAG_TODO)){
            return SwipeMenuItem(context)
                .setBackgroundColor(ContextCompat.getColor(context,R.color.color_5193FF))
                .setText(R.string.message_deal_with_already)
                .setTextColor(Color.WHITE)
                .setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .setTextSize(14)
                .setWidth(context.resources.getDimensionPixelSize(R.dimen.dp_64))
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        }else{
            return SwipeMenuItem(context)
                .setBackgroundColor(ContextCompat.getColor(context,R.color.color_5193FF))
                .setText(R.string.message_deal_with_later)
                .setTextColor(Color.WHITE)
                .setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .setTextSize(14)
                .setWidth(context.resources.getDimensionPixelSize(R.dimen.dp_64))
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
