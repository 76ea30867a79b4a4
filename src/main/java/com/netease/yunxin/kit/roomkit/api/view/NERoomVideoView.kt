/*
 * Wraps a video render view inside a FrameLayout so callers set mirroring, overlay order and
 * scaling through this class's own API. Each constructor adds the inner view to fill the frame,
 * and each setter forwards to it.
 */
package com.netease.yunxin.kit.roomkit.api.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.netease.lava.api.IVideoRender
import com.netease.lava.nertc.sdk.video.NERtcVideoView

open class NERoomVideoView : FrameLayout {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    /**
     * Property initializers run before a secondary constructor's body, so initView always finds
     * this set. Assigning a new view later does not add it to the layout.
     */
    var rtcVideoView: NERtcVideoView = NERtcVideoView(context)

    private fun initView() {
        addView(rtcVideoView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setMirror(mirror: Boolean) {
        rtcVideoView.setMirror(mirror)
    }

    fun setZOrderMediaOverlay(isMediaOverlay: Boolean) {
        rtcVideoView.setZOrderMediaOverlay(isMediaOverlay)
    }

    /**
     * The when covers all three values, so a new VideoScalingType value will not compile until it
     * gets a mapping here.
     */
    fun setScalingType(type: VideoScalingType) {
        rtcVideoView.setScalingType(
            when (type) {
                VideoScalingType.SCALE_ASPECT_FIT -> IVideoRender.ScalingType.SCALE_ASPECT_FIT
                VideoScalingType.SCALE_ASPECT_BALANCED -> IVideoRender.ScalingType.SCALE_ASPECT_BALANCED
                VideoScalingType.SCALE_ASPECT_FILL -> IVideoRender.ScalingType.SCALE_ASPECT_FILL
            }
        )
    }

    /**
     * 视频显示比例类型
     */
    enum class VideoScalingType {
        /**
         * 图像等比缩放填充view，直至view的某边填满为止，填充不均部分以黑色填充。
         */
        SCALE_ASPECT_FIT,

        /**
         * 图像等比缩放填充view，直至view的某边填满为止，填充不均部分图像将被裁剪掉一部分。
         */
        SCALE_ASPECT_FILL,

        /**
         * Balanced
         */
        SCALE_ASPECT_BALANCED
    }
}
