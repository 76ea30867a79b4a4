/*
 * Exposes a React Native view named InstantMessagingView_teacher that hosts a MessageTabFragment
 * inside a container that JavaScript chooses by view id. The "create" command reaches
 * createFragment. On the UI thread, createFragment checks the activity and the container, starts a
 * frame loop for that container, and moves or creates the fragment tagged "teacher". The loop lays
 * out the container every frame through manuallyLayoutChildren, and layoutingViews keeps one loop
 * per view. setStyle and the layout pass both write propWidth and propHeight.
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
 * The manager's fields are shared by every view it creates.
 */
class InstantMessageManagerTeacher(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<FrameLayout>() {

    companion object {
        /**
         * Must stay distinct from InstantMessagingView and the other manager names so that React
         * Native can register them all.
         */
        private const val REACT_CLASS = "InstantMessagingView_teacher"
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
        // Index 0 carries the container's view id; when args is null, requireNotNull throws
        // IllegalArgumentException.
        val viewId = requireNotNull(args).getInt(0)

        Blog.d(REACT_CLASS, "Received command: $commandId with viewId: $viewId")

        // Only a digit string parses; a non-numeric commandId throws NumberFormatException before
        // the when is reached.
        val commandIdInt = commandId.toInt()
        // An unknown id does nothing.
        when (commandIdInt) {
            COMMAND_CREATE -> createFragment(root, viewId)
        }
    }

    /**
     * Overwritten on every frame by manuallyLayoutChildren with the container's real size, so the
     * last value set by setStyle lasts only until the next frame.
     */
    private var propWidth: Int = 0
    private var propHeight: Int = 0

    @ReactPropGroup(names = ["width", "height"], customType = "Style")
    fun setStyle(view: FrameLayout, index: Int, value: Int) {
        // Position 0 in names is width and position 1 is height; other indexes are ignored.
        if (index == 0) propWidth = value
        if (index == 1) propHeight = value
        Blog.d(REACT_CLASS, "Setting style: width=$propWidth, height=$propHeight")
    }

    fun createFragment(root: FrameLayout, reactNativeViewId: Int) {
        Blog.d(REACT_CLASS, "Creating fragment for viewId: $reactNativeViewId")

        // The block runs on the UI thread after the current message, and waits for root to attach
        // if needed.
        root.post {
            val activity = reactContext.currentActivity as? FragmentActivity
            if (activity == null) {
                return@post
            }

            if (activity.isFinishing || activity.isDestroyed) {
                return@post
            }

            // The id is searched across the whole activity window.
            val parentView = activity.findViewById<ViewGroup>(reactNativeViewId)
            if (parentView == null) {
                return@post
            }


            // Starting the loop first means the fragment's views are laid out from the first frame
            // after they are added; a container that already has a loop is skipped.
            setupLayout(parentView)

            // InstantMessageManager uses the same tag, so this can find the fragment that the
            // other manager placed and move it into this container.
            var fragment: Fragment? = activity.supportFragmentManager.findFragmentByTag("teacher")
            if (fragment != null) {
                // The synchronous removal finishes before the replace, so the same instance can be
                // added again.
                activity.supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitNow()
            } else {
                fragment = MessageTabFragment()
            }

            // replace drops anything else in the container. Committing while allowing state loss
            // avoids the exception after the state has been saved, but a restore can then lose the
            // change.
            activity.supportFragmentManager.beginTransaction()
                .replace(reactNativeViewId, fragment, "teacher")
                .commitAllowingStateLoss()

            Blog.d(REACT_CLASS, "Fragment created and committed")
        }
    }


    /**
     * Holds the views whose loop is active; a view is removed when its loop stops.
     */
    private val layoutingViews = mutableSetOf<View>()

    fun setupLayout(view: View) {
        // Self-reposting frame callback. The container is measured and laid out every frame until
        // a pass throws or the view leaves its window; attaching it again restarts it. One loop
        // runs per view.
        if (!layoutingViews.add(view)) return
        // The callback re-posts itself from doFrame; this Choreographer belongs to the UI thread,
        // because the call comes from root.post.
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                if (!view.isAttachedToWindow) {
                    layoutingViews.remove(view)
                    // If the view is already attached again, this restarts the loop at once;
                    // otherwise it waits for the next attach.
                    view.doOnAttach { setupLayout(it) }
                    return
                }
                try {
                    manuallyLayoutChildren(view)
                    // Fires the tree's global-layout listeners after the manual pass, as a normal
                    // layout would.
                    view.viewTreeObserver.dispatchOnGlobalLayout()
                    Choreographer.getInstance().postFrameCallback(this)
                } catch (e: Exception) {
                    // A failed pass ends the layout loop
                    layoutingViews.remove(view)
                }
            }
        })
    }

    /**
     * Measures and lays out the view at its current size
     */
    private fun manuallyLayoutChildren(view: View) {
        // Example: a 720×1280 container is measured with EXACTLY 720 and EXACTLY 1280. Before its
        // first layout it reports 0×0, and that size is used.
        propWidth = view.width
        propHeight = view.height
        view.measure(
            View.MeasureSpec.makeMeasureSpec(propWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(propHeight, View.MeasureSpec.EXACTLY)
        )

        // Moves the view to (0, 0) in its parent at the same size, so an offset of top=100 becomes
        // 0.
        view.layout(0, 0, propWidth, propHeight)
    }

}
