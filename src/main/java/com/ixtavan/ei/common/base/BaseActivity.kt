/*
 * Base activity that makes the window full screen and keeps the screen on. It sets a title-bar
 * view from TitleBarHelper as content and puts a StateLayoutManager root inside baseContainer. The
 * manager is built in initStatusLayout from the subclass's content and shared status layouts, and
 * its callbacks are routed to overridable no-op methods. The class also tracks saved state,
 * corrects the global density through AutoSize, and posts background-music events on EventBus.
 */
package com.ixtavan.ei.common.base

import com.ixtavan.tata.library.base.StateLayoutManager
import com.ixtavan.tata.library.base.FragmentLifecycleCallbacks
import com.ixtavan.tata.library.base.OnShowHideViewListener
import com.ixtavan.tata.library.base.OnNetworkListener
import com.ixtavan.tata.library.base.OnRetryListener
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.library.R
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity(), ITitleBar, IStatusLayout {

    companion object {
        const val TAG = "BaseActivity"
        var originDensity = 0f
    }

    /**
     * Assigned by initStatusLayout during onCreate. If an override leaves it null, nothing is
     * added to the container.
     */
    protected var mStatusLayoutManager: StateLayoutManager? = null

    /**
     * Tracks whether the instance state has been saved
     */
    protected var isStateSaved = false

    /**
     * Window flags are set before super.onCreate and before any content view. The status root is
     * added to R.id.baseContainer, so the view from TitleBarHelper must contain a ViewGroup with
     * that id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //隐藏状态栏，设置全屏,并常驻
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) //设置屏幕常亮

        super.onCreate(savedInstanceState)
        val view = TitleBarHelper.createView(LayoutInflater.from(this), this)
        setContentView(view)
        supportActionBar?.hide()
        initStatusLayout()
        mStatusLayoutManager?.let {
            val container = findViewById<ViewGroup>(R.id.baseContainer)
            container.addView(it.rootLayout)
        }
        // Passing true also covers fragments nested inside other fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks(), true)
    }
    /**
     * The flag is set after super has saved state and is cleared in onStart and onResume. It is
     * therefore true only between a save and the next start or resume.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        isStateSaved = true
    }

    override fun onResume() {
        super.onResume()
        isStateSaved = false
    }

    override fun onStart() {
        super.onStart()
        isStateSaved = false
    }

    /**
     * The density is converted only when this class has no external adapt entry, or has one that
     * is not width-based. Calls off the main thread skip the conversion.
     */
    override fun getResources(): Resources {
        // 未按宽度适配时，在主线程统一修正全局 density
        val externalAdaptInfo = AutoSizeConfig.getInstance().getExternalAdaptManager().getExternalAdaptInfoOfActivity(javaClass)
        if (externalAdaptInfo == null || !externalAdaptInfo.isBaseOnWidth) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
            }
        }
        return super.getResources()
    }

    //背景音乐播放事件
    class PlayMusic {
        /**
         * Carries the flag passed to playBgMusic.
         */
        var playMusicOrNot = false
    }

    /**
     * Each call posts a new PlayMusic event on the default EventBus, and every subscriber to
     * PlayMusic receives the flag.
     */
    fun playBgMusic(playMusicOrNot: Boolean) {
        XLog.d(TAG, "playBgMusic() called with: playMusicOrNot = [$playMusicOrNot]")
        var playMusic = PlayMusic()
        playMusic.playMusicOrNot = playMusicOrNot
        EventBus.getDefault().post(playMusic)
    }

    open fun needToResetDensity(): Boolean {
        return true
    }

    //获取activity需要加载的layout 一般移除了title部分
    protected abstract fun getLayout(): Int
    /**
     * Handed to the builder right after getLayout(); the default is null.
     */
    protected open fun getLayoutView(): ViewGroup? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Title-bar defaults return null; subclasses override the ITitleBar methods they need.
     */
    override fun getLeftView(context: Context): View? {
        return null
    }

    override fun getMiddleView(context: Context): View? {
        return null
    }

    override fun getRightView(context: Context): View? {
        return null
    }

    override fun getTitle(context: Context): String? {
        return null
    }

    //灰色阴影状态布局相关参数
    open fun initStatusLayout() {
        // Runs from onCreate after setContentView. Every listener forwards to a method of this
        // activity, so subclasses override onShowView, onHideView, onNetworkRetry and onRetry
        // instead of supplying listeners.
        mStatusLayoutManager = StateLayoutManager.newBuilder(this)
                .contentView(getLayout())
                .contentView(getLayoutView())
                .loadingView(R.layout.library_layout_loading)
                .netWorkErrorView(R.layout.library_layout_network_error)
                .errorView(R.layout.library_layout_error)
                .errorIconImageId(R.id.errorImage)
                .errorTextTipId(R.id.errorTips)
                .emptyDataView(R.layout.library_layout_empty_data)
                .emptyDataIconImageId(R.id.emptyDataImage)
                .emptyDataTextTipId(R.id.emptyDataTips)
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
                        // A network retry maps to onNetworkRetry, not onRetry.
                        onNetworkRetry()
                    }
                })
                .onRetryListener(object : OnRetryListener {
                    override fun onRetry() {
                        this@BaseActivity.onRetry()
                    }
                })
                .build()
    }

    fun showLoading() {

    }

    fun hideLoading() {

    }

    /**
     * No-op defaults reached through the status layout listeners.
     */
    override fun onShowView(view: View, id: Int) {}

    override fun onHideView(view: View, id: Int) {}

    override fun onNetworkRetry() {}

    override fun onRetry() {}

}
