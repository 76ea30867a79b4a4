/*
 * Shows the user's session groups as a list that can be reordered by dragging and shown or hidden
 * per group with a switch, and opens the create-group screen from a button. onCreate builds the
 * list, then asks the view model to load all groups; when that load delivers, refreshData copies
 * the group list from SessionGroupHelper into groupOrderList and hands it to the adapter. A drag
 * swaps entries of groupOrderList step by step, and only when the drag ends is the full order
 * sent; if that send fails, the list is loaded again. SessionGroupChangeEvent (except type 10)
 * reloads the list from SessionGroupHelper, and every subscription goes into mDisposable.
 */
package com.ixtavan.tata.message.group

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter

import com.ixtavan.tata.common.event.SessionGroupChangeEvent
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.ext.subscribeIoMain
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.widget.touch.OnItemMoveListener
import com.ixtavan.tata.library.widget.touch.OnItemStateChangedListener
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.Group
import com.ixtavan.tata.message.data.vo.SingleGroup
import com.ixtavan.tata.message.data.vo.SortSessionGroupRequest
import com.ixtavan.tata.message.data.vo.UpdateSessionGroupVisibleRequest
import com.ixtavan.tata.message.group.adapter.SessionGroupOrderAdapter
import com.ixtavan.tata.message.group.viewmodel.SessionGroupViewModel
import com.ixtavan.tata.message.utils.InjectorUtils
import com.ixtavan.tata.message.utils.SessionGroupHelper

import io.reactivex.functions.Consumer

import java.util.Collections

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/message/group/manager")
class SessionGroupManagerActivity : BaseMvvmActivity<SessionGroupViewModel>(), View.OnClickListener,
    SessionGroupOrderAdapter.OnGroupSwitchCheckedChangeListener {

    /**
     * Set in initView, which onCreate runs before fetchSessionGroup, so it exists before any load
     * result or drag reaches it.
     */
    private lateinit var groupOrderAdapter: SessionGroupOrderAdapter

    /**
     * The order being edited by drags; refreshData replaces it with a fresh copy, so later swaps
     * act on that new list.
     */
    private var groupOrderList: MutableList<SingleGroup> = mutableListOf()

    private val itemMoveListener = object : OnItemMoveListener {

        // Positions come from the holders at the moment of the move; dragging the row at 0 over
        // the row at 1 swaps entries 0 and 1 and reports a move from 0 to 1. Returning true tells
        // ItemTouchHelper the move was accepted.
        override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
            val src = srcHolder.adapterPosition
            val target = targetHolder.adapterPosition
            Collections.swap(groupOrderList, src, target)
            groupOrderAdapter.notifyItemMoved(src, target)
            return true
        }

        override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {

        }

    }

    private val itemStateChangedListener = OnItemStateChangedListener { _, actionState ->
        Blog.d(TAG, "actionState:$actionState")
        // IDLE arrives when the dragged row is released, so the order is sent once per drag and
        // not once per swap.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            val changeGroupOrderList = mutableListOf<SingleGroup>()
            changeGroupOrderList.addAll(groupOrderList)
            sortSessionGroup(changeGroupOrderList)
        }
    }

    private val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, _ -> }

    companion object {

        const val TAG = "SessionGroupManagerActivity"

    }

    /**
     * initView must come before fetchSessionGroup because the load callback uses the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initListener()
        fetchSessionGroup()
    }

    override fun getLayout(): Int = R.layout.activity_session_group_manager

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context, R.drawable.icon_back)
    }

    override fun getTitle(context: Context): String? {
        return getString(R.string.message_session_group_manager)
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return InjectorUtils.getSessionGroupViewModelFactory()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSessionGroupChangeEvent(event: SessionGroupChangeEvent) {
        Blog.d(TAG, "SessionGroupChangeEvent: ")
        // Change type 10 is ignored; any other type rebuilds the list from SessionGroupHelper
        // without a network call.
        if (event.changeType != 10) {
            refreshData()
        }
    }

    /**
     * Called by the adapter when a group's switch is toggled. Offline, only a toast is shown and
     * no request is made.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, group: SingleGroup) {
        if (!NetUtil.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        // The visible flag is 1 when the switch is on and 0 when off.
        val request = UpdateSessionGroupVisibleRequest(group.name, group.id, if (isChecked) 1 else 0)
        // Success is ignored; on error the user is told and the switch goes back. The subscription
        // is added to mDisposable with the others.
        mViewModel.updateSessionGroupVisible(request).ioToMain().subscribe(Consumer {
        }, Consumer {
            it.printStackTrace()
            ToastUtils.showToast(R.string.common_connect_fail)
            buttonView.isChecked = !isChecked
        }).addTo(mDisposable)
    }

    /**
     * The activity itself receives switch changes from the adapter.
     */
    private fun initView() {
        groupOrderAdapter = SessionGroupOrderAdapter()
        groupOrderAdapter.setOnGroupSwitchCheckedChangeListener(this)
        val recyclerView = findViewById<RecyclerView>(R.id.sessionGroupOrderList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = groupOrderAdapter
        // Rows are dragged up and down to sort them; the two listeners above keep the order and send it.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
            // Moves and state changes are passed to the two listener fields;
            // super.onSelectedChanged runs first so ItemTouchHelper keeps its own handling.
            override fun onMove(view: RecyclerView, src: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) =
                itemMoveListener.onItemMove(src, target)

            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) = itemMoveListener.onItemDismiss(holder)

            override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(holder, actionState)
                itemStateChangedListener.onSelectedChanged(holder, actionState)
            }
        }).attachToRecyclerView(recyclerView)
    }

    private fun initListener() {
        findViewById<View>(R.id.sessionGroupNew).setOnClickListener(this)
    }

    /**
     * Offline, only a toast is shown, and the order already changed on screen stays. Each group is
     * sent with its 1-based position as a string: [A, B, C] becomes (A.id, "1"), (B.id, "2"),
     * (C.id, "3"). On error the groups are fetched again so the list matches the server.
     */
    private fun sortSessionGroup(groupOrderList: MutableList<SingleGroup>) {
        if (!NetUtil.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        val changeGroup: MutableList<Group> = mutableListOf()
        for ((index, group) in groupOrderList.withIndex()) {
            val singleGroup = Group(group.id, "${index + 1}")
            changeGroup.add(singleGroup)
        }
        val request = SortSessionGroupRequest(changeGroup)
        mViewModel.sortSessionGroup(request).ioToMain().subscribe(Consumer {
        }, Consumer {
            it.printStackTrace()
            ToastUtils.showToast(R.string.common_connect_fail)
            fetchSessionGroup()
        }).addTo(mDisposable)
    }

    /**
     * Takes a new mutable copy of the helper's group list, so drag swaps never write into the
     * helper's own list.
     */
    private fun refreshData() {
        groupOrderList = SessionGroupHelper.getSessionGroup().groupList.toMutableList()
        groupOrderAdapter.addData(groupOrderList)
    }

    /**
     * The value the call emits is not used; once it delivers, the list is read from
     * SessionGroupHelper.
     */
    private fun fetchSessionGroup() {
        mViewModel.getAllSessionGroup().subscribeIoMain {
            refreshData()
        }.addTo(mDisposable)
    }

    /**
     * Opens the edit/create screen in its new-group mode.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.sessionGroupNew) {
            ARouter.getInstance().build("/message/group/edit_create")
                .withInt(SessionGroupEditOrCreateActivity.INTENT_KEY_PAGE_TYPE, SessionGroupEditOrCreateActivity.PAGE_TYPE_NEW_CREATE_SESSION_GROUP)
                .navigation(this)
        }
    }
}
