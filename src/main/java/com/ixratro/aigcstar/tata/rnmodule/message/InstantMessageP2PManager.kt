/*
 * Exposes a React Native view named InstantP2PMessagingView. Its "create" command fills a
 * container with a new P2PMessageFragment whose "account" argument is a session id from
 * JavaScript. receiveCommand reads the container id and the session id. On the UI thread,
 * createFragment checks the activity, the container and the fragment manager, starts the frame
 * loop in setupLayout, then commits the fragment under TAG_FRAGMENT, trying a normal commit first.
 * Unlike the other two message managers, it keeps one layout loop per manager, tracked in
 * layoutCallback, and a new setupLayout call stops the earlier loop.
 */
package com.ixratro.aigcstar.tata.rnmodule.message

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.ixtavan.tata.library.utils.Blog
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactPropGroup
import com.netease.nim.uikit.business.session.fragment.P2PMessageFragment

/**
 * The tag under which the fragment is added and later found, so a new create removes the earlier
 * fragment.
 */
private const val TAG_FRAGMENT = "P2PMessageFragment"

class InstantMessageP2PManager(private val reactContext: ReactApplicationContext) :
    ViewGroupManager<FrameLayout>() {

    companion object {
        /**
         * Must differ from every other registered manager name for React Native to register this
         * one.
         */
        private const val REACT_CLASS = "InstantP2PMessagingView"
        private const val COMMAND_CREATE = 1
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    @SuppressLint("ResourceType")
    override fun createViewInstance(reactContext: ThemedReactContext): FrameLayout {
        Blog.d(REACT_CLASS, "Creating View Instance")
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
        // When args is null, requireNotNull throws IllegalArgumentException. After that, index 0
        // is the container's view id and index 1 is the session id that becomes the fragment's
        // "account".
        val viewId = requireNotNull(args).getInt(0)
        val sessionId = args.getString(1)

        Blog.d(REACT_CLASS, "Received command: $commandId with viewId: $viewId")

        // A commandId that is not digits throws NumberFormatException here.
        val commandIdInt = commandId.toInt()
        when (commandIdInt) {
            // Other ids are ignored.
            COMMAND_CREATE -> createFragment(root, viewId,sessionId)
        }
    }

    /**
     * Written by setStyle and, every frame, by manuallyLayoutChildren with the container's current
     * size; the layout uses that size.
     */
    private var propWidth: Int = 0
    private var propHeight: Int = 0

    @ReactPropGroup(names = ["width", "height"], customType = "Style")
    fun setStyle(view: FrameLayout, index: Int, value: Int) {
        // 0 is width and 1 is height, following the names array; other indexes leave both
        // unchanged.
        if (index == 0) propWidth = value
        if (index == 1) propHeight = value
        Blog.d(REACT_CLASS, "Setting style: width=$propWidth, height=$propHeight")
    }

    private fun createFragment(
        root: FrameLayout,
        reactNativeViewId: Int,
        sessionId: String
    ) {
        Blog.d(REACT_CLASS, "Creating fragment for viewId: $reactNativeViewId with sessionId: $sessionId")

        // Runs later on the UI thread, after root is attached, so the activity and the container
        // are looked up at that point.
        root.post {
            val activity = reactContext.currentActivity as? FragmentActivity
            if (activity == null) {
                Blog.w(REACT_CLASS, "Activity is null, finishing or destroyed - cannot create fragment")
                return@post
            }
            
            if (activity.isFinishing || activity.isDestroyed) {
                Blog.w(REACT_CLASS, "Activity is null, finishing or destroyed - cannot create fragment")
                return@post
            }

            // The id is resolved across the whole activity window; the hex form in the log helps
            // match it against generated ids.
            val parentView = activity.findViewById<ViewGroup>(reactNativeViewId)
            if (parentView == null) {
                Blog.e(REACT_CLASS, "No view found for id: $reactNativeViewId (0x${Integer.toHexString(reactNativeViewId)})")
                return@post
            }

            // Replaces any loop started by an earlier create, even for a different container.
            setupLayout(parentView)

            try {
                // Returning here leaves the container empty, and the layout loop started above
                // keeps running.
                if (activity.supportFragmentManager.isDestroyed) {
                    Blog.w(REACT_CLASS, "FragmentManager is destroyed, cannot perform transaction")
                    return@post
                }

                // A new instance on every create, so its "account" argument always holds this
                // command's session id.
                val chatFragment = P2PMessageFragment().apply {
                    arguments = Bundle().apply { putString("account", sessionId) }
                }

                val transaction = activity.supportFragmentManager.beginTransaction()
                val existingFragment = activity.supportFragmentManager.findFragmentByTag(TAG_FRAGMENT)
                // Removing it in the same transaction also clears a fragment sitting in a
                // different container, which the replace on this container would not touch.
                if (existingFragment != null) {
                    Blog.d(REACT_CLASS, "Removing existing fragment with tag: $TAG_FRAGMENT")
                    transaction.remove(existingFragment)
                }
                
                transaction.replace(reactNativeViewId, chatFragment, TAG_FRAGMENT)
                
                // Returning here leaves the built transaction uncommitted.
                if (activity.isFinishing || activity.isDestroyed) {
                    Blog.w(REACT_CLASS, "Activity is finishing/destroyed, skipping fragment transaction")
                    return@post
                }
                
                // Plain commit is tried first unless state is saved, and IllegalStateException leads
                // to commitAllowingStateLoss. Any other failure reaches the outer catch and is only
                // logged.
                try {
                    check(!activity.supportFragmentManager.isStateSaved) { "State already saved" }
                    transaction.commit()
                    Blog.d(REACT_CLASS, "Fragment transaction committed normally")
                } catch (e: IllegalStateException) {
                    Blog.w(REACT_CLASS, "Normal commit failed, using commitAllowingStateLoss: ${e.message}")
                    transaction.commitAllowingStateLoss()
                }

                Blog.d(REACT_CLASS, "Fragment created and committed successfully for viewId: $reactNativeViewId")
            } catch (e: Exception) {
                Blog.e(REACT_CLASS, "Error creating fragment: ${e.message}")
            }
        }
    }


    /**
     * Holds only the newest loop's callback. setupLayout replaces it, and doFrame and the attach
     * listener compare against it to stop older loops.
     */
    private var layoutCallback: Choreographer.FrameCallback? = null

    private fun setupLayout(view: View) {
        // Re-posts itself every frame, measuring and laying out the container on each one. An
        // exception, detaching the view or a newer loop stops it; reattaching restarts it.
        layoutCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
        // Example: create for container A, then for B. A's pending frame is removed and
        // layoutCallback becomes B's callback; if A's callback still runs, it returns at the
        // identity check.
        val callback = object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                try {
                    // Returning without re-posting is what ends an older loop or one whose view
                    // has left the window.
                    if (layoutCallback !== this || !view.isAttachedToWindow) return
                    manuallyLayoutChildren(view)
                    view.viewTreeObserver.dispatchOnGlobalLayout()
                    Choreographer.getInstance().postFrameCallback(this)
                } catch (e: Exception) {
                    // A failed pass ends the layout loop
                }
            }
        }
        layoutCallback = callback
        // Listeners from earlier calls stay on their views; their attach handler posts only while
        // their own callback is still layoutCallback.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                if (layoutCallback === callback) Choreographer.getInstance().postFrameCallback(callback)
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Removing the pending frame means no doFrame runs while detached; the attach
                // handler starts the loop again.
                Choreographer.getInstance().removeFrameCallback(callback)
            }
        })
        // Starts the loop now. If the view is detached at that frame, doFrame returns and the
        // attach listener restarts the loop later.
        Choreographer.getInstance().postFrameCallback(callback)
    }

    /**
     * Measures and lays out the view at its current size
     */
    private fun manuallyLayoutChildren(view: View) {
        // Example: a container 1080 wide and 1500 tall is measured with EXACTLY 1080 and EXACTLY
        // 1500. Before its first layout it reports 0×0, and that size is used.
        propWidth = view.width
        propHeight = view.height
        view.measure(
            View.MeasureSpec.makeMeasureSpec(propWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(propHeight, View.MeasureSpec.EXACTLY)
        )

        // Places the view at (0, 0) in its parent, so a left offset of 24 becomes 0 and the width
        // stays the same.
        view.layout(0, 0, propWidth, propHeight)
    }

}
