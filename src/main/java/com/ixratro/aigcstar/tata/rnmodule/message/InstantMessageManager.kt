/*
 * Exposes a React Native view named InstantMessagingView whose "create" command puts a
 * MessageTabFragment into the container whose view id is sent from JavaScript. receiveCommand
 * reads that id and hands it to createFragment. createFragment runs on the UI thread, checks the
 * activity and the container, starts a per-view frame loop through setupLayout, then reuses or
 * creates the fragment tagged "teacher" and commits it into the container. The frame loop measures
 * and lays out the container on every frame through manuallyLayoutChildren. propWidth and
 * propHeight are shared by setStyle and that pass.
 */
package com.ixratro.aigcstar.tata.rnmodule.message

import android.annotation.SuppressLint
import android.util.Log
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.doOnAttach
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.MessageTabFragment
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactPropGroup

/**
 * The fields below belong to the manager, not to a view, so every view this manager creates shares
 * them.
 */
class InstantMessageManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<FrameLayout>() {

    companion object {
        /**
         * JavaScript addresses the manager by this name, so it must differ from every other
         * registered manager's name, InstantMessagingView_teacher included.
         */
        private const val REACT_CLASS = "InstantMessagingView"
        private const val COMMAND_CREATE = 1
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    @SuppressLint("ResourceType")
    override fun createViewInstance(reactContext: ThemedReactContext): FrameLayout {
        Log.d(REACT_CLASS, "Creating View Instance")
        val frameLayout = FrameLayout(reactContext).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return frameLayout
    }

    override fun getCommandsMap(): Map<String, Int> {
        return mapOf(
            "create" to COMMAND_CREATE
        )
    }


    override fun receiveCommand(
        root: FrameLayout,
        commandId: String,
        args: ReadableArray?
    ) {
        super.receiveCommand(root, commandId, args)
        // args must be non-null and hold the container's view id at index 0; null args throws
        // IllegalArgumentException.
        val viewId = requireNotNull(args).getInt(0)

        Blog.d(REACT_CLASS, "Received command: $commandId with viewId: $viewId")

        // toInt matches only a command id that arrives as digits, such as "1"; a name like
        // "create" throws NumberFormatException.
        val commandIdInt = commandId.toInt()
        // Any other id falls through with no effect.
        when (commandIdInt) {
            COMMAND_CREATE -> createFragment(root, viewId)
        }
    }

    /**
     * setStyle and manuallyLayoutChildren both write these fields, and the layout pass overwrites
     * them with the container's current size on every frame.
     */
    private var propWidth: Int = 0
    private var propHeight: Int = 0

    @ReactPropGroup(names = ["width", "height"], customType = "Style")
    fun setStyle(view: FrameLayout, index: Int, value: Int) {
        // The index follows the names array, so 0 is width and 1 is height; any other index
        // changes nothing.
        if (index == 0) propWidth = value
        if (index == 1) propHeight = value
        Blog.d(REACT_CLASS, "Setting style: width=$propWidth, height=$propHeight")
    }

    fun createFragment(root: FrameLayout, reactNativeViewId: Int) {
        Blog.d(REACT_CLASS, "Creating fragment for viewId: $reactNativeViewId")

        // post runs the block later on the UI thread, after the current message, and holds it
        // until root is attached if it isn't yet.
        root.post {
            val activity = reactContext.currentActivity as? FragmentActivity
            if (activity == null) {
                return@post
            }
            
            if (activity.isFinishing || activity.isDestroyed) {
                return@post
            }

            // The id is looked up across the whole activity, not only under root.
            val parentView = activity.findViewById<ViewGroup>(reactNativeViewId)
            if (parentView == null) {
                return@post
            }


            // The loop starts before the fragment is added, so it is already running when the
            // fragment's views arrive; a repeat call for the same container returns early.
            setupLayout(parentView)

            // InstantMessageManagerTeacher uses the same "teacher" tag, so a create from either
            // manager picks up the fragment the other placed and moves it here.
            var fragment: Fragment? = activity.supportFragmentManager.findFragmentByTag("teacher")
            if (fragment != null) {
                // commitNow removes the fragment synchronously, so the instance is no longer added
                // when the replace below adds it again.
                activity.supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitNow()
            } else {
                fragment = MessageTabFragment()
            }

            // replace clears anything else in the container. commitAllowingStateLoss does not
            // throw after the activity has saved its state, but then the change can be lost when
            // that state is restored.
            activity.supportFragmentManager.beginTransaction()
                .replace(reactNativeViewId, fragment, "teacher")
                .commitAllowingStateLoss()

            Blog.d(REACT_CLASS, "Fragment created and committed")
        }
    }


    /**
     * Holds the views whose frame loop is running; each view stays here, strongly held, until its
     * loop ends.
     */
    private val layoutLoopViews = HashSet<View>()

    fun setupLayout(view: View) {
        // Re-posts itself every frame, so the container is measured and laid out on each frame.
        // An exception or the view leaving its window ends the loop; attaching it again restarts
        // it. One loop runs per view.
        if (!layoutLoopViews.add(view)) return
        // Choreographer.getInstance belongs to the calling thread, and this is reached from
        // root.post, so frames run on the UI thread that also touches layoutLoopViews.
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                if (!view.isAttachedToWindow) {
                    layoutLoopViews.remove(view)
                    // doOnAttach runs at once if the view is attached again by now, otherwise on
                    // its next attach.
                    view.doOnAttach { setupLayout(it) }
                    return
                }
                try {
                    manuallyLayoutChildren(view)
                    // Lets the OnGlobalLayoutListeners on this tree react to the manual pass as
                    // they would to a normal layout.
                    view.viewTreeObserver.dispatchOnGlobalLayout()
                    Choreographer.getInstance().postFrameCallback(this)
                } catch (e: Exception) {
                    // A failed pass ends the layout loop
                    layoutLoopViews.remove(view)
                }
            }
        })
    }

    /**
     * Measures and lays out the view at its current size
     */
    private fun manuallyLayoutChildren(view: View) {
        // For a container 1080 wide and 1600 tall, both specs are EXACTLY with those sizes; a view
        // not yet laid out reports 0 and gets a 0×0 pass.
        propWidth = view.width
        propHeight = view.height
        view.measure(
            View.MeasureSpec.makeMeasureSpec(propWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(propHeight, View.MeasureSpec.EXACTLY)
        )

        // Left and top become 0 inside the parent, so a view at left=40 and 1000 wide ends with
        // left=0 and right=1000.
        view.layout(0, 0, propWidth, propHeight)
    }

}
