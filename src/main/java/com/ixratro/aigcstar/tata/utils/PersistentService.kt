/*
 * Each start command builds an ongoing notification from the start intent's title, body and
 * activityName extras and runs the service in the foreground with it, and onDestroy removes it.
 */
package com.ixratro.aigcstar.tata.utils

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.ixratro.aigcstar.tata.R

/**
 * Foreground service that keeps the app alive while the notification JS asked for
 * (displayNotification with isService) is shown; tapping it opens the app with the activityName.
 */
class PersistentService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val launch = packageManager.getLaunchIntentForPackage(packageName)?.apply {
            putExtra("activityName", intent?.getStringExtra("activityName"))
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes a later start replace the extras of the
        // same pending intent.
        val pendingIntent = PendingIntent.getActivity(
            this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, NotificationHelper.getChannelId())
            .setContentTitle(intent?.getStringExtra("title"))
            .setContentText(intent?.getStringExtra("body"))
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
        // One fixed id means a repeated start updates the shown notification instead of adding
        // another.
        startForeground(NOTIFICATION_ID, notification)
        // START_STICKY has the system restart a killed service with a null intent, leaving title
        // and body null.
        return START_STICKY
    }

    override fun onDestroy() {
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    companion object {
        private const val NOTIFICATION_ID = 17
    }
}
