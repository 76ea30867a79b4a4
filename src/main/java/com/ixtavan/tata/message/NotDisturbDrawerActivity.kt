/*
 * Shows the recent contacts held in the view model's drawerRecentContacts list, in a swipeable
 * list that has a per-row menu and switches to an empty page when there is nothing to show. The
 * view model drives the screen through three LiveData streams: a full reload that also refreshes
 * the title count, a single changed row index, and an empty-page flag. The @Subscribe handlers run
 * on the main thread and pass settings, hide and delete events to the view model. The drawer time
 * is stamped in CommonManager when the screen opens and again when it closes, and closing also
 * posts a DRAWER_TIME event.
 */
package com.ixtavan.tata.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtavan.tata.common.event.DeleteRecentContactEvent
import com.ixtavan.tata.common.event.HideRecentContactEvent
import com.ixtavan.tata.common.event.NotifyMainDataEvent
import com.ixtavan.tata.common.event.NotifyType
import com.ixtavan.tata.common.sp.CommonManager
import com.ixtavan.tata.common.utils.ViewUtils
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.tata.library.widget.recyclerview.OnItemMenuClickListener
import com.ixtavan.tata.library.widget.recyclerview.SwipeMenuCreator
import com.ixtavan.tata.library.widget.recyclerview.SwipeRecyclerView
import com.ixtavan.tata.message.utils.SwipeMenuSessionHelper
import com.ixtavan.tata.message.viewmodel.NotDisturbDrawerViewModel
import com.netease.nim.uikit.business.recent.RecentContactsCallback
import com.netease.nim.uikit.business.recent.adapter.RecentContactAdapter
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotDisturbDrawerActivity : BaseActivity() {

    companion object {
        private const val TAG = "NotDisturbDrawerActivity"

        @JvmStatic
        fun startActivity(context: Context) {
            // The intent carries no extras, so the list content comes from the view model rather
            // than from the caller.
            val intent = Intent()
            intent.setClass(context, NotDisturbDrawerActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var title: TextView
    private lateinit var rv_noDisturbDrawer: SwipeRecyclerView
    private lateinit var adapter: RecentContactAdapter
    private lateinit var recentContactsCallback: RecentContactsCallback
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var groupEmptyPageView: Group
    private lateinit var emptyPageImg: ImageView

    /**
     * The same drawerRecentContacts object is handed to the swipe menu helpers and to the adapter,
     * so row positions in menus, clicks and the adapter refer to one list.
     */
    val mViewModel: NotDisturbDrawerViewModel by viewModels()

    override fun getLayout(): Int = R.layout.activity_not_disturb_drawer

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View {
        val annotation = getString(R.string.message_not_disturb_drawer)
        // Kept in a field because notifyDataSetChanged rewrites its text. It must be set before
        // the first data callback, or the lateinit access throws.
        title = TitleBarHelper.createMiddleView(annotation, context)
        return title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order matters: the callback must exist before initView assigns it to the adapter,
        // and the adapter must exist before initData attaches observers that call it.
        initCallBack()
        initView()
        initData()
    }

    private fun initCallBack() {
        recentContactsCallback = CustomRecentContactsCallback(this)
    }

    private fun initView() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        rv_noDisturbDrawer = findViewById(R.id.rv_noDisturbDrawer)
        groupEmptyPageView = findViewById(R.id.groupEmptyPageView)
        emptyPageImg = findViewById(R.id.emptyPageImg)
        ViewUtils.setOverScrollBounce(smartRefreshLayout)
        // The menu creator and its click listener read the view model's list, so a menu action at
        // position n acts on the same contact the row displays.
        val mCreator: SwipeMenuCreator = SwipeMenuSessionHelper.createSwipeMenuCreator(this, mViewModel.drawerRecentContacts)
        val mMenuItemClickListener: OnItemMenuClickListener = SwipeMenuSessionHelper.createItemMenuClickListener(this, mViewModel.drawerRecentContacts)

        rv_noDisturbDrawer.setSwipeMenuCreator(mCreator)
        rv_noDisturbDrawer.setOnItemMenuClickListener(mMenuItemClickListener)
        rv_noDisturbDrawer.setOnItemClickListener(mItemClickListener)
        adapter = RecentContactAdapter(rv_noDisturbDrawer, mViewModel.drawerRecentContacts)
        adapter.callback = recentContactsCallback
        rv_noDisturbDrawer.adapter = adapter
        rv_noDisturbDrawer.layoutManager = LinearLayoutManager(this)
    }

    private fun initData() {
        mViewModel.initData()
        mViewModel.registerObservers(true)
        // Each emission redraws every row and recounts the title. The observer is tied to this
        // activity's lifecycle, so it stops when the activity is destroyed.
        mViewModel.dataSourceLiveData.observe(this) {
            Blog.d("MessageTabFragment", "recentContactList observe listSize:" + it?.size)
            notifyDataSetChanged()
        }
        mViewModel.updateIndex.observe(this) {
            Blog.d("MessageTabFragment", "updateRecentContact observe index:" + it)
            // The emitted value is a position in the shared list, so only that row rebinds instead
            // of the whole list.
            adapter.notifyItemChanged(it)
        }
        mViewModel.showEmptyPage.observe(this) {
            if (it) {
                groupEmptyPageView.visibility = View.VISIBLE
                rv_noDisturbDrawer.visibility = View.GONE
                // The empty image is chosen each time the flag turns true, so it follows the skin
                // mode that is current at that moment.
                if (SkinManager.getInstance().isDarkMode()) {
                    emptyPageImg.setImageResource(R.drawable.common_empty_bg_dark)
                } else {
                    emptyPageImg.setImageResource(R.drawable.common_empty_bg)
                }
            } else {
                groupEmptyPageView.visibility = View.GONE
                rv_noDisturbDrawer.visibility = View.VISIBLE
            }
        }
        // This stamp is written again in onDestroy, so the stored value marks the most recent open
        // or close of the drawer.
        CommonManager.getInstance().drawerSessionTime = System.currentTimeMillis()
    }

    fun notifyDataSetChanged() {
        // For example, with 3 contacts the title reads "<drawer title>(3)".
        title.text = String.format("%s(%s)", getString(R.string.message_not_disturb_drawer), mViewModel.drawerRecentContacts.size)
        adapter.notifyDataSetChanged()
    }

    private val mItemClickListener = OnItemClickListener { _, position ->
        val item: RecentContact = adapter.data[position]
        recentContactsCallback.onItemClick(item)
    }

    /**
     * 置顶/免打扰、分组、草稿、备注变化时刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotifyMainDataEvent(event: NotifyMainDataEvent) {
        Blog.d("MessageTabFragment", "NotifyMainDataEvent: " + event.type)
        // TOP_OR_DISTURB and SESSION_GROUP reload through initData, because which contacts belong
        // in this list can change. DRAFT and REMARK only refresh the existing rows, and REMARK
        // passes false. All other types, including the DRAWER_TIME event this screen posts itself,
        // are ignored.
        when (event.type) {
            NotifyType.TOP_OR_DISTURB -> {
                mViewModel.initData()
            }
            NotifyType.SESSION_GROUP -> {
                mViewModel.initData()
            }
            NotifyType.DRAFT -> {
                mViewModel.notifyDataSetChanged()
            }
            NotifyType.REMARK -> {
                mViewModel.notifyDataSetChanged(false)
            }
            else -> {

            }
        }
    }

    /**
     * 不感兴趣
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHindRecentContactEvent(event: HideRecentContactEvent) {
        Blog.d(TAG, "onHindRecentContactEvent: " + event.recentContact.contactId)
        // The view model updates the shared list, and the observers above redraw the rows.
        mViewModel.hideRecentContact(event.recentContact)
    }

    /**
     * 删除会话
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteRecentContactEvent(event: DeleteRecentContactEvent) {
        Blog.d(TAG, "onDeleteRecentContactEvent: " + event.recentContact.contactId)
        mViewModel.deleteRecentContact(event.recentContact)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The time is written before the event is posted, so a handler that reads
        // drawerSessionTime when it receives the event sees the exit time.
        CommonManager.getInstance().drawerSessionTime = System.currentTimeMillis()
        // 退出抽屉时通知主页刷新
        EventBus.getDefault().post(NotifyMainDataEvent(NotifyType.DRAWER_TIME))
    }
}
