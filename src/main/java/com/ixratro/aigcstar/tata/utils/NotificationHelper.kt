/*
 * Shows a high-importance reminder and ties each request to a React Native promise. A request
 * either posts a plain notification with sound and a timed vibration, or starts a persistent
 * service through ServiceManager. Only one promise is held at a time: a new request rejects the
 * previous one with REPLACED, and resolveCurrentPromise resolves it and clears it.
 * createNotificationChannel runs before either path, so the channel exists before anything is
 * posted. clearNotification cancels the posted notification, stops vibration and can also stop the
 * service.
 */
package com.ixratro.aigcstar.tata.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.app.NotificationCompat
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.R

object NotificationHelper {

    const val NOTIFICATION_ID = 1
    const val SERVICE_NOTIFICATION_ID = 2
    private const val CHANNEL_ID = "room_notification"
    private const val CHANNEL_NAME = "上麦提醒"
    private const val CHANNEL_DESCRIPTION = "上麦提醒"

    /**
     * Held across calls so that a later request or resolveCurrentPromise can settle it. Only
     * resolveCurrentPromise sets it back to null.
     */
    private var currentPromise: Promise? = null

    fun displayNotification(
        context: Context,
        title: String,
        body: String,
        activityName: String?,
        duration: Int,
        isService: Boolean,
        promise: Promise
    ) {
        // Rejecting before replacing keeps the earlier JS caller from waiting forever once its
        // promise is dropped.
        currentPromise?.reject("REPLACED", "This promise was replaced by a new notification request.")
        currentPromise = promise



        val notificationManager = createNotificationChannel(context)

        // Start the persistent service instead of posting a plain notification
        if (isService) {
            ServiceManager.startPersistentService(
                context, title, body, activityName, duration,
                onSuccess = { promise.resolve("Service started successfully") },
                onError = { errorMessage -> promise.reject("SERVICE_START_ERROR", errorMessage) }
            )
        } else {
            // Handle non-service notification
            val notificationIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            notificationIntent?.putExtra("activityName", activityName)
            // NEW_TASK is needed to start an activity from a non-activity context. The
            // activityName extra travels with the intent for the launched activity to read.
            notificationIntent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

            // On Android 12 (S) and later a PendingIntent must declare its mutability, so
            // FLAG_IMMUTABLE is added there.
            val flags = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
            // The request code is the current time cut to Int. Each call therefore gets its own
            // PendingIntent instead of overwriting the previous one's extras through
            // FLAG_UPDATE_CURRENT.
            val pendingIntent = PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), notificationIntent, flags)

            val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // The values are milliseconds that alternate off and on: wait 0, buzz 500, pause 1000,
            // buzz 500, pause 1000. The whole pattern lasts 3000 ms, and the same pattern is set
            // on the channel.
            val vibratePattern = longArrayOf(0, 500, 1000, 500, 1000)

            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSound(soundUri)
                .setVibrate(vibratePattern)
                .build()

            // The fixed ID makes each new notification replace the previous one and lets
            // clearNotification cancel it.
            notificationManager.notify(NOTIFICATION_ID, notification)

            // Handle vibration
            if (duration != 0) {
                // VibratorManager is available from Android 12 (S). Older versions read the
                // Vibrator service directly.
                val vibrator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                    vibratorManager.defaultVibrator
                } else {
                    context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                }
                vibrator.vibrate(VibrationEffect.createWaveform(vibratePattern, -1))
                Handler(Looper.getMainLooper()).postDelayed({ stopVibration(context) }, duration.toLong())
            }
        }
    }

    private fun createNotificationChannel(context: Context): NotificationManager {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel with an ID that already exists keeps the user's changed settings. The
        // sound and vibration set here apply only when the channel is first created.
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH).apply {
            description = CHANNEL_DESCRIPTION
            enableVibration(true)
            vibrationPattern = longArrayOf(0, 500, 1000, 500, 1000)
            setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null)
        }
        notificationManager.createNotificationChannel(channel)
        return notificationManager
    }

    fun resolveCurrentPromise() {
        currentPromise?.resolve("Notification clicked")
        currentPromise = null
    }

    fun clearNotification(context: Context, stopService: Boolean) {
        if (stopService) {
            // The empty callback means the outcome of stopping the service is ignored. The
            // notification is cancelled either way.
            ServiceManager.stopPersistentService(context) { }
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
        stopVibration(context)
    }

    fun getChannelId(): String = CHANNEL_ID

    /**
     * Called both by the delayed handler in displayNotification and by clearNotification.
     */
    fun stopVibration(context: Context) {
        val vibrator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        vibrator.cancel()
    }
}
