/*
 * Plays the images in an asset folder as a looping animation that runs forward to the last frame,
 * then backward to the first, and repeats. A main-thread handler message every 50 ms shows the
 * latest decoded bitmap and queues the next decode on a disk executor, so decoding happens off the
 * main thread while drawing stays on it. loadAssetsImage sets the file list and starts the loop.
 * Visibility changes and window attach and detach restart or stop it.
 */
package com.ixtavan.tata.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.ixtavan.tata.library.AppExecutors
import java.io.File
import java.io.IOException

class FrameAnimationImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    var index = 0
    private var reverse = false
    private var files: List<String>? = null
    /**
     * Written by the disk thread in decodeImage and read on the main thread in drawFrame. It stays
     * null until the first decode finishes, so the first tick shows no image.
     */
    @Volatile
    private var currentFrame: Bitmap? = null
    private val mHandler = object :Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            drawFrame()
            prepareNextFrame()
            // Rescheduling here keeps the loop going until some path calls removeMessages(0).
            sendEmptyMessageDelayed(0,50)
        }
    }

    fun loadAssetsImage(path : String) {
        // Each name is prefixed with the folder so it can be opened directly. A null listing
        // leaves files null and starts no loop.
        files = context.assets.list(path)?.map { path + File.separator + it }?.toList()
        index = 0
        reverse = false
        if (!files.isNullOrEmpty()) {
            mHandler.removeMessages(0)
            mHandler.sendEmptyMessage(0)
        }
    }

    private fun prepareNextFrame() {
        AppExecutors.instance.diskIO().execute {
            kotlin.runCatching {
                decodeImage()
            }.onFailure {
                it.printStackTrace()
            }
        }
    }

    /**
     * Synchronized so that overlapping executor tasks step index and reverse one at a time.
     */
    @Synchronized
    @Throws(IOException::class)
    private fun decodeImage() {
        files?.let {
            if (reverse) {
                index--
            } else {
                index++
            }
            // Index is stepped before decoding, so with 3 files it runs 1, 2 (reverse set), 1, 0
            // (reverse cleared), 1, 2, and frame 0 first appears on the way back.
            index = index.coerceIn(0, it.size - 1)
            context.assets.open(it[index]).use { open ->
                currentFrame = BitmapFactory.decodeStream(open)
            }
            if (index >= it.size - 1) {
                reverse = true
            } else if (index <= 0) {
                reverse = false
            }
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        mHandler.removeMessages(0)
        // 0 is View.VISIBLE; any other value leaves the loop stopped.
        if (visibility ==0) {
            mHandler.sendEmptyMessage(0)
        }
    }

    fun stop() {
        mHandler.removeMessages(0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!files.isNullOrEmpty() && visibility == 0) {
            mHandler.removeMessages(0)
            mHandler.sendEmptyMessage(0)
        }
    }

    override fun onDetachedFromWindow() {
        mHandler.removeMessages(0)
        super.onDetachedFromWindow()
    }

    private fun drawFrame() {
        setImageBitmap(currentFrame)
    }
}
