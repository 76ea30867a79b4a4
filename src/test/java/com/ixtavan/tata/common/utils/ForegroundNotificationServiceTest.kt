/*
 * Checks NotificationUtils under Robolectric. createRtcNotification starts
 * ForegroundNotificationService; the test builds the service from that started intent, runs it,
 * and reads the title, text, channel and tap target of the service's foreground notification, then
 * checks that stopping plus destroy ends foreground state. The second test posts two message
 * notifications and maps each shown text to the messageId carried by its content intent.
 */
package com.ixtavan.tata.common.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import com.ixtavan.tata.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundNotificationServiceTest {
    @Test
    fun callNotificationServiceIsInTheForegroundWithItsTitleUntilStopped() {
        val app = RuntimeEnvironment.getApplication()
        val target = Intent(Intent.ACTION_VIEW, Uri.parse("yjtata://call/1"))
        NotificationUtils.createRtcNotification(app, 1, target, RtcNotificationContentType.Waiting.value)
        // nextStartedService pops the intent that createRtcNotification started, so the service
        // gets the extras the call put there.
        val controller = Robolectric.buildService(ForegroundNotificationService::class.java, shadowOf(app).nextStartedService)
        // Runs onCreate, then onStartCommand with flags 0 and startId 1.
        val service = controller.create().startCommand(0, 1).get()

        val notification = shadowOf(service).lastForegroundNotification
        assertFalse(shadowOf(service).isForegroundStopped)
        assertEquals(app.getString(R.string.message_call_notification_title), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(app.getString(R.string.message_audio_call_notification_tips), notification.extras.getString(Notification.EXTRA_TEXT))
        // The channel the notification names must already exist in the NotificationManager.
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId))
        // a tap opens the caller's target
        assertEquals(target.dataString, shadowOf(notification.contentIntent).savedIntent.dataString)

        NotificationUtils.stopOngoingNotificationService(app)
        // Foreground state is checked only after destroy, which follows the stop request.
        controller.destroy()
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    fun eachMessageNotificationOpensItsOwnMessage() {
        val app = RuntimeEnvironment.getApplication()
        val manager = app.getSystemService(NotificationManager::class.java)
        // the IM SDK's message channel, which these notifications are posted on
        manager.createNotificationChannel(NotificationChannel("nim_message_channel_001", "IM", NotificationManager.IMPORTANCE_HIGH))
        val target = Intent(Intent.ACTION_VIEW, Uri.parse("yjtata://message"))
        // The two intents differ only in the messageId extra, and their ids are 1 and 2. The map
        // below shows whether each notification's PendingIntent kept its own extra.
        NotificationUtils.createCustomMsgNotification(app, "Pei Er", "first", 1, Intent(target).putExtra("messageId", "m1"))
        NotificationUtils.createCustomMsgNotification(app, "Pei Er", "second", 2, Intent(target).putExtra("messageId", "m2"))

        // Keyed by notification text: "first" must open m1 and "second" must open m2.
        val opened = shadowOf(manager).allNotifications.associate {
            it.extras.getString(Notification.EXTRA_TEXT) to shadowOf(it.contentIntent).savedIntent.getStringExtra("messageId")
        }
        assertEquals(mapOf("first" to "m1", "second" to "m2"), opened)
    }
}
