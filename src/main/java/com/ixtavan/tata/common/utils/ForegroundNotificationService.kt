/*
 * A service that is never bound; each start command reads a title, content text and target Intent
 * from its extras and turns the service into a foreground service with an ongoing notification.
 * The push channel is created in onCreate, before any start command builds a notification on it.
 * isStartForeground records whether promotion happened, and onDestroy uses it to remove the
 * foreground state only in that case.
 */
package com.ixtavan.tata.common.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.ixtavan.tata.common.constant.NotificationConstants
import com.ixtavan.tata.library.utils.Blog

class ForegroundNotificationService : Service() {

    /**
     * Set only after startForeground succeeds; it is never reset.
     */
    private var isStartForeground = false

    override fun onCreate() {
        super.onCreate()
        Blog.d(TAG, "onCreate")
        NotificationUtils.createPushChannel(this)
    }

    override fun onBind(intent: Intent): IBinder? {
        Blog.v(TAG, "onBind")
        return null
    }

    override fun onUnbind(intent: Intent): Boolean {
        Blog.v(TAG, "onUnbind")
        return super.onUnbind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Blog.d(TAG, "onStartCommand")
        // A missing extra becomes an empty string, which createNotification rejects.
        val title = intent?.getStringExtra("extra_notification_title") ?: ""
        val content = intent?.getStringExtra("extra_notification_content") ?: ""
        val targetIntent: Intent? = intent?.getParcelableExtra("extra_notification_target_intent")
        createNotification(title, content, targetIntent)
        // The start mode is the one the Service base class chooses.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        Blog.d(TAG, "onDestroy")
        try {
            // 已经成为前台Service
            if (isStartForeground) {
                // true also removes the notification.
                stopForeground(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Shows the ongoing notification on the push channel and makes this a foreground service, as it must be soon after
    // startForegroundService; tapping the notification opens targetIntent.
    private fun createNotification(title: String, content: String, targetIntent: Intent?) {
        // With any value missing the method returns early, so the service never becomes a
        // foreground service.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || targetIntent == null) {
            Blog.e(TAG, "createNotification.Wrong params!")
            return
        }
        val notification = NotificationCompat.Builder(this, NotificationConstants.PUSH_CHANNEL_ID)
            .setSmallIcon(com.ixtavan.tata.common.R.mipmap.common_ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setOngoing(true)
            .setContentIntent(NotificationUtils.getPendingIntent(this, targetIntent))
            .build()
        // Every start command reuses ID 16, so a second start updates the same notification rather
        // than adding another.
        startForeground(NOTIFICATION_ID, notification)
        isStartForeground = true
    }

    companion object {
        private const val TAG = "ForegroundNotificationService"
        private const val NOTIFICATION_ID = 16
    }
}
