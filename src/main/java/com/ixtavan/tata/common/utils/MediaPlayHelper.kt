package com.ixtavan.tata.common.utils

import android.media.AudioAttributes
import android.media.MediaPlayer
import com.blankj.utilcode.util.Utils
import com.ixtavan.tata.library.utils.Blog

/**
 * Plays one raw sound at a time (ringing, dialing, hang-up tones).
 */
class MediaPlayHelper {

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Stops what is playing and plays [resId], repeating it when [loop] is true.
     */
    fun start(resId: Int, loop: Boolean) {
        stop()
        try {
            val player = MediaPlayer()
            Utils.getApp().resources.openRawResourceFd(resId).use { fd ->
                player.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
            }
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            player.isLooping = loop
            player.setOnCompletionListener { if (!loop) stop() }
            player.prepare()
            player.start()
            mediaPlayer = player
        } catch (e: Exception) {
            Blog.e(TAG, "start $resId failed: ${e.message}")
        }
    }

    fun stop() {
        mediaPlayer?.let {
            try {
                if (it.isPlaying) it.stop()
            } catch (e: IllegalStateException) {
                Blog.e(TAG, "stop failed: ${e.message}")
            }
            it.release()
        }
        mediaPlayer = null
    }

    companion object {
        private const val TAG = "MediaPlayHelper"
    }
}
