package com.ixtavan.tata.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.widget.recyclerview.SwipeRecyclerView
import com.ixtavan.tata.message.utils.MessageUtils
import com.netease.nim.uikit.business.recent.RecentContactsCallback
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.disposables.CompositeDisposable

/**
 * 消息页签：最近会话列表，点击打开会话。RN 的 InstantMessagingView 把它放进自己的视图里。
 */
class MessageTabFragment : Fragment() {
    private val TAG = "MessageTabFragment"

    private val recentContacts = arrayListOf<RecentContact>()
    private lateinit var adapter: RecentContactAdapter
    private lateinit var callback: RecentContactsCallback
    private val disposable = CompositeDisposable()

    private val recentContactObserver = Observer<List<RecentContact>> { changed ->
        // 同一会话（contactId + sessionType）用新的替换
        for (recent in changed) {
            recentContacts.removeAll { it.contactId == recent.contactId && it.sessionType == recent.sessionType }
            recentContacts.add(recent)
        }
        refresh()
    }

    private val deleteObserver = Observer<RecentContact> { deleted ->
        if (deleted == null) {
            recentContacts.clear()
        } else {
            recentContacts.removeAll { it.contactId == deleted.contactId && it.sessionType == deleted.sessionType }
        }
        refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = SwipeRecyclerView(requireContext())
        callback = CustomRecentContactsCallback(requireActivity())
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.setOnItemClickListener { _, position -> callback.onItemClick(adapter.data[position]) }
        adapter = RecentContactAdapter(recyclerView, recentContacts)
        adapter.callback = callback
        recyclerView.adapter = adapter
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        registerObservers(true)
        MessageRepository.getInstance().queryRecentContacts()
            .ioToMain()
            .subscribe({
                recentContacts.clear()
                recentContacts.addAll(it)
                refresh()
                callback.onRecentContactsLoaded()
            }, {
                Blog.e(TAG, "queryRecentContacts failed:${it.message}")
            }).addTo(disposable)
    }

    private fun registerObservers(register: Boolean) {
        MessageService.getInstance().observeRecentContact(recentContactObserver, register)
        MessageService.getInstance().observeRecentContactDeleted(deleteObserver, register)
    }

    private fun refresh() {
        MessageUtils.sortRecentContacts(recentContacts)
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        registerObservers(false)
        disposable.clear()
    }
}
