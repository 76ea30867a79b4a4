/*
 * Hosts a draggable system overlay window that shows a status view while the bound activity's task
 * is in the background, and lets a tap bring that task back. The init block registers for
 * app-active and task-change callbacks, and those callbacks decide whether to show the window or
 * to ask for overlay permission through a dialog on the current top activity. attach installs a
 * fresh FloatingLayout and the task id to watch, setAlive gates all automatic showing, and release
 * removes the window and unregisters the callbacks. Exit and enter transitions scale the
 * activity's root view toward and away from the window's centre, so the screen appears to shrink
 * into the window and grow back out of it.
 */
package com.ixtavan.tata.common.manager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.PermissionUtil
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.ActivityUtils
import com.ixtavan.tata.library.utils.AppActiveChangeListener
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.TaskChangeListener
import com.ixtavan.tata.library.utils.dp2px

class FloatingViewManager(
        private val activity: Activity
) : TaskChangeListener, AppActiveChangeListener {

    private lateinit var layoutParams: WindowManager.LayoutParams
    private lateinit var windowManager: WindowManager
    private lateinit var contentContainer: FrameLayout
    /**
     * Captured once at construction from the system display metrics; pinToEdge, nearLeft and the
     * getPivotLocation fallback all measure against these values.
     */
    private val screenWidth = Resources.getSystem().displayMetrics.widthPixels
    private val screenHeight = Resources.getSystem().displayMetrics.heightPixels
    /**
     * Raw finger position from the previous touch event; ACTION_MOVE overwrites it after each
     * step, so each move applies only the change since the last event.
     */
    private var initialTouchX = 0
    private var initialTouchY = 0
    private var lastTouchDownTime = 0L
    /**
     * Stays View.NO_ID until attach runs, and onTaskChanged ignores every event while it is NO_ID.
     */
    private var taskId = View.NO_ID

    /**
     * Set when the window should show but permission is missing; onAppActiveChanged consumes it
     * the next time the app becomes active.
     */
    private var requestPermissionWhenActive = false
    /**
     * Set by the dialog's settings button, so the next return to the app shows the window.
     */
    private var showAfterRequestPermission = false
    private var floatingLayout: FloatingLayout? = null

    private var isAlive = false
    private var permissionDialogShowing = false

    companion object {
        const val EXTRA_LAUNCH_FROM_FLOATING = "launch_from_floating"

        private const val TAG = "FloatingViewManager"
        private const val TRANSITION_DURATION = 300L// 顶层界面 缩小/复原 动画时长
        /**
         * Milliseconds between ACTION_DOWN and ACTION_UP below which the gesture counts as a tap.
         */
        private const val CLICK_THRESHOLD = 150 // 点击超时
    }

    init {
        // Uses the application context for the window manager, so the overlay is not tied to a
        // single activity's window.
        init(AppConfig.application)
    }

    private fun init(context: Context) {
        Blog.d(TAG, "init: $this")
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        initLayoutParams()
        inflateContentContainer()
        ActivityUtils.instance.registerActiveChangeListener(this)
        ActivityUtils.instance.registerTaskChangeListener(this)
    }

    override fun onActiveChanged(active: Boolean) {
        Blog.d(TAG, "onActiveChanged: $active")
        onAppActiveChanged(active)
    }

    override fun onTaskChanged(taskId: Int) {
        Blog.d(TAG, "onTaskChanged: $taskId, chatTaskId: ${this.taskId}")
        if (this.taskId == View.NO_ID) {
            return
        }
        // Only shows when the newly reported task differs from the attached one, for example when
        // another task comes to front over a chat task with id 12.
        if (this.taskId != taskId && isAlive) {
            if (PermissionUtil.overlayDisplayPermissionGranted()) {
                show()
            } else {
                requestPermissionWhenActive = true
                // The request is posted one second later so the dialog opens on whichever activity
                // is on top by then.
                ensureOverlayDisplayPermissionDelay()
            }
        }
    }

    private fun onAppActiveChanged(active: Boolean) {
        if (active) {
            requestPermissionWhenActive()
        }

        // Reached after the user went to the settings screen; addToWindow checks the permission
        // again, so the window is added only if it was actually granted.
        if (active && showAfterRequestPermission) {
            showAfterRequestPermission = false
            show()
        }

        // Going to the background while alive is the main trigger for showing the window; without
        // permission, the request is deferred until the app is active again.
        if (!active && isAlive) {
            if (PermissionUtil.overlayDisplayPermissionGranted()) {
                show()
            } else {
                requestPermissionWhenActive = true
            }
        }
    }

    private fun requestPermissionWhenActive() {
        if (!requestPermissionWhenActive) {
            return
        }
        // When permission is already granted this returns without clearing the flag.
        if (PermissionUtil.overlayDisplayPermissionGranted()) {
            return
        }
        requestPermissionWhenActive = false
        ensureOverlayDisplayPermissionDelay()
    }

    private fun initLayoutParams() {
        layoutParams = WindowManager.LayoutParams().apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            format = PixelFormat.TRANSLUCENT
            // With Gravity.END, layoutParams.x is measured from the right edge of the screen, so
            // larger x moves the window left.
            gravity = Gravity.END
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            // Not focusable and not touch-modal, so touches outside the window and key input still
            // reach the app underneath.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        }
    }

    private fun inflateContentContainer() {
        contentContainer = FrameLayout(activity).apply {
            val padding = dp2px(8f)
            setPadding(padding, padding, padding, padding)
            // Turning off clipping lets the child draw into the 8dp padding around it.
            clipToPadding = false
            clipChildren = false
            setOnTouchListener { _, event ->
                onTouch(event)
            }
        }
    }

    private fun addToWindow() {
        // The parent check stops a second addView of a view the window manager already holds,
        // which would throw.
        if (contentContainer.parent == null && PermissionUtil.overlayDisplayPermissionGranted()) {
            windowManager.addView(contentContainer, layoutParams)
            Blog.d(TAG, "inflating floating view")
        } else {
            Blog.w(TAG, "inflated:${contentContainer.parent != null}, permission granted:${PermissionUtil.overlayDisplayPermissionGranted()}")
        }
    }

    private fun setTaskId(taskId: Int) {
        this.taskId = taskId
    }

    private fun setContentView(contentView: View) {
        contentContainer.apply {
            removeAllViews()
            addView(contentView)
        }
    }

    private fun show() {
        addToWindow()
        // Visibility is set even when the add was skipped, so isShowing also checks the parent.
        contentContainer.visibility = View.VISIBLE
    }

    /**
     * 进入/退出主界面时，获取浮窗的中心点坐标，作为动画扩散(收缩)的原点
     */
    private fun getPivotLocation(): IntArray {
        val location = IntArray(2)
        contentContainer.getLocationOnScreen(location)
        location[0] += contentContainer.width / 2
        location[1] += contentContainer.height / 2

        // A container that is not laid out reports (0, 0). That falls back to the right edge at
        // mid-height, e.g. (1080, 1200) on a 1080x2400 display.
        if (location[0] == 0) {
            location[0] = screenWidth
        }
        if (location[1] == 0) {
            location[1] = screenHeight / 2
        }

        return location
    }

    private fun onTouch(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchDownTime = System.currentTimeMillis()
                initialTouchX = event.rawX.toInt()
                initialTouchY = event.rawY.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                // The x delta is reversed because x counts from the right edge: dragging 30px
                // right lowers x by 30.
                layoutParams.x += initialTouchX - event.rawX.toInt()
                layoutParams.y += event.rawY.toInt() - initialTouchY
                windowManager.updateViewLayout(contentContainer, layoutParams)
                initialTouchX = event.rawX.toInt()
                initialTouchY = event.rawY.toInt()
            }

            MotionEvent.ACTION_UP -> {
                val touchTime = System.currentTimeMillis() - lastTouchDownTime
                if (touchTime < CLICK_THRESHOLD) {
                    onClick()
                } else {
                    pinToEdge()
                }
            }
        }
        // Returning true consumes ACTION_DOWN, which is required for this listener to keep
        // receiving the MOVE and UP events of the gesture.
        return true
    }

    private fun onClick() {
        Blog.d("RTC_TAG", "roomCallingFloatingView onclick")
        tryStartWithoutDelay(activity)
    }

    /**
     * 点击停靠后浮窗的右边距会随着停靠方向而变化(0 or screenWidth - 浮窗宽度).
     * 为了确保浮窗从原始起点向停靠终点平滑移动，
     * 这里监听layoutParams中x值的变化，并即时应用到窗口上
     */
    private fun pinToEdge() {
        // x counts from the right edge: 0 parks the window on the right side, screenWidth minus
        // the window width parks it on the left side.
        val x = if (nearLeft()) screenWidth - contentContainer.width else 0
        // Animating x frame by frame and pushing each value to the window moves it smoothly,
        // instead of jumping to the edge in one layout update.
        ValueAnimator.ofInt(layoutParams.x, x).apply {
            duration = 300L
            addUpdateListener {
                layoutParams.x = it.animatedValue as Int
                windowManager.updateViewLayout(contentContainer, layoutParams)

            }
        }.start()
    }

    private fun nearLeft(): Boolean {
        val halfScreenWidth = screenWidth / 2
        // Because x is the right margin, the window's centre sits at x + width/2 from the right
        // edge. With screenWidth 1080, width 200 and x 700, 800 > 540 means the centre is on the
        // left half, so it snaps to x = 880.
        return layoutParams.x + contentContainer.width / 2 > halfScreenWidth
    }

    private fun ensureOverlayDisplayPermissionDelay() {
        AppConfig.handler.postDelayed({
            ensureOverlayDisplayPermission(ActivityUtils.instance.getTopActivity())
        }, 1000)
    }


    private fun ensureOverlayDisplayPermission(activity: Activity?) {
        if (activity == null) return
        // Skipped when the bound activity itself is on top, and while a dialog is already open, so
        // at most one prompt is shown at a time.
        if (activity == this.activity) return
        if (permissionDialogShowing) return
        permissionDialogShowing = true
        // Both buttons reset permissionDialogShowing. Only the settings button requests permission
        // and arms showAfterRequestPermission.
        DialogUtils.showSubmitDialog(activity,
                activity.getString(R.string.common_no_overlay_permission),
                activity.getString(R.string.common_request_overlay_permission),
                activity.getString(R.string.common_setting),
                activity.getString(R.string.cancel),
                { PermissionUtil.requestOverlayDisplayPermission(activity);showAfterRequestPermission = true ;permissionDialogShowing = false},
                { permissionDialogShowing = false })
    }

    /**
     * 当上一个界面从悬浮窗还原时，对界面执行缩放动画。
     * 1. 将[rootView]缩小到中点并平移到浮窗坐标
     * 2. 将[rootView]缩放复原并平移到屏幕中点
     * @param intent 由[tryStartWithoutDelay]中创建的Intent, 由传入的Intent对象回传
     * @param rootView 需要进行动画的view，一般从[setContentView]得到，或者使用[android.R.id.content]
     */
    private fun initEnterTransition(intent: Intent, rootView: View) {
        // Adding a listener to a dead ViewTreeObserver throws, hence the isAlive check. The
        // listener removes itself so the transition runs once, after the first layout, when the
        // container and root view have sizes.
        rootView.viewTreeObserver.takeIf { it.isAlive }?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    startEnterTransition(intent, rootView)
                    rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
    }

    fun startEnterTransition(intent: Intent, rootView: View) {
        // Only launches made by tryStartWithoutDelay carry this extra; other launches of the
        // activity skip the animation.
        val intentFromFloating = intent.getBooleanExtra(EXTRA_LAUNCH_FROM_FLOATING, false)
        if (intentFromFloating.not()) {
            Blog.i(TAG, "intent extra fromFloating false")
            return
        }
        val pivotLocation = getPivotLocation()
        rootView.apply {
            // The offset moves the view's centre onto the pivot, assuming the root view fills the
            // screen. A pivot of (1080, 1200) on a 1080x2400 screen gives translationX 540 and
            // translationY 0.
            translationX = pivotLocation[0] - ScreenUtil.screenWidth / 2f
            translationY = pivotLocation[1] - ScreenUtil.screenHeight / 2f
            scaleX = 0f
            scaleY = 0f
            ObjectAnimator.ofPropertyValuesHolder(
                    this,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f)
            ).apply {
                duration = TRANSITION_DURATION
                interpolator = AccelerateDecelerateInterpolator()
            }.start()
        }
    }

    /**
     * 当前界面最小化到悬浮窗前，对界面执行缩放动画，效果同[startEnterTransition].
     * 动画结束后由[doMinimize]完成最小化；没有悬浮窗权限时直接执行[doMinimize]
     * @param activity 需要执行最小化的activity
     * @param rootView 需要进行动画的view，一般从[setContentView]得到，或者使用[android.R.id.content]
     */
    fun startExitTransition(activity: Activity, rootView: View) {
        // Without overlay permission there is no window to shrink into, so the task goes to the
        // back at once.
        if (!PermissionUtil.overlayDisplayPermissionGranted()) {
            doMinimize(activity)
            return
        }
        val pivotLocation = getPivotLocation()
        ObjectAnimator.ofPropertyValuesHolder(
                rootView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, pivotLocation[0] - ScreenUtil.screenWidth / 2f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, pivotLocation[1] - ScreenUtil.screenHeight / 2f)
        ).apply {
            duration = TRANSITION_DURATION
            interpolator = AccelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    doMinimize(activity)
                    // The root view is reset only after the task is moved back, so it is not seen
                    // jumping back to full size before leaving.
                    recoverRootView(rootView)
                }
            })
        }.start()
    }

    /**
     * 最小化当前界面，并移除过度动画
     */
    private fun doMinimize(activity: Activity) {
        activity.moveTaskToBack(true)
        // Passing 0, 0 suppresses the system window animation so it does not play on top of the
        // scale animation.
        activity.overridePendingTransition(0, 0)
    }

    /**
     * 将[rootView]的变换效果重置
     */
    private fun recoverRootView(rootView: View) {
        // The 300ms delay lets the task leave the screen before the transform is undone, so the
        // view is full size when it is shown again.
        AppConfig.handler.postDelayed({
            rootView.apply {
                scaleX = 1f
                scaleY = 1f
                translationX = 0f
                translationY = 0f
            }
        }, 300)
    }

    /**
     * 启动并恢复被缩小的主界面
     */
    fun tryStartWithoutDelay(context: Context) {
        // The main task is moved to the front first. The activity class is then relaunched with
        // EXTRA_LAUNCH_FROM_FLOATING, which makes startEnterTransition play the grow-back
        // animation.
        ActivityUtils.instance.moveMainTaskToFront()

        val intent = Intent(context, activity.javaClass)
        intent.putExtra(EXTRA_LAUNCH_FROM_FLOATING, true)
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)
        try {
            pendingIntent.send()
        } catch (e: PendingIntent.CanceledException) {
            e.printStackTrace()
        }
    }

    /**
     * 将该浮窗绑定到指定actvitiy
     * @param context activity
     * @param taskId 用以指定在给定任务栈时才显示
     * @param intent 给定任务栈的intent
     * @param rootView 根view
     */
    fun attach(context: Context, taskId: Int, intent: Intent, rootView: View) {
        Blog.d(TAG, "attach: $this")
        // Each attach builds a new FloatingLayout; setContentView removes any earlier one, and
        // setStatus then applies to the new instance.
        floatingLayout = FloatingLayout(context)
        setContentView(floatingLayout!!)
        setTaskId(taskId)
        initEnterTransition(intent, rootView)
    }

    fun setAlive(isAlive: Boolean) {
        // While false, neither task changes nor going to the background will show the window.
        this.isAlive = isAlive
    }

    fun dismiss() {
        Blog.d(TAG, "dismiss: $this")
        // Hides the window but leaves it in the window manager; release is what removes it.
        contentContainer.visibility = View.GONE
    }

    fun release() {
        Blog.d(TAG, "release: $this")
        // Only removes the view when it was added; after this call, no further task or
        // active-state callbacks reach this instance.
        if (contentContainer.parent != null) {
            windowManager.removeView(contentContainer)
        }
        ActivityUtils.instance.unregisterActiveChangeListener(this)
        ActivityUtils.instance.unregisterTaskChangeListener(this)
    }

    fun setStatus(text: String, imgRes: Int) {
        // Does nothing before attach, while floatingLayout is still null.
        floatingLayout?.setStatus(text, imgRes)
    }

    fun setStatus(text: String, path: String) {
        floatingLayout?.setStatus(text, path)
    }

    fun isShowing(): Boolean {
        return contentContainer.parent != null && contentContainer.visibility == View.VISIBLE
    }
}
