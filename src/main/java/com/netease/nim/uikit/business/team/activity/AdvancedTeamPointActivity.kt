/*
 * Shows a team's saved point records (PointChanged entries held per team by PointManager) next to
 * their chat messages, loaded in pages of ten. On start the team id comes from the intent, and if
 * the stored map holds the time_saved_for_query_time_key marker, changes since the marker's
 * updateTime are fetched from PointApiRepository, merged into the map and saved. The map is then
 * turned into two parallel lists, pointList and messageKeyList, and searchPointData pulls the
 * matching history messages for one slice at a time through the NIM MsgService. The first slice
 * creates the RecyclerView adapter and later slices come from load-more and are appended. A
 * loading dialog shown after a delay and the RxJava subscription are both torn down on destroy.
 */
package com.netease.nim.uikit.business.team.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.tata.common.event.ShowEmptyViewEvent
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.PromptDialog
import com.ixtavan.tata.common.utils.ViewUtils
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.repo.PointApiRepository
import com.ixtavan.tata.message.session.PointChanged
import com.ixtavan.tata.message.session.PointManager
import com.netease.nim.uikit.business.session.adapter.PointAdapter
import com.netease.nim.uikit.business.session.audio.MessageAudioControl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MessageKey
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/message/point")
class AdvancedTeamPointActivity : BaseMvvmActivity<BaseViewModel>() {

    /**
     * Stays empty when the intent carries no TEAM_ID extra.
     */
    private var teamId: String = ""

    companion object {
        const val MESSAGE_TEAM_ID = "message_team_id"
        const val MESSAGE_CLIENT_ID = "message_client_id"
        const val MESSAGE_SERVER_ID = "message_server_id"
        const val TEAM_ID = "team_id"
        const val TAG = "AdvancedTeamPointActivity"
        /**
         * searchPointData requests at most this many keys per call, and addData advances
         * searchIndex by it.
         */
        const val DEFAULT_POINT_SEARCH_NUMBER = 10
    }

    private lateinit var pointAdapter: PointAdapter
    /**
     * Stays true until the first batch reaches addData, and decides whether empty or failed
     * results show the empty view or only end load-more.
     */
    private var isInit = true
    /**
     * Start index of the next batch in both messageKeyList and pointList.
     */
    private var searchIndex = 0
    /**
     * Entry i is built from pointList[i], so both lists must keep the same length and order;
     * searchPointData slices them with one range.
     */
    private val messageKeyList = ArrayList<MessageKey>()
    private val pointList = ArrayList<PointChanged>()
    private var promptDialog: PromptDialog? = null
    private var queryChangedPointDisposable: Disposable? = null

    override fun getLayout(): Int {
        return R.layout.message_team_point_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideDialog()
        dispose()
        MessageAudioControl.getInstance(this).stopAudio()
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun getTitle(context: Context): String {
        return getString(R.string.message_team_point_title)
    }

    /**
     * Rebuilds the lists from the local map, and only when there is data it schedules the loading
     * dialog and requests the first batch.
     */
    private fun refreshLocalData() {
        val pointDataFinishOrNot = getPointListFromLocal()
        if (!pointDataFinishOrNot) {
            //加载PointList数据
            getHandler().postDelayed({
                // Because the dialog is posted with an 800 ms delay, a response that arrives
                // sooner calls hideDialog, which removes this callback so the dialog never
                // appears.
                promptDialog?.takeIf { !it.isShowing }?.let { it.show() }
                promptDialog ?: let {
                    promptDialog = DialogUtils.createPromptDialog(this@AdvancedTeamPointActivity,
                            resources.getString(R.string.common_loading_tips), true)
                    promptDialog?.show()
                }
            }, 800)
            searchPointData()
        }
    }

    /**
     * The marker entry's updateTime is the point from which server changes are asked for; without
     * the marker only local data is shown.
     */
    private fun queryChangedPointListFromServer() {

        val pointMap = PointManager.getInstance().getPointMap(teamId)

        if (pointMap.containsKey("time_saved_for_query_time_key")) {
            val pointChanged = pointMap["time_saved_for_query_time_key"]
            Blog.d(TAG, "query_time_key hashMap.size():${pointMap.size}")
            pointChanged?.run {
                queryChangedPointList(teamId, pointChanged.updateTime, pointMap)
            } ?: Blog.e(TAG, "query_time_key:pointChanged is null!")
        } else {
            refreshLocalData()
        }
    }

    /**
     * Returns true when there is nothing to load (the empty view is already shown) and false when
     * the lists hold data. The marker is removed here so it is never listed as a point.
     */
    private fun getPointListFromLocal(): Boolean {
        val pointMap = PointManager.getInstance().getPointMap(teamId)
        // 删除记录updateTime的 time_saved_for_query_time_key 数据项
        pointMap.remove("time_saved_for_query_time_key")

        //将pointMap根据PointChanged中的updateTime字段降序排列显示数据
        val sortedPointMap = pointMap.entries.sortedByDescending { it.value.updateTime }
        val sortedPointHashMap = LinkedHashMap<String, PointChanged>()
        sortedPointMap.forEach {
            sortedPointHashMap[it.key] = it.value
        }
        Blog.d(TAG, "sortedPointHashMap size:${sortedPointHashMap.size}")
        sortedPointHashMap.forEach {
            pointList.add(it.value)
            val messageKey = MessageKey(SessionTypeEnum.Team, it.value.messageFrom, teamId, it.value.messageTime,
                    it.value.messageIdServer, it.value.messageIdClient)
            messageKeyList.add(messageKey)
        }
        Blog.d(TAG, "messageKeyList size:${messageKeyList.size}")
        Blog.d(TAG, "pointList size:${pointList.size}")

        return if (pointList.size == 0) {
            showEmptyPointView()
            //没有点赞数据 pointDataFinishOrNot = true
            true
        } else {
            //有点赞数据
            false
        }
    }

    /**
     * Merges server changes into localPointMap keyed by messageIdClient, saves it, and then
     * reloads the lists whether or not anything changed.
     */
    private fun queryChangedPointList(teamImId: String, updateTime: Long, localPointMap: HashMap<String, PointChanged>) {
        getHandler().postDelayed({
            promptDialog?.takeIf { !it.isShowing }
            promptDialog = DialogUtils.createPromptDialog(this@AdvancedTeamPointActivity,
                    resources.getString(R.string.common_loading_tips), true)
            promptDialog?.show()
        }, 800)

        // The request runs on the IO scheduler and the result is handled on the main thread, where
        // the view and the lists may be touched.
        queryChangedPointDisposable = PointApiRepository.instance.queryChangedPointList(teamImId, updateTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { pointListInfo ->
                    pointListInfo?.let { pointListInfo ->
                        val pointChangedList = pointListInfo.pointChangedList
                        Blog.d(TAG, "queryChangedPointList pointList:${pointChangedList}")
                        if (pointChangedList.isNotEmpty()) {
                            //有更新数据
                            for (item in pointChangedList) {
                                // deleted 0 adds or replaces the entry for that client id, deleted
                                // 1 removes it, and any other value is ignored.
                                if (item.deleted == 0) {
                                    //新增数据，需要添加到localPointMap数据中
                                    localPointMap[item.messageIdClient] = item
                                } else if (item.deleted == 1) {
                                    //删除数据，需要从localPointMap数据中删掉对应的点赞数据
                                    localPointMap.remove(item.messageIdClient)
                                }
                            }
                            // Whichever element the server returns first supplies the updateTime
                            // for the next query.
                            val lastItem = pointChangedList[0]
                            //将第一项存进localPointMap中，以便下次获取更新数据使用
                            localPointMap["time_saved_for_query_time_key"] = lastItem
                            // Saved only when the change list is not empty; an empty list leaves
                            // the stored map as it was.
                            PointManager.getInstance().setPointMap(teamImId, localPointMap)
                        }
                        refreshLocalData()
                    } ?: run { refreshLocalData() }
                }
    }

    /**
     * Example: with searchIndex 20 and 25 keys, indexTemp 30 is clamped to 25, so keys 20 to 24
     * (five) are requested. The slices are copied, so resetData clearing the lists does not touch
     * a request already in flight.
     */
    private fun searchPointData() {
        var indexTemp = searchIndex + DEFAULT_POINT_SEARCH_NUMBER
        if (indexTemp >= messageKeyList.size) {
            indexTemp = messageKeyList.size
        }
        val mKeyList = ArrayList(messageKeyList.subList(searchIndex, indexTemp))
        val pointReadyStore = ArrayList(pointList.subList(searchIndex, indexTemp))
        NIMClient.getService(MsgService::class.java).pullHistoryById(mKeyList, false).setCallback(object : RequestCallback<List<IMMessage>> {
            override fun onSuccess(messageList: List<IMMessage>?) {
                Blog.d(TAG, "onSuccess")
                loadMoreFinish()
                // A null list on the first batch shows the empty view, and on a later batch marks
                // load-more as finished with no more data.
                messageList?.run {
                    Blog.d(TAG, "onSuccess loadMoreFinish")
                    addData(this, pointReadyStore, teamId)
                } ?: run {
                    Blog.d(TAG, "onSuccess messageList.isEmpty()")
                    if (isInit) {
                        showEmptyPointView()
                    } else {
                        noMoreData()
                    }
                }
            }

            // On failure the first batch shows the empty view and a later batch only ends the
            // load-more spinner. Both paths also hide the dialog.
            override fun onFailed(code: Int) {
                Blog.d(TAG, "onFailed code:${code}")
                if (isInit) {
                    showEmptyPointView()
                } else {
                    loadMoreFinish()
                }
            }

            override fun onException(throwable: Throwable) {
                Blog.d(TAG, "onException throwable:${throwable.message}")
                if (isInit) {
                    showEmptyPointView()
                } else {
                    loadMoreFinish()
                }
            }
        })
    }

    /**
     * Matches returned messages to points by uuid == messageIdClient. A point whose message is not
     * returned gets a revoked placeholder, so the new lists keep the order and length of the
     * slice. Example: ids A, B, C with messages for A and C give A, placeholder B, C.
     */
    private fun addData(messageList: List<IMMessage>, pointList: List<PointChanged>, teamId: String) {
        val messageMap = HashMap<String, IMMessage>()
        for (i in messageList.indices) {
            Blog.d(TAG, "messageList uuid:${messageList[i].uuid}")
            messageMap[messageList[i].uuid] = messageList[i]
        }
        val newPointList = ArrayList<PointChanged>()
        val newMessageList = ArrayList<IMMessage>()
        for (item in pointList) {
            if (messageMap.containsKey(item.messageIdClient)) {
                val message = messageMap[item.messageIdClient]
                message?.run {
                    newPointList.add(createNewPointChanged(item))
                    newMessageList.add(message)
                }
            } else {
                val emptyMessage = createNewEmptyMessage(teamId, item)
                newPointList.add(createNewPointChanged(item))
                newMessageList.add(emptyMessage)
            }
        }
        if (isInit) {
            initRecyclerView(newPointList, newMessageList, teamId)
            isInit = false
        } else {
            pointAdapter.addPointData(newPointList)
            pointAdapter.appendData(newMessageList)
        }
        // Moves ahead by the full batch size even when the last slice was shorter, which makes
        // loadMore see searchIndex >= size and stop.
        searchIndex += DEFAULT_POINT_SEARCH_NUMBER
    }

    /**
     * Builds a new PointChanged with the same seven field values as the given one.
     */
    private fun createNewPointChanged(point: PointChanged): PointChanged {
        return PointChanged(point.createImCode, point.deleted, point.messageFrom, point.messageIdClient, point.messageIdServer,
                point.messageTime, point.updateTime)
    }

    /**
     * The placeholder is an empty team message at the point's messageTime with the revoked text.
     * Its local extension carries a revoke flag plus the client, server and team ids under the
     * companion keys.
     */
    private fun createNewEmptyMessage(teamId: String, point: PointChanged): IMMessage {
        val message: IMMessage = MessageBuilder.createEmptyMessage(teamId, SessionTypeEnum.Team, point.messageTime)
        message.content = resources.getString(R.string.this_message_has_been_revoke)
        val messageMap = HashMap<String, Any>()
        messageMap["isRevokeMessage"] = "true"
        messageMap[MESSAGE_CLIENT_ID] = point.messageIdClient
        // The server id is stored as a string, unlike the other ids, which are already strings.
        messageMap[MESSAGE_SERVER_ID] = point.messageIdServer.toString()
        messageMap[MESSAGE_TEAM_ID] = teamId
        message.localExtension = messageMap
        return message
    }

    private fun initData() {
        teamId = intent.getStringExtra(TEAM_ID) ?: ""
        queryChangedPointListFromServer()
    }

    /**
     * Runs only once, from the first addData call, and it is where load-more gets wired to
     * loadMore.
     */
    private fun initRecyclerView(newPointList: List<PointChanged>, newMessageList: List<IMMessage>, teamId: String) {
        val recyclerView = findViewById<RecyclerView>(R.id.pointRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        pointAdapter = PointAdapter(recyclerView, newPointList, newMessageList, this, teamId)
        recyclerView.adapter = pointAdapter
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.pointSmartRefreshLayout)
        ViewUtils.setOverScrollBounceCommon(smartRefreshLayout)
        smartRefreshLayout.setOnLoadMoreListener { loadMore() }
    }

    /**
     * Requests another batch while unread keys remain, otherwise it marks the list as finished
     * with no more data.
     */
    private fun loadMore() {
        if (searchIndex < messageKeyList.size) {
            searchPointData()
        } else {
            noMoreData()
        }
    }

    /**
     * Clears the paging state and rebuilds from the local map. isInit is not reset, so the
     * reloaded batch goes through addData's append branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doShowEmptyView(event: ShowEmptyViewEvent) {
        resetData()
        refreshLocalData()
    }

    private fun resetData() {
        searchIndex = 0
        pointList.clear()
        messageKeyList.clear()
    }

    /**
     * Besides ending the load-more spinner this also hides the loading dialog, so a delayed dialog
     * show is cancelled.
     */
    private fun loadMoreFinish() {
        findViewById<SmartRefreshLayout>(R.id.pointSmartRefreshLayout).finishLoadMore()
        hideDialog()
    }

    private fun noMoreData() {
        findViewById<SmartRefreshLayout>(R.id.pointSmartRefreshLayout).finishLoadMoreWithNoMoreData()
    }

    private fun showEmptyPointView() {
        findViewById<View>(R.id.pointEmptyView).visibility = View.VISIBLE
        hideDialog()
    }

    /**
     * Passing null removes every pending callback on the handler, including a delayed dialog show
     * that has not run yet, before the dialog is dismissed.
     */
    private fun hideDialog() {
        getHandler().removeCallbacksAndMessages(null)
        promptDialog?.dismiss()
    }

    /**
     * Only the server change query is held as a Disposable, and it is disposed once if it is still
     * active.
     */
    private fun dispose() {
        queryChangedPointDisposable?.run {
            if (!isDisposed) dispose()
        }
    }
}
