/*
 * Lets a downward pull on a message list, made while the list is at its top, drag the list panel
 * down to reveal an assistant page behind it. The interception flag set in onInterceptTouchEvent
 * routes later events to onTouchEvent. There, the panel follows the finger with increasing
 * resistance, and once the pull passes a threshold the assistant fragment is added and the phone
 * vibrates once. On release, a pull past the threshold animates the panel off the bottom and shows
 * the assistant page; a shorter pull removes the fragment and animates the panel back. Every move
 * goes through setTargetOffsetTopAndBottom, which keeps the recorded offset, the header view and
 * the assistant container's scale in step.
 */
package com.ixtavan.tata.message.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.Transformation
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.VibratorUtil
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.AIAssistantFragment
import com.ixtavan.tata.message.vision.util.VisionManager
import com.netease.nim.uikit.common.ui.ptr2.SuperSwipeRefreshLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * The context must be a FragmentActivity, because views and fragments are looked up through casts
 * of it to Activity and FragmentActivity.
 */
class DragFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ViewGroup(context, attrs, defStyleAttr) {

    private lateinit var mTarget: View

    /**
     * Pull distance, in pixels, that triggers the assistant page: a quarter of the screen height,
     * read once at construction. For example, a 2000 px screen gives 500.
     */
    private val mDragSlop = ScreenUtil.screenHeight * THRESHOLD

    private lateinit var mMainContainer :View

    private lateinit var mMaskView : DragHeaderView

    private lateinit var mBottomBar: View


    /**
     * Looked up in the Activity's view hierarchy, not in this layout's children.
     */
    @IdRes
    private var mWebViewContainerId = R.id.visionContainer

    private var mListener: SuperSwipeRefreshLayout.OnPullRefreshListener? = null
    private var mStatus: Int = 0
    /**
     * System touch slop; a downward move must exceed it before the drag is intercepted.
     */
    private val mTouchSlop: Int

    /**
     * 初始Y位置
     */
    private var mInitialMotionY: Float = 0f

    private lateinit var mScrollable: RecyclerView
    private lateinit var mVisionView : View

    private lateinit var mVisionActivityLayout:View


    /**
     * Resting top offset of the panel, which every return animation and reset aims at.
     */
    private var mOriginalOffsetTop: Int = 0

    private val mDecelerateInterpolator: DecelerateInterpolator

    /**
     * Mirrors mTarget.top after each move, so animations and layout start from the panel's real
     * position.
     */
    private var mCurrentTargetOffsetTop: Int = 0

    /**
     * True while the panel is heading to, or resting at, the opened position; setRefreshing acts
     * only when the requested value differs.
     */
    private var mRefreshing: Boolean = false

    /**
     * Whether the listener's onRefresh is called when the opening animation ends.
     */
    private var mNotify: Boolean = false

    private var mIsBeingDragged: Boolean = false
    /**
     * Limits the vibration to once per gesture; cleared on ACTION_UP or ACTION_CANCEL.
     */
    private var mHasHapticFeedback = false

    init {
        val configuration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        this.mDecelerateInterpolator = DecelerateInterpolator(DECELERATE_INTERPOLATION_FACTOR)

    }

    /**
     * Offset at which the running animation started; both animations interpolate from it.
     */
    private var mFrom: Int = 0

    /**
     * Only the panel and the assistant view are measured here, each forced to exactly the padded
     * size of this layout.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val childWidth = measuredWidth - paddingRight - paddingLeft
        val childHeight = measuredHeight - paddingTop - paddingBottom

        mTarget.measure(
            MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
        )

        mVisionView.measure(
            MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
        )

        val targetHeight = mTarget.measuredHeight

        Log.d(TAG, "onMeasure  $targetHeight ${mVisionView.measuredHeight}")
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = measuredWidth
        val height = measuredHeight

        // Adding the current offset keeps a drag or an animated position when layout runs again.
        val childTop = paddingTop + mCurrentTargetOffsetTop
        val childLeft = paddingLeft
        val childWidth = width - paddingLeft - paddingRight
        val childHeight = height - paddingTop - paddingBottom

        mTarget.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight)

        Log.d(
            TAG,
            "childTop= $childTop childHeight=$childHeight mCurrentHeaderOffsetTop=$mCurrentTargetOffsetTop"
        )

        // The assistant view is pinned at y=0 and ignores the top padding and the panel's offset.
        mVisionView.layout(
            childLeft,
            0, childLeft + childWidth, mVisionView.measuredHeight
        )

    }

    private fun hapticFeedback() {
        if (!mHasHapticFeedback) {
            VibratorUtil.shortVibrator(AppConfig.getApplication());
            mHasHapticFeedback = true
        }
    }


    /**
     * Interception is skipped entirely while the feature is disabled or the list can still scroll
     * up, so ordinary scrolling reaches the list.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        Log.d(TAG, "onInterceptTouchEvent: ${ev.action} ${canChildScrollUp()}")
        if (!VisionManager.getInstance().isEnable() || canChildScrollUp()) {
            return false
        }

        when (ev.action) {
            // Records where the finger went down; all later distances are measured from this Y.
            MotionEvent.ACTION_DOWN -> {
                mIsBeingDragged = false
                mInitialMotionY = ev.y
            }

            MotionEvent.ACTION_MOVE -> startDragging(ev.y)

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                mIsBeingDragged = false
            }
            else -> {
            }
        }

        Log.d(TAG, "onInterceptTouchEvent: mIsBeingDragged = $mIsBeingDragged ")
        // Once true, later events of the gesture go to onTouchEvent instead of the children.
        return mIsBeingDragged
    }


    private fun startDragging(y: Float) {

        Log.d(
            TAG,
            "startDragging: y = $y,mInitialMotionY= $mInitialMotionY,mIsBeingDragged =$mIsBeingDragged "
        )
        val yDiff = y - mInitialMotionY
        // Only a downward move larger than the touch slop starts a drag, so upward moves never
        // start one.
        if (yDiff > mTouchSlop && !mIsBeingDragged) {
            mIsBeingDragged = true
        }
    }

    /**
     * All lateinit views are bound here; measuring or touching before this runs would throw. The
     * assistant container starts scaled down to initialScale.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        mScrollable = findViewById(R.id.recyclerView)
        mTarget = findViewById(R.id.message_tab_fragment_container)

        mVisionView = findViewById(R.id.message_vision_layout)

        mVisionActivityLayout = (context as Activity).findViewById(mWebViewContainerId)
        mVisionActivityLayout.scaleX = initialScale
        mVisionActivityLayout.scaleY = initialScale

        mMaskView = findViewById(R.id.message_vision_header)

        mBottomBar = (context as Activity).findViewById(R.id.bottomBar)

        mMainContainer =(context as Activity).findViewById(R.id.mainContainer)
    }

    /**
     * Events arrive here only after interception has started a drag; otherwise returning false
     * lets them go elsewhere.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        Log.d(TAG, "onTouchEvent() called with: ev = [$ev]")
        if (!mIsBeingDragged) {
            return false
        }
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                var overScrollTop = (ev.y - mInitialMotionY) * DRAG_RATE
                // The fragment is added and the vibration fires as soon as the threshold is
                // crossed, before release; a tag lookup keeps repeated moves from adding the
                // fragment twice.
                if (overScrollTop > mDragSlop) {
                    initVisionFragment()
                    hapticFeedback()
                }
                if (mIsBeingDragged) {
                    // 滚动过量
                    val originalDragPercent = overScrollTop / mDragSlop

                    // A finger back above its starting point gives a negative percent, and the
                    // event is left unhandled.
                    if (originalDragPercent < 0) {
                        return false
                    }

                    val dragPercent = min(1.0f, abs(originalDragPercent))
                    val extraOS = abs(overScrollTop) - mDragSlop

                    val slingshotDist = mDragSlop
                    // Resistance beyond the threshold: the overshoot is capped at twice the
                    // threshold and then turned into a 0 to 2 ratio.
                    val tensionSlingshotPercent = max(0f, min(extraOS, slingshotDist * 2) / slingshotDist)

                    // Example with a 500 px threshold and an 800 px scaled pull: overshoot 300
                    // gives a ratio of 0.6 and (0.15 - 0.0225) * 2 = 0.255. The extra move is then
                    // 500 * 0.255 * 2 = 255, so the target is 755. Below the threshold the extra
                    // move is 0 and the panel follows the scaled pull exactly. At most, the panel
                    // travels twice the threshold.
                    val tensionPercent = ((tensionSlingshotPercent / 4).toDouble() -
                            (tensionSlingshotPercent / 4).toDouble().pow(2.0)).toFloat() * 2f

                    val extraMove = slingshotDist * tensionPercent * 2

                    val targetY = mOriginalOffsetTop + (slingshotDist * dragPercent + extraMove).toInt()
                    // The offset is applied as a delta from the current position, because
                    // offsetTopAndBottom moves relative to it.
                    setTargetOffsetTopAndBottom(targetY - mCurrentTargetOffsetTop)

                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                var overScrollTop = (ev.y - mInitialMotionY) * DRAG_RATE
                mIsBeingDragged = false
                // Uses the same threshold test as ACTION_MOVE, so a release past it opens the
                // page.
                if (overScrollTop > mDragSlop) {
                    setRefreshing(true, true)

                } else {
                    removeFragment()
                    animateOffsetToStartPosition()
                }
                mHasHapticFeedback = false
            }

            MotionEvent.ACTION_DOWN -> mIsBeingDragged = false
            else -> {
            }
        }
        return true
    }


    /**
     * If no fragment has the tag, it returns at once, without showing the main container or
     * resetting the panel.
     */
    private fun removeFragment() {
        Blog.d(TAG, "removeFragment: ")
        val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(
            VisionManager.getInstance().fragmentTag
        ) ?: return
        (context as FragmentActivity).supportFragmentManager.beginTransaction()
            .remove(fragment).commitNowAllowingStateLoss()
        mMainContainer.visibility = View.VISIBLE

        reset()
    }

    /**
     * clearAnimation stops a running animation first, so its applyTransformation cannot move the
     * panel after the jump back to the original offset.
     */
    private fun reset() {
        Blog.d(TAG, "reset: ")
        mRefreshing = false
        clearAnimation()
        setTargetOffsetTopAndBottom(mOriginalOffsetTop - mTarget.top)
    }

    /**
     * Passing true animates to the opened position; passing false animates back. Calls that repeat
     * the current state do nothing.
     */
    fun setRefreshing(refreshing: Boolean, notify: Boolean) {
        Blog.d(TAG, "setRefreshing: $refreshing $mRefreshing")
            if (mRefreshing != refreshing) {
                mNotify = notify
                mRefreshing = refreshing
                if (mRefreshing) {
                    animateOffsetToCorrectPosition()
                } else {
                    animateOffsetToStartPosition()
                }
            }
        }

    private fun showVisionPage() {
        Blog.d(TAG, "showVisionPage")
        mMainContainer.visibility = View.GONE
        reset()
        // These assignments must follow reset, because reset rescales the container from the
        // panel's offset.
        mVisionActivityLayout.scaleX = 1f
        mVisionActivityLayout.scaleY = 1f
    }

    private val mOffsetToCorrectAnimListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {

        }

        override fun onAnimationEnd(animation: Animation) {
            Blog.d(TAG, "onAnimationEnd: mOffsetToCorrectAnimListener")
            // If the fragment was removed during the animation, it restores the main container and
            // resets instead of opening the page.
            if (findVisionFragment() == null) {
                mMainContainer.visibility = View.VISIBLE
                reset()
                Blog.d(TAG, "onAnimationEnd: findVisionFragment return")
                return
            }
            if (mNotify) {
                mListener?.onRefresh()
            }
            this@DragFrameLayout.mStatus = STATUS_LOADING
            showVisionPage()
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }


    /**
     * Adds the fragment before animating, so it is present when the animation ends.
     */
    private fun animateOffsetToCorrectPosition() {
        initVisionFragment()

        this.mFrom = mCurrentTargetOffsetTop
        mAnimateToCorrectPosition.reset()
        mAnimateToCorrectPosition.setAnimationListener(mOffsetToCorrectAnimListener)
        mAnimateToCorrectPosition.setDuration(ANIMATE_TO_TRIGGER_DURATION)
        mAnimateToCorrectPosition.setInterpolator(mDecelerateInterpolator)
        clearAnimation()
        startAnimation(mAnimateToCorrectPosition)

    }

    private fun findVisionFragment(): Fragment? {
        val fragment = (context as FragmentActivity).supportFragmentManager.findFragmentByTag(
            VisionManager.getInstance().fragmentTag
        )
        Blog.d(TAG, "findVisionFragment: $fragment")
        return fragment
    }

    /**
     * commitNowAllowingStateLoss runs the transaction at once, so the next findVisionFragment call
     * already sees the fragment.
     */
    private fun initVisionFragment() {
        if (findVisionFragment() != null) {
            Blog.d(TAG, "initVisionFragment: find fragment")
            return
        }
        val fragmentTag = VisionManager.getInstance().fragmentTag
        val visionFragment = AIAssistantFragment.newInstance(0)

        (context as FragmentActivity).supportFragmentManager.beginTransaction()
            .add(R.id.visionContainer, visionFragment, fragmentTag).commitNowAllowingStateLoss()
        Blog.d(TAG, "initVisionFragment: add fragment $visionFragment")
    }

    private val mAnimateToCorrectPosition: Animation = (object : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // Moves from mFrom toward the panel's measured height minus the absolute original
            // offset, pushing the panel down to the bottom edge.
            var targetTop = mFrom + ((mTarget.measuredHeight - abs(mOriginalOffsetTop) - mFrom)
                    * interpolatedTime).toInt()
            val offset = targetTop - mTarget.top
            Log.d(TAG, "mAnimateToCorrectPosition targetTop = [$targetTop], mFrom= [$mFrom] mTarget.top= ${mTarget.top}interpolatedTime = [$interpolatedTime]")
            setTargetOffsetTopAndBottom(offset)

        }
    })


    /**
     * Shows the bottom bar again once the panel has slid back.
     */
    private val mOffsetToStartAnimListener = object : Animation.AnimationListener{
        override fun onAnimationStart(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
            mBottomBar.visibility = View.VISIBLE
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

    }

    /**
     * The status and the flag change when the animation starts, not when it ends.
     */
    private fun animateOffsetToStartPosition() {
        Blog.d(TAG, "animateOffsetToStartPosition: ")
        this.mFrom = mCurrentTargetOffsetTop
        mAnimateToStartPosition.reset()
        mAnimateToStartPosition.setDuration(ANIMATE_TO_START_DURATION)
        mAnimateToStartPosition.setInterpolator(mDecelerateInterpolator)
        mAnimateToStartPosition.setAnimationListener(mOffsetToStartAnimListener)
        clearAnimation()
        startAnimation(mAnimateToStartPosition)
        mStatus = STATUS_COMPLETE
        mRefreshing = false
    }


    private val mAnimateToStartPosition = (object : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            moveToStart(interpolatedTime)

        }
    })


    private fun moveToStart(interpolatedTime: Float) {
        // Linear step from mFrom toward the original offset. For example, mFrom 755 at time 0.5
        // gives 755 + (-377) = 378.
        val targetTop = mFrom + ((mOriginalOffsetTop - mFrom) * interpolatedTime).toInt()
        val offset = targetTop - mTarget.top

        Log.d(
            TAG,
            "moveToStart() called with: mFrom = $mFrom, targetTop = $targetTop,mTarget.top = ${mTarget.top},mOriginalOffsetTop-$mOriginalOffsetTop interpolatedTime = [$interpolatedTime]"
        )

        setTargetOffsetTopAndBottom(offset)

    }


    /**
     * Returns true while the list is not at its top.
     */
    private fun canChildScrollUp(): Boolean {
        return mScrollable.canScrollVertically(-1)
    }


    /**
     * Takes a delta, not an absolute top. It then reads back the real top, moves the header view
     * to match and updates the container scale.
     */
    private fun setTargetOffsetTopAndBottom(offset: Int) {
        mTarget.offsetTopAndBottom(offset)
        mCurrentTargetOffsetTop = mTarget.top
        mMaskView.setPosition(mCurrentTargetOffsetTop)
        Log.d(
            TAG,
            "setTargetOffsetTopAndBottom offset= $offset  mCurrentTargetOffsetTop=$mCurrentTargetOffsetTop"
        )
        setVisionScale()
        invalidate()
    }

    private fun setVisionScale(){
        // The scale grows from initialScale to 1 in proportion to offset over height. For example,
        // 755 / 2000 * 0.15 + 0.85 ≈ 0.907.
        val scale = initialScale + mCurrentTargetOffsetTop.toFloat()/height * (1-initialScale)
        mVisionActivityLayout.scaleX = scale
        mVisionActivityLayout.scaleY = scale

    }

    companion object {
        private const val STATUS_PREPARE = 1
        private const val STATUS_LOADING = 2
        private const val STATUS_COMPLETE = 3
        private const val TAG = "DragFrameLayout"
        /** Animation.  */
        private const val ANIMATE_TO_START_DURATION = 300L
        private const val ANIMATE_TO_TRIGGER_DURATION = 300L

        /** Decelerate interpolation factor  */
        private const val DECELERATE_INTERPOLATION_FACTOR = 2f

        /**
         * Scales finger movement before it is compared or applied: a 100 px finger move counts as
         * 80 px.
         */
        private const val DRAG_RATE = .8f

        /**
         * Share of screen height used for mDragSlop.
         */
        const val THRESHOLD = 0.25f
    }


    /**
     * Scale of the assistant container while the panel is at rest.
     */
    private val initialScale = 0.85f



}
