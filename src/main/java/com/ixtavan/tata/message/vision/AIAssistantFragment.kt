/*
 * Runs an AI assistant screen: a WebView shows the vision page with a 3D model, and a draggable
 * panel below it lists chat messages held by AIAssistantViewModel. The ViewModel reports list
 * changes through LiveData, and the fragment turns each change into adapter notifications and a
 * scroll. When the newest message carries an AI response, its attitude is played in the page
 * through JavaScript and its action URL goes back to the ViewModel. EventBus events trigger dance
 * GIFs, page actions, history clearing and closing. The EventBus subscription and GPS receiver
 * start in onCreate, the keyboard listener starts in initDragView, and all three end in onDestroy.
 */
package com.ixtavan.tata.message.vision

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.ConsoleMessage
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.common.webbrowser.WebViewCrashException
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.event.EnterCalendarEvent
import com.ixtavan.tata.library.event.EnterTodoEvent
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.utils.ActivityUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.CrashReport
import com.ixtavan.tata.library.utils.KeyBoardUtil
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.model.BackToVisionEvent
import com.ixtavan.tata.message.vision.model.ClearChatHistoryEvent
import com.ixtavan.tata.message.vision.model.DanceEvent
import com.ixtavan.tata.message.vision.model.FinishVisionEvent
import com.ixtavan.tata.message.vision.model.PlayActionEvent
import com.ixtavan.tata.message.vision.util.VisionManager
import com.ixtavan.tata.message.vision.util.VisionUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.demo.session.extension.AIResponseAttachment
import com.netease.nim.demo.session.extension.DefaultAction
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import androidx.vectordrawable.graphics.drawable.Animatable2Compat

import java.io.FileInputStream
import java.io.InputStream

import kotlin.math.abs

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Works either as the content of AIAssistantActivity or as a fragment added over another
 * activity's mainContainer, and finish handles both cases.
 */
class AIAssistantFragment : Fragment() {

    companion object {
        private const val TAG: String = "AIAssistantFragment"

        private const val ENTER_PATH: String = "enter_path"

        /**
         * enterPath goes into the arguments Bundle so it survives fragment recreation; initData
         * reads it back and uses 0 when it is missing.
         */
        fun newInstance(enterPath: Int): AIAssistantFragment {
            val args = Bundle()
            args.putInt(ENTER_PATH, enterPath)
            val fragment = AIAssistantFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in initWebView; onResume, onPause and playAction all need it, so they must not run
     * before onViewCreated.
     */
    private lateinit var webView: WebView
    /**
     * Assigned in onViewCreated before anything else reads it; the adapter and every observer use
     * its messageList.
     */
    private lateinit var viewModel: AIAssistantViewModel
    private lateinit var adapter: NewMessageAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var visionRefreshLayout: SmartRefreshLayout
    private lateinit var visionCloseView: View

    /**
     * Handle from the keyboard listener registered in initDragView, kept so onDestroy can
     * unregister it.
     */
    private var keyboardObserver: Unregistrar? = null

    private var enterPath = 0
    /**
     * The error overlay currently shown over the page, or null when none is shown; onPageFinished
     * clears it after a load with no main-frame error.
     */
    private var errorPage: View? = null
    /**
     * Panel top margin saved when the keyboard opens and restored when it closes; 0 means nothing
     * was saved, so the current minimum is used instead.
     */
    private var preTopMargin = 0
    /**
     * Y of the ACTION_DOWN on the drag handle, in the handle's own coordinates; each MOVE measures
     * its offset from this value.
     */
    private var mInitialMotionY = 0f
    /**
     * Built once when the fragment object is created, so it uses the host and user display number
     * current at that moment and is not rebuilt later.
     */
    private val visionUrl =
        BackendEnv.instance.HOST.visionUrl + "/?displayNumber=" + AuthManager.instance.getCurrentUserInfo().displayNumber

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so subscribers can fire while no
        // view exists; dance and showErrorPage return early in that case.
        EventBus.getDefault().register(this)
        Log.d(TAG, "onCreate: ")
        // Registered on the host activity so that onDestroy can unregister it through the same
        // activity.
        activity?.registerReceiver(gpsStatusReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.message_vision_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onViewCreated: ")
        // Scoped to this fragment, so the message list survives configuration changes.
        viewModel = ViewModelProvider(this)[AIAssistantViewModel::class.java]
        requestPermission()
        // The adapter takes the ViewModel's list itself, so every notify call in initData must
        // match a change the ViewModel has already made to that list.
        adapter = NewMessageAdapter(viewModel.messageList)
        // initView must run before initData because the observers use recyclerView and
        // visionRefreshLayout, which initView assigns.
        initView()
        initData()
    }

    /**
     * Inside AIAssistantActivity this just finishes the activity. Otherwise it hides the keyboard,
     * plays bottom_in on mainContainer, and removes this fragment only when that animation ends,
     * so the main content slides in before the fragment goes away.
     */
    fun finish() {
        // Returns without doing anything when the fragment is no longer attached.
        val activity = activity ?: return
        Blog.d(TAG, "finish: ${activity.javaClass}")
        if (activity is AIAssistantActivity) {
            activity.finish()
        } else {
            KeyBoardUtil.hideKeyBoard(activity)
            val mainFragmentView = activity.findViewById<View>(R.id.mainContainer)
            val bottomIn =
                AnimationUtils.loadAnimation(activity, R.anim.bottom_in)
            bottomIn.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    Blog.d("VISION_TAG", "removeFragment: ${this@AIAssistantFragment}")
                    // commitNowAllowingStateLoss performs the removal at once, even if the
                    // activity has already saved its state.
                    activity.supportFragmentManager.beginTransaction()
                        .remove(this@AIAssistantFragment).commitNowAllowingStateLoss()
                    mainFragmentView.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            mainFragmentView.startAnimation(bottomIn)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun backToVision(event: BackToVisionEvent) {
        Blog.d(TAG, "backToVision: ")
        activity?.run {
            ActivityUtils.getInstance().popUtil(javaClass.name)
        }
    }

    /**
     * A fixed id lets a second DanceEvent find and reuse the ImageView from an earlier one instead
     * of adding another.
     */
    private val danceImageViewId = R.id.visionDanceImageView

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun dance(event: DanceEvent) {
        // Needs both the view and the command container, and an empty gifUrl is ignored.
        val container = view?.findViewById<FrameLayout>(R.id.visionCommandContainer) ?: return
        if (event.gifUrl.isEmpty()) return
        var imageView = view?.findViewById<ImageView>(danceImageViewId)
        if (imageView != null) {
            // For a reused view, the old drawable and any pending Glide request are cleared before
            // the new load starts.
            imageView.setImageDrawable(null)
            Glide.with(AppConfig.getApplication())
                .clear(imageView)
        } else {
            imageView = ImageView(requireContext())
            imageView.id = danceImageViewId
            imageView.scaleType = ImageView.ScaleType.FIT_XY
            // Square, half the screen width on each side, placed at the end edge; for example a
            // 1080 px screen gives 540 × 540.
            val lp = FrameLayout.LayoutParams(
                ScreenUtil.screenWidth / 2,
                ScreenUtil.screenWidth / 2,
                Gravity.END
            )
            container.addView(imageView, lp)
        }
        Glide.with(AppConfig.getApplication())
            .asGif()
            .load(event.gifUrl)
            .listener(object : RequestListener<GifDrawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Blog.d("dance_event", "onLoadFailed: ")
                    // A failed load removes the view. Returning false lets Glide continue with its
                    // default failure handling on the target.
                    container.removeView(imageView)
                    return false
                }

                override fun onResourceReady(
                    resource: GifDrawable,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    Blog.d("dance_event", "onResourceReady: ")
                    // One loop means the GIF plays once; the callback below then removes the view,
                    // so each dance shows once and disappears.
                    resource.setLoopCount(1)
                    resource.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            Blog.d("dance_event", "onAnimationEnd: ")
                            super.onAnimationEnd(drawable)
                            container.removeView(imageView)
                        }
                    })
                    return false
                }
            })
            .into(imageView)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEnterChatEvent(event: FinishVisionEvent) {
        Blog.d(TAG, "handleEnterChatEvent: ")
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleTodoEvent(event: EnterTodoEvent) {
        Blog.d(TAG, "handleTodoEvent: ")
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEnterCalendarEvent(event: EnterCalendarEvent) {
        Blog.d(TAG, "handleEnterCalendarEvent: ")
        finish()
    }

    /**
     * Without a threadMode this runs on the posting thread, and WebView calls must be made on the
     * UI thread, so this event has to be posted from the main thread.
     */
    @Subscribe
    fun handlePlayActionEvent(event: PlayActionEvent) {
        Blog.d("VISION_TAG", "handlePlayActionEvent: action=${event.action}")
        playAction(event.action)
    }

    private fun playAction(action: String) {
        // The action is passed as a quoted JS string literal so it cannot break out of the call
        val js = "javascript:playAction(${JSONObject.quote(action)})"
        Blog.d("VISION_TAG", "playAction: js=$js")
        webView.evaluateJavascript(js) {
            Blog.d("VISION_TAG", "playAction: result=$it")
        }
    }

    /**
     * Also runs on the posting thread; it clears the chat history stored in VisionManager and then
     * asks the ViewModel to reload its messages.
     */
    @Subscribe
    fun onClearChatHistoryEvent(event: ClearChatHistoryEvent) {
        VisionManager.instance.clearChatHistory()
        viewModel.initMessage()
    }

    override fun onResume() {
        Tracker.onResume(this)
        super.onResume()
        // Calls the page's lingxiFocus function on each resume; lingxiBlur below is its
        // counterpart on pause, and only the result is logged.
        webView.evaluateJavascript("lingxiFocus()") {
            Blog.d("VISION_TAG", "lingxiFocus: result=$it")
        }
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
        webView.evaluateJavascript("lingxiBlur()") {
            Blog.d("VISION_TAG", "lingxiBlur: result=$it")
        }
        // Hiding the keyboard also fires the keyboard listener, which moves the panel back to its
        // saved margin.
        KeyBoardUtil.hideKeyBoard(requireActivity())
    }

    private fun initData() {
        enterPath = arguments?.getInt(ENTER_PATH) ?: 0
        viewModel.initData(enterPath)
        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed even
        // though the fragment may live on.
        viewModel.initMessageLiveData.observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
            scrollToBottom()
        }

        viewModel.loadOldMessageLiveData.observe(viewLifecycleOwner) {
            if (it.status == MessageLoadStatus.SUCCESS) {
                // Older messages are added at the front. For 5 loaded messages, rows 0–4 are
                // inserted, and the old first row, now at index 5, is refreshed.
                adapter.notifyItemRangeInserted(0, it.size)
                adapter.notifyItemChanged(it.size)
            }
            // Called whatever the status, so the pull-to-refresh indicator always stops.
            visionRefreshLayout.finishRefresh()
        }

        viewModel.addMessageLiveData.observe(viewLifecycleOwner) {
            // The value is how many messages were appended to the end; with 12 messages and 2 new
            // ones, rows 10 and 11 are inserted.
            val start = viewModel.messageList.size - it
            adapter.notifyItemRangeInserted(start, it)
            if (viewModel.messageList.isNotEmpty()) {
                // Only the last message is checked, so when several arrive together only the final
                // one can start an animation or action.
                checkAIAction(viewModel.messageList.last())
            }
            scrollToBottom()
        }

        viewModel.updateMessageLiveData.observe(viewLifecycleOwner) {
            // The value is the index of the message that changed.
            adapter.notifyItemChanged(it)
        }
    }

    /**
     * Only messages with an AIResponseAttachment qualify. A non-empty attitude is played in the
     * page and a non-empty action URL is handed to the ViewModel, and both can happen for the same
     * message.
     */
    private fun checkAIAction(message: IMMessage) {
        val attachment = message.attachment
        if (attachment is AIResponseAttachment) {
            val actionData: DefaultAction = attachment.aiResponse.defaultAction
            if (actionData.attitude.isNotEmpty()) {
                playAction(actionData.attitude)
            }
            val url = VisionUtils.getActionUrl(actionData)
            if (url.isNotEmpty()) {
                viewModel.doAction(url, requireContext())
            }
        }
    }

    private fun initView() {
        // Assigned before initDragView because the keyboard callback reads visionCloseView.bottom.
        visionCloseView = findViewById(R.id.visionCloseView)
        visionCloseView.setOnClickListener {
            Tracker.onClick(it)
            finish()
        }
        findViewById<View>(R.id.visionHelpView).setOnClickListener {
            Tracker.onClick(it)
            // Opens the help document whose URL comes from VisionManager's personal settings.
            val docUrl = VisionManager.instance.personalSetting.docUrl
            WebBrowserHelper.openWebBrowser(activity, docUrl)
        }
        initDragView()
        initRecyclerView()
        initWebView()
    }

    private fun requestPermission() {
        viewModel.requestPermission(this)
    }

    private fun initWebView() {
        val webViewContainer = findViewById<WebView>(R.id.visionWebView)
        webView = webViewContainer
        // The page area is fixed at half the screen height, and the panel's drag limit in
        // initDragView is derived from it.
        webViewContainer.layoutParams.height = ScreenUtil.screenHeight / 2
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                Tracker.onProgressChanged(this, view, newProgress)
                super.onProgressChanged(view, newProgress)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Blog.d(
                    "vision_js",
                    consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId() + ",level = "
                            + consoleMessage.messageLevel()
                )
                // Returning false keeps the WebView's default console handling as well as this log
                // line.
                return false
            }
        }
        webView.webViewClient = object : WebViewClient() {

            // True while the current page load has had a main-frame error; onPageStarted resets it
            // and onPageFinished reads it.
            private var failedLoading = false

            override fun onRenderProcessGone(
                view: WebView,
                detail: RenderProcessGoneDetail
            ): Boolean {
                // Returning true tells the system the app handled the renderer loss, so the app
                // process is not killed; that WebView can no longer be used, so the screen is
                // closed and the crash is reported.
                Blog.e(TAG, "onRenderProcessGone The WebView rendering process crashed!")
                finish()
                CrashReport.postCatchedException(
                    WebViewCrashException("onRenderProcessGonedidCrash=" + detail.didCrash())
                )
                return true
            }

            // Runs on a WebView background thread. Any URL ending in glb is answered with the
            // downloaded model file, or with the bundled asset when there is none; other requests,
            // and any failure, fall through to the default loading.
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest
            ): WebResourceResponse? {
                Blog.d(
                    "VISION_TAG",
                    "shouldInterceptRequest: ${request.url}"
                )
                var stream: InputStream
                val path: String = request.url.toString()
                // Serve the 3D model from the downloaded file or the bundled asset
                if (path.endsWith("glb")) {
                    try {
                        val start = System.currentTimeMillis()
                        val file = VisionManager.instance.getModelFile()
                        if (file != null) {
                            Blog.d("VISION_TAG", "shouldInterceptRequest 使用新模型: $file")
                            stream = FileInputStream(file)
                        } else {
                            // Asset path is the vision folder plus VisionManager's
                            // defaultModelFile.
                            stream = AppConfig.getApplication().assets
                                .open("vision/" + VisionManager.instance.defaultModelFile)
                        }
                        // Measures only the time to open the stream; the bytes are read later by
                        // the WebView.
                        Log.d("VISION_TAG", "readBytes: " + (System.currentTimeMillis() - start))
                        // The encoding is null because the model is binary, and the WebView takes
                        // over the stream and reads from it.
                        return WebResourceResponse(
                            "application/octet-stream",
                            null,
                            stream
                        )
                    } catch (throwable: Throwable) {
                        Blog.e("VISION_TAG", "shouldInterceptRequest: ${throwable.message}")
                        throwable.printStackTrace()
                    }
                }
                return super.shouldInterceptRequest(
                    view,
                    request
                )
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Blog.d("VISION_TAG", "onPageStarted: $url")
                failedLoading = false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Blog.d("VISION_TAG", "onPageFinished: $url")
                // After a failed load the overlay stays up; only a later load with no main-frame
                // error removes it.
                if (!failedLoading) {
                    (errorPage?.parent as? ViewGroup)?.removeView(errorPage)
                    errorPage = null
                }
                failedLoading = false
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                Blog.e("VISION_TAG", "onReceivedError: $error")
                // Only main-frame failures show the overlay; failed sub-resources are just logged.
                if (request.isForMainFrame) {
                    showErrorPage()
                    failedLoading = true
                }
            }
        }
        WebView.setWebContentsDebuggingEnabled(true)
        webView.settings.javaScriptEnabled = true
        Blog.d(TAG, " " + webView.settings.userAgentString)
        Blog.d(TAG, "loadUrl: $visionUrl")
        // Makes the JSBridge object callable from page scripts as JSInterface; it is created with
        // the current time.
        webView.addJavascriptInterface(JSBridge(System.currentTimeMillis()), "JSInterface")
        // The clients and the bridge are installed first, so they are already in place when
        // visionUrl is passed to Tracker.loadUrl.
        Tracker.loadUrl(webView, visionUrl)
    }

    /**
     * Does nothing when the view is gone or a view with id error_page_layout is already present,
     * so repeated errors never stack overlays.
     */
    private fun showErrorPage() {
        val rootFrameLayout = view?.findViewById<FrameLayout>(R.id.message_vision_activity_layout)
            ?: return
        if (view?.findViewById<View>(R.id.error_page_layout) != null) {
            return
        }
        errorPage = View.inflate(requireContext(), R.layout.library_layout_network_error_retry, null)
        val page = errorPage
        // 70 dp of top padding; tapping anywhere on the overlay reloads the page, and a clean
        // reload then removes the overlay in onPageFinished.
        page!!.setPadding(0, dp2px(70f), 0, 0)
        page.setBackgroundColor(Color.WHITE)
        page.setOnClickListener { v: View? ->
            Tracker.onClick(v)
            webView.reload()
        }
        // Index 1 places the overlay above the root's first child and below any children after it.
        rootFrameLayout.addView(errorPage, 1)
    }

    fun scrollToBottom() {
        // Scrolls to the last index of the shared message list.
        recyclerView.scrollToPosition(viewModel.messageList.size - 1)
    }

    /**
     * Lets the message panel be dragged vertically and moves it when the keyboard opens or closes.
     * For a screen height of 2000 px, the panel starts at margin 666, cannot go above 400 while
     * the keyboard is closed, and cannot go below 0.8 × the WebView's measured height.
     */
    private fun initDragView() {
        val initialTopMargin = (ScreenUtil.screenHeight * 0.2).toInt()
        // Smallest allowed top margin; it becomes visionCloseView.bottom while the keyboard is
        // open and goes back to initialTopMargin when it closes.
        var maxTopMargin = initialTopMargin
        val interactLayout = findViewById<View>(R.id.visionInteractLayout)
        val layoutParams =
            interactLayout.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = ScreenUtil.screenHeight / 3
        keyboardObserver = KeyboardVisibilityEvent.registerEventListener(
            requireActivity()
        ) { isOpen ->
            if (isOpen) {
                preTopMargin = layoutParams.topMargin
                // With the keyboard open the panel moves up to just under the close button, and
                // that position also becomes the drag limit.
                layoutParams.topMargin = visionCloseView.bottom
                maxTopMargin = visionCloseView.bottom
                // The page plays attitude.lingxi.ting while the keyboard is open and
                // attitude.lingxi.ting_end when it closes.
                playAction("attitude.lingxi.ting")
            } else {
                val recoverTopMargin: Int =
                    if (preTopMargin == 0) maxTopMargin else preTopMargin
                layoutParams.topMargin = recoverTopMargin
                playAction("attitude.lingxi.ting_end")
                maxTopMargin = initialTopMargin
            }
            interactLayout.requestLayout()
            // Scrolls after the margin change so the newest message stays in view above the
            // keyboard.
            scrollToBottom()
        }
        val touchSlop = ViewConfiguration.get(
            requireActivity()
        ).scaledTouchSlop
        findViewById<View>(R.id.visionDragView).setOnTouchListener { v, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    mInitialMotionY = motionEvent.y
                }

                MotionEvent.ACTION_MOVE -> {
                    // Inside this branch the outer maxTopMargin acts as the lower bound, and a
                    // local value shadows its name as the upper bound.
                    val minTopMargin = maxTopMargin
                    val maxTopMargin = (webView.measuredHeight * 0.8).toInt()
                    val y = motionEvent.y
                    val dy = y - mInitialMotionY
                    // Moves below the touch slop are ignored. For example, with limits 400–800,
                    // margin 600 and dy 250, the margin is clamped to 800.
                    if (abs(dy) > touchSlop) {
                        val newTopMargin = layoutParams.topMargin + dy.toInt()
                        val topMargin = if (newTopMargin < minTopMargin) {
                            minTopMargin
                        } else if (newTopMargin > maxTopMargin) {
                            maxTopMargin
                        } else {
                            newTopMargin
                        }
                        layoutParams.topMargin = topMargin
                        interactLayout.requestLayout()
                    }
                }
            }
            // Returning true consumes every event, so this view keeps the gesture after
            // ACTION_DOWN and receives the MOVE events.
            true
        }
    }

    /**
     * Throws if the fragment has no view or the id is not found, so callers must run after
     * onCreateView and use ids from this layout.
     */
    fun <T : View?> findViewById(id: Int): T {
        return view?.findViewById<T>(id)!!
    }

    private fun initRecyclerView() {
        recyclerView = findViewById(R.id.visionMessageRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        val dividerItemDecoration =
            DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL)
        val divider: Drawable = AppCompatResources.getDrawable(
            requireActivity(), R.drawable.message_vision_divider
        )!!
        dividerItemDecoration.setDrawable(divider)
        recyclerView.addItemDecoration(dividerItemDecoration)

        visionRefreshLayout = findViewById(R.id.visionRefreshLayout)
        visionRefreshLayout.setDragRate(0.8f)
        visionRefreshLayout.setReboundDuration(700)
        visionRefreshLayout.setEnableOverScrollBounce(false)
        visionRefreshLayout.setEnableOverScrollDrag(true)
        // Pulling down asks for older messages; loadOldMessageLiveData then updates the list and
        // stops the refresh indicator.
        visionRefreshLayout.setOnRefreshListener {
            viewModel.loadOldMessage()
        }
    }

    /**
     * Created with the fragment and fires when location providers change, such as GPS being turned
     * on or off; it forwards to the ViewModel, which must already be set.
     */
    private val gpsStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Blog.d("LocationHelper", "onReceive: onGPSStatusChange")
            viewModel.onGPSStatusChange()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        Blog.d("VISION_TAG", "onDestroy: $this")
        // Undoes the three registrations made in onCreate and initDragView, so none of them
        // outlive the fragment.
        keyboardObserver?.unregister()
        EventBus.getDefault().unregister(this)
        activity?.unregisterReceiver(gpsStatusReceiver)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Tracker is told about the visibility change before the superclass handles it;
        // setUserVisibleHint below does the same.
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }
}
