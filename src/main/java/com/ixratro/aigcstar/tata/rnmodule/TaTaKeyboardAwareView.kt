/*
 * Hosts a React Native view that watches global layout to estimate the on-screen keyboard height,
 * resizes itself to that height and reports heights in dp to JS through LayoutChangeEvent. The
 * listener is built once in init, added on attach and removed on detach. It caches the content
 * root view and the last keypad height so that it acts only on changes. onSizeChanged reports
 * every size change separately, so one keyboard change can produce two events.
 */
package com.ixratro.aigcstar.tata.rnmodule

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule

class TaTaKeyboardAwareView(context: ThemedReactContext) : FrameLayout(context) {

    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    init {
        val activity = context.currentActivity
        // This may be null when no activity is current yet; the listener retries the lookup on
        // each layout pass.
        var rootView: View? = activity?.window?.decorView?.findViewById(android.R.id.content)

        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // Starts at 0, so nothing is sent until a nonzero keypad height is first measured.
            private var previousHeight = 0
            override fun onGlobalLayout() {
                val r = Rect()
                if (rootView == null) {
                    val activity = context.currentActivity
                    rootView = activity?.window?.decorView?.findViewById(android.R.id.content)
                }
                if (rootView == null) return

                rootView!!.getWindowVisibleDisplayFrame(r)
                val screenHeight = rootView!!.rootView.height
                // Screen height minus the visible frame bottom: a 2400 px root with a visible
                // bottom of 1500 gives 900 px. With no keyboard this can still be nonzero, for
                // example because of a navigation bar.
                val keypadHeight = screenHeight - r.bottom

                // Skipping equal heights prevents an endless loop, because requestLayout on this
                // view triggers another global layout pass.
                if (previousHeight != keypadHeight) {
                    previousHeight = keypadHeight
                    // 调整自身高度为键盘高度
                    val newHeight = keypadHeight
                    // 更新原生层高度
                    layoutParams.height = newHeight
                    requestLayout()
                    // 通知 RN 层键盘高度变化
                    notifyHeightChangeToRN(keypadHeight)
                }
            }

            private fun notifyHeightChangeToRN(height: Int) {
                val reactContext = context as ReactContext
                // Pixels are converted to dp and truncated to an int before being sent as a
                // double.
                val heightInDp = PixelUtil.toDIPFromPixel(height.toFloat()).toInt()

                val params = Arguments.createMap().apply {
                    putDouble("height", heightInDp.toDouble())
                }

                // If the UIManagerModule is unavailable, the event is silently dropped.
                reactContext.getNativeModule(UIManagerModule::class.java)?.eventDispatcher?.dispatchEvent(
                    LayoutChangeEvent(id, params)
                )
            }

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDetachedFromWindow() {
        // The listener is removed before super so that it does not outlive the window attachment.
        viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDetachedFromWindow()
    }

    /**
     * Reports the actual laid-out height, which also fires after the listener changes
     * layoutParams.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val reactContext = context as ReactContext
        val height = PixelUtil.toDIPFromPixel(h.toFloat()).toInt()

        val params = Arguments.createMap().apply {
            putDouble("height", height.toDouble())
        }

        reactContext.getNativeModule(UIManagerModule::class.java)
            ?.eventDispatcher
            ?.dispatchEvent(LayoutChangeEvent(id, params))
    }
}
