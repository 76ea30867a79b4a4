/*
 * Maintains the recent-contact list shown in a drawer for sessions that SessionGroupHelper marks
 * as drawer sessions, and publishes it through LiveData. initData loads contacts from the
 * repository, filters them and replaces the list. registerObservers(true) subscribes to SDK
 * streams for contact changes, message status, deletions, team updates and, optionally, receipts.
 * Each handler edits drawerRecentContacts in place and then publishes through notifyDataSetChanged
 * or updateIndex. onCleared disposes the load subscription and unregisters the same observer
 * instances. Publishing uses LiveData setValue, which LiveData requires to run on the main thread.
 */
package com.ixtavan.tata.message.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.IMessageRepository
import com.ixtavan.tata.message.MessageRepository
import com.ixtavan.tata.message.MessageService
import com.ixtavan.tata.message.utils.MessageUtils
import com.ixtavan.tata.message.utils.SessionGroupHelper
import com.ixtavan.tata.message.vision.util.VisionManager
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nim.uikit.impl.cache.TeamDataCache
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MessageReceipt
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.model.Team
import io.reactivex.disposables.CompositeDisposable

class NotDisturbDrawerViewModel : ViewModel() {
    private val TAG = "NotDisturbDrawerViewMod"

    /**
     * Holds the initData subscription so onCleared can dispose it.
     */
    private val mDispose = CompositeDisposable()

    private val recentContactRepository: IMessageRepository = MessageRepository.getInstance()

    /**
     * The working list. It is mutated in place and the same instance is what dataSourceLiveData
     * receives.
     */
    var drawerRecentContacts = arrayListOf<RecentContact>()

    /**
     * Receives the drawerRecentContacts object itself, not a copy, so observers see later in-place
     * changes.
     */
    val dataSourceLiveData = MutableLiveData<List<RecentContact>>()

    /**
     * Index of a single row whose send status changed; the list is not re-sorted for this.
     */
    val updateIndex = MutableLiveData<Int>()

    /**
     * Set to true whenever the list is empty at publish time.
     */
    val showEmptyPage = MutableLiveData<Boolean>()

    /**
     * ***************************** 监听 ********************************
     */

    /**
     * 接收最近联系人变化
     */
    private var messageObserver: Observer<List<RecentContact>> = Observer {
        Blog.d(TAG, "observeRecentContact count:${it.size}")
        // Copies the incoming list so filtering can remove items without touching the SDK's list.
        val recentContacts = it.toMutableList()
        filterDrawerSession(recentContacts)
        onRecentContactChanged(recentContacts)
    }

    /**
     * 更新发出消息的状态（发送失败等）
     */
    private var statusObserver: Observer<IMMessage> = Observer {
        val uuid = it.uuid
        // Matches the message uuid against each contact's recentMessageId and yields -1 when none
        // matches.
        val itemIndex = getItemIndex(uuid)
        // The range check skips the -1 "not found" case.
        if (itemIndex in 0 until drawerRecentContacts.size) {
            val recent: RecentContact = drawerRecentContacts[itemIndex]
            recent.msgStatus = it.status
            refreshViewHolderByIndex(itemIndex)
        }
        Blog.d(TAG, "statusObserver called with: message = [" + it.uuid + "],index=" + itemIndex)
    }

    /**
     * 监听删除会话
     */
    private var deleteObserver: Observer<RecentContact> = Observer {
        Blog.d(TAG, "deleteObserver,id=${it?.contactId}")
        // A null event is treated as "all deleted" and empties the list.
        if (it != null) {
            deleteRecentContact(it)
        } else {
            drawerRecentContacts.clear();
            notifyDataSetChanged()
        }
    }

    /**
     * 群信息变化监听
     */
    private var teamDataChangedObserver = object : TeamDataChangedObserver {
        override fun onUpdateTeams(teams: List<Team>) {
            Blog.d(TAG, "teamDataChangedObserver notifyDataSetChanged")
            // Team changes re-sort and republish, but do not re-run the drawer or my-team filter.
            notifyDataSetChanged()
        }

        override fun onRemoveTeam(team: Team) {
            Blog.d(TAG, "onRemoveTeam")
        }
    }

    private val messageReceiptObserver = Observer<List<MessageReceipt>> {
        // Receipts only republish; sorting is skipped.
        notifyDataSetChanged(false)
    }

    /**
     * 注册监听
     */
    fun registerObservers(register: Boolean) {
        val messageService = MessageService.getInstance()
        messageService.apply {
            observeRecentContact(messageObserver, register)
            observeMsgStatus(statusObserver, register)
            observeRecentContactDeleted(deleteObserver, register)
        }
        NimUIKit.getTeamChangedObservable()
            .registerTeamDataChangedObserver(teamDataChangedObserver, register)
        // The option is read again on unregister, so receipts are unsubscribed only if the option
        // still holds.
        if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
            messageService.observeMessageReceipt(messageReceiptObserver, register);
        }
    }

    fun initData() {
        recentContactRepository.queryRecentContacts()
            .ioToMain()
            .map { it.toMutableList() }
            .doOnNext {
                // An empty or null result leaves the existing list untouched, but the subscriber
                // still republishes it.
                if(it != null && it.isNotEmpty()){
                    filterDrawerSession(it)
                    drawerRecentContacts.clear()
                    drawerRecentContacts.addAll(it)
                }

            }
            .subscribe({
                notifyDataSetChanged()
            }, {
                Blog.d(TAG, "initData failed:${it.message}")
                it.printStackTrace()
            })
            .addTo(mDispose)
    }

    /**
     * Removes entries in place through the iterator. It keeps only drawer-group sessions, and
     * among team sessions only those whose cached team reports isMyTeam true. A team missing from
     * TeamDataCache yields null and is removed.
     */
    private fun filterDrawerSession(data: MutableList<RecentContact>) {
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val contactId = next.contactId
            if (!SessionGroupHelper.isDrawerGroupSession(contactId)) {
                iterator.remove()
                continue
            }
            if (next.sessionType == SessionTypeEnum.Team) {
                //过滤掉不是自己的群
                if (TeamDataCache.getInstance().getTeamById(next.contactId)?.isMyTeam == true) {
                    //是自己的群
                } else {
                    //过滤掉
                    Blog.d(TAG, "hideNotMyTeamContact hide teamId:${next.contactId}")
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Merges the changed contacts into the list. For each one, any entry with the same contactId
     * and sessionType is removed, then the new one is appended unless it is a vision account.
     * Example: list [A, B] with incoming [B'] gives [A, B'], and notifyDataSetChanged re-sorts it.
     * An incoming vision account only removes its old entry.
     */
    private fun onRecentContactChanged(recentContacts: List<RecentContact>) {
        Blog.d(TAG, "onRecentContactChanged: ")
        var index: Int
        for (recentContact in recentContacts) {
            index = -1
            // The range is empty when the list is empty, so index stays -1.
            for (i in 0..(drawerRecentContacts.size - 1)) {
                if (recentContact.contactId == drawerRecentContacts[i].contactId
                    && recentContact.sessionType == drawerRecentContacts[i].sessionType
                ) {
                    index = i
                    break
                }
            }
            if (index >= 0) {
                drawerRecentContacts.removeAt(index)
            }
            if (!VisionManager.getInstance().isVisionAccount(recentContact)) {
                drawerRecentContacts.add(recentContact)
            }
        }

        notifyDataSetChanged()
    }

    private fun getItemIndex(uuid: String): Int {
        var index = -1
        for (i in 0..(drawerRecentContacts.size - 1)) {
            val item = drawerRecentContacts[i]
            // TextUtils.equals compares null-tolerantly; the first match wins.
            if (TextUtils.equals(item.recentMessageId, uuid)) {
                index = i
                break
            }
        }

        return index
    }

    fun notifyDataSetChanged(
        isNeedSort: Boolean = true
    ) {
        if (isNeedSort) {
            // Sorting happens in place before publishing, so observers see the sorted instance.
            MessageUtils.sortRecentContacts(drawerRecentContacts)
        }
        showEmptyPage.value = drawerRecentContacts.isEmpty()
        dataSourceLiveData.value = drawerRecentContacts
    }

    private fun refreshViewHolderByIndex(index: Int) {
        updateIndex.value = index
    }

    /**
     * Removes only the first entry matching contactId and sessionType, and republishes. Returning
     * right after removal stops forEach before it continues over the modified list. With no match,
     * nothing is published.
     */
    fun hideRecentContact(recentContact: RecentContact) {
        drawerRecentContacts.forEach {
            if (TextUtils.equals(it.contactId, recentContact.contactId)
                && it.sessionType == recentContact.sessionType
            ) {
                drawerRecentContacts.remove(it)
                notifyDataSetChanged()
                return
            }
        }
    }

    /**
     * Same matching and early return as hideRecentContact; the delete observer calls it for each
     * deleted contact.
     */
    fun deleteRecentContact(recentContact: RecentContact) {
        drawerRecentContacts.forEach {
            if (TextUtils.equals(it.contactId, recentContact.contactId)
                && it.sessionType == recentContact.sessionType
            ) {
                drawerRecentContacts.remove(it)
                notifyDataSetChanged()
                return
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the load first, then unregisters every SDK observer.
        mDispose.dispose()
        registerObservers(false)
    }
}
