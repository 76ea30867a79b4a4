/*
 * Base activity that wraps each screen's layout in a shared title bar and a state layout with
 * loading, network error, error and empty-data views. It stays registered with EventBus from
 * onCreate to onDestroy and collects Rx subscriptions so they can be disposed together. onCreate
 * builds the title bar view through TitleBarHelper, tints the status bar, then builds the state
 * layout and places its root inside baseContainer. Subclasses supply getLayout() and override the
 * empty callbacks for show/hide, retry and network changes. Network broadcasts arrive only after
 * registerNetworkChangeListener(true).
 */
package com.ixtavan.tata.library.base

import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.ixtavan.tata.library.NetworkChangeListener
import com.ixtavan.tata.library.NetworkChangeReceiver
import com.ixtavan.tata.library.R
import com.ixtavan.tata.library.event.EnterChatEvent
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.StatusBarUtil
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * description : Activity基类
 *
 */
abstract class BaseActivity : AppCompatActivity(), ITitleBar, IStatusLayout, NetworkChangeListener,
    IResourcesCustom {
    /**
     * Assigned only at the end of onCreate and disposed in onDestroy. A disposed container cancels
     * any Disposable added to it afterwards.
     */
    lateinit var mDisposable: CompositeDisposable //用来管理Disposable的容器

    private var contentLayout: View? = null //默认标题栏的布局，包含内容为 getLayout()返回的布局

    protected lateinit var mStatusLayoutManager: StateLayoutManager

    private var networkChangeReceiver: NetworkChangeReceiver? = null

    protected abstract fun getLayout(): Int

    private var handler: Handler? = null

    private var destroyed = false

    /**
     * Reading window.decorView first makes the window create its decor view before the status bar
     * font color is changed. The title bar view must be the content before baseContainer can be
     * found, and initStatusLayout must run before mStatusLayoutManager is read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //获取window的decorView
        window?.decorView
        super.onCreate(savedInstanceState)
        setStatusBarFontColor()

        //注册 event bus
        EventBus.getDefault().register(this)
        //创建默认标题栏
        val layoutInflater = LayoutInflater.from(this)
        contentLayout = TitleBarHelper.createView(layoutInflater, this)
        val view = contentLayout
        setContentView(view)

        //将状态栏背景设置成给出的颜色
        val color = getTitleBarBackgroundColor(this)
        // The default color is white, so the status bar is tinted white. A subclass that returns
        // null leaves the status bar color unchanged.
        if (color != null) {
            StatusBarUtil.setColor(this, color)
        }

        //初始化状态管理布局
        initStatusLayout()
        // baseContainer must exist in the view TitleBarHelper creates; otherwise the !! throws
        // here.
        val baseContainer: LinearLayout = findViewById(R.id.baseContainer)!!
        baseContainer.addView(mStatusLayoutManager.getRootLayout())
        mDisposable = CompositeDisposable()

        // The true flag also registers the callbacks for child fragments of each fragment.
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks(), true)
    }

    override fun onDestroy() {
        super.onDestroy()

        mDisposable.dispose()
        EventBus.getDefault().unregister(this)
        destroyed = true
    }

    /**
     * EventBus needs this annotated method. It delegates to the open handleEnterChatEvent, so
     * subclasses change the reaction without re-annotating; by default any EnterChatEvent closes
     * the activity.
     */
    @Subscribe
    fun handleEnterBusEvent(enterChatEvent: EnterChatEvent) {
        handleEnterChatEvent(enterChatEvent)
    }

    open fun handleEnterChatEvent(enterChatEvent: EnterChatEvent) {
        finish()
    }


    //初始化状态布局
    open fun initStatusLayout() {
        mStatusLayoutManager = StateLayoutManager.newBuilder(this)
            .contentView(
                getLayout()
            )
            .loadingView(R.layout.library_layout_loading) //加载中的布局
            .netWorkErrorView(R.layout.library_layout_network_error) //网络错误布局
            .netWorkErrorRetryView(R.layout.library_layout_network_error_retry) //You can easily modify the layout of the Retry(“重试”).
            .errorView(R.layout.library_layout_error) //错误布局
            .errorIconImageId(R.id.errorImage) //set error's icon
            .errorTextTipId(R.id.errorTips) //set error's tip
            .emptyDataView(R.layout.library_layout_empty_data) //空数据布局
            .emptyDataIconImageId(R.id.emptyDataImage) //empty's icon
            .emptyDataTextTipId(R.id.emptyDataTips) //empty's tip
            .onShowHideViewListener(object : OnShowHideViewListener {
                override fun onShowView(view: View, id: Int) {
                    this@BaseActivity.onShowView(view, id)
                }

                override fun onHideView(view: View, id: Int) {
                    this@BaseActivity.onHideView(view, id)
                }
            })
            .onNetworkListener(object : OnNetworkListener {
                override fun onNetwork() {
                    this@BaseActivity.onNetworkRetry()
                }
            })
            .onRetryListener(object : OnRetryListener {
                override fun onRetry() {
                    this@BaseActivity.onRetry()
                }
            })
            .build()
    }

    //请求附带Loading
    open fun showLoading() {
        // runOnUiThread lets background callers use this. On the UI thread the block runs at once.
        runOnUiThread { mStatusLayoutManager.showLoading() }
    }

    //关闭Loading
    open fun hideLoading() {
        // Switches the state layout back to the content view before hiding the loading view.
        runOnUiThread {
            mStatusLayoutManager.showContent()
            mStatusLayoutManager.hideLoading()
        }
    }

    override fun onShowView(view: View, id: Int) {

    }

    override fun onHideView(view: View, id: Int) {

    }

    override fun onRetry() {

    }

    override fun onNetworkRetry() {

    }

    /**
     * When showing with no focused view, SHOW_FORCED toggles the keyboard without a target view.
     * With a focused view, the keyboard is shown for that view. Hiding does nothing when no view
     * has focus.
     */
    open fun showKeyboard(isShow: Boolean) {
        val manager: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (isShow) {
            if (currentFocus == null) {
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            } else {
                manager.showSoftInput(currentFocus, 0)
            }

        } else if (currentFocus != null) {
            manager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Requests focus, then after 200 ms shows the keyboard only if that view still holds focus. A
     * null view always gets the keyboard.
     */
    protected open fun showKeyboardDelayed(focus: View?) {
        focus?.requestFocus()
        getHandler()?.postDelayed({
            if (focus == null || focus.isFocused) {
                showKeyboard(true)
            }
        }, 200)
    }

    /**
     * Creates the main-looper handler on first use and returns the same one afterwards.
     */
    protected open fun getHandler(): Handler {
        if (handler == null) {
            handler = Handler(mainLooper)
        }
        return this.handler as Handler

    }

    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getMiddleViewAligned(context: Context): Boolean? {
        return false
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    override fun getTitle(context: Context): String? {
        return null
    }

    override fun getTitleBarBackgroundColor(context: Context): Int? {
        return Color.WHITE
    }

    override fun networkChange(isConnect: Boolean) {

    }

    open fun isDestroyedCompatible(): Boolean {
        return super.isDestroyed()
    }

    /**
     * Throws if called before onCreate sets contentLayout, or if the layout has no titleBarLayout.
     */
    fun getTitleBarLayout(): RelativeLayout {
        return contentLayout!!.findViewById(R.id.titleBarLayout)!!
    }

    /**
     * true creates a new receiver for the system connectivity broadcast and stores it. false
     * unregisters the stored receiver and clears the field, and does nothing if none is stored.
     * Changes are reported through networkChange, which is empty by default.
     */
    fun registerNetworkChangeListener(register: Boolean) {
        if (register) {
            networkChangeReceiver = NetworkChangeReceiver(this)
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            registerReceiver(networkChangeReceiver, filter)
        } else {
            if (networkChangeReceiver != null) {
                val networkChangeReceiver1 = networkChangeReceiver
                unregisterReceiver(networkChangeReceiver1)
                networkChangeReceiver = null
            }
        }
    }

    /**
     * 改变状态栏字体颜色
     */
    private fun setStatusBarFontColor() {
        // With theme-based switching, light-colored status bar icons are turned off in dark mode.
        // For example, isDarkMode true gives isAppearanceLightStatusBars = false, so the text is
        // white. Otherwise the override getAppearanceLightStatusBars decides.
        if (!useGoogleApiChangeStatusBarFontColor()) {
            return
        }
        val autoChangeFontColor: Boolean
        if (autoChangeStatusBarFontColorWithTheme()) {
            autoChangeFontColor = !SkinManager.getInstance().isDarkMode
        } else {
            autoChangeFontColor = getAppearanceLightStatusBars();
        }
        WindowCompat.getInsetsController(
            window, window.decorView
        )?.isAppearanceLightStatusBars = autoChangeFontColor
    }

    /**
     * 是否根据主题修改状态栏字体颜色
     * true：白天模式设置成灰色字体，夜间模式为白色字体
     * false：使用[.getAppearanceLightStatusBars]返回值进修切换
     *
     * @return 是否根据主题修改状态栏字体颜色
     */
    open fun autoChangeStatusBarFontColorWithTheme(): Boolean {
        return true
    }

    /**
     * 状态栏字体是否有颜色,true时状态栏字体是灰色，false时状态栏字体是白色
     * 如果[.autoChangeStatusBarFontColorWithTheme]返回true，则不会再调用该方法
     *
     * @return 状态栏字体是否有颜色
     */
    open fun getAppearanceLightStatusBars(): Boolean {
        return true
    }

    /**
     * 是否使用官方提供的api[WindowInsetsControllerCompat]来修改状态栏字体颜色
     *
     * @return 是否使用官方提供的api来修改状态栏字体颜色
     */
    open fun useGoogleApiChangeStatusBarFontColor(): Boolean {
        return true
    }

    /**
     * Custom font zoom is enabled by default; subclasses return false to opt out.
     */
    override fun isUseCustomFontZoom(): Boolean {
        return true
    }


}
