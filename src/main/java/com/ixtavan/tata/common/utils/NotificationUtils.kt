/*
 * Posts app notifications and drives a foreground notification service. The two message notifiers
 * check their inputs and require an existing message channel. Each builds a NotificationCompat
 * notification with the launcher icon and a tap PendingIntent from getPendingIntent, then posts it
 * under the caller's id. createRtcNotification picks a prompt string from the call and content
 * type and passes it to createOngoingNotificationService, which sends the title, text and tap
 * intent as extras to ForegroundNotificationService; stopOngoingNotificationService stops that
 * service. The only shared state is the atomic request-code counter used for PendingIntents.
 */
package com.ixtavan.tata.common.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.ixtavan.tata.common.constant.NotificationConstants
import com.ixtavan.tata.library.utils.Blog
import java.util.concurrent.atomic.AtomicInteger

object NotificationUtils {
    private const val TAG = "NotificationUtils"
    const val EXTRA_CUSTOM_NOTIFY_CONTENT = "extra_custom_notify_content"
    /**
     * Seeded from the current time cut down to an Int, so the seed can be any Int, negative
     * included; being atomic, concurrent getPendingIntent callers each receive a different next
     * value.
     */
    private val pendingIntentRequestCode = AtomicInteger(System.currentTimeMillis().toInt())

    /**
     * 创建接收AV通道会话消息的通知栏提醒，用户点击后跳转参数targetIntent对应的页面
     */
    @JvmStatic
    fun createAVNotification(
        context: Context?, notificationTitle: String?, notificationContent: String?, messageId: Int,
        targetIntent: Intent?
    ) {
        // A null context or target intent, or a null or empty title or content, is only logged:
        // nothing is posted and no exception is thrown.
        if (context == null || TextUtils.isEmpty(notificationTitle) || TextUtils.isEmpty(
                notificationContent
            ) || targetIntent == null
        ) {
            Blog.e(TAG, "createAVNotification.Wrong params!")
            return
        }

        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //检查channel是否存在
        val channel = notificationManager.getNotificationChannel("nim_message_channel_001")
        // getNotificationChannel returns null when no channel with this id has been created; the
        // notification is then dropped after logging, so the channel must exist before this call.
        if (channel == null) {
            Blog.e(TAG, "createAVNotification.Hasn't PUSH_CHANNEL_ID_NIM!")
            return
        }

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "nim_message_channel_001")
        // CATEGORY_CALL marks this as a call notification for the system; with
        // setOnlyAlertOnce(false), every re-post under the same id alerts again.
        builder.setSmallIcon(com.ixtavan.tata.common.R.mipmap.common_ic_launcher)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    com.ixtavan.tata.common.R.mipmap.common_ic_launcher
                )
            )
            .setContentTitle(notificationTitle)
            .setContentText(notificationContent)
            .setShowWhen(true) //是否在Notification上显示"时间"
            .setAutoCancel(true) //用户点击后是否被移除
            .setOnlyAlertOnce(false) //是否响一次
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setContentIntent(getPendingIntent(context, targetIntent))

        val notificationManagerCompat: NotificationManagerCompat =
            NotificationManagerCompat.from(context)
        // Posting again with the same messageId replaces the earlier notification instead of
        // adding one: two calls with id 7 leave a single notification showing the second title and
        // text.
        notificationManagerCompat.notify(messageId, builder.build())
    }

    /**
     * Same flow as createAVNotification, except that it logs every argument first and tags the
     * notification CATEGORY_MESSAGE.
     */
    @JvmStatic fun createCustomMsgNotification(
        context: Context?, notificationTitle: String?, notificationContent: String?, messageId: Int,
        targetIntent: Intent?
    ) {
        // Logged before validation, so null or empty arguments still reach the log, along with the
        // Intent's string form.
        Blog.d(TAG,
            "createCustomMsgNotification() called with: context = $context, notificationTitle = $notificationTitle, notificationContent = $notificationContent, messageId = $messageId, targetIntent = $targetIntent"
        )
        if (context == null || TextUtils.isEmpty(notificationTitle) || TextUtils.isEmpty(
                notificationContent
            ) || targetIntent == null
        ) {
            Blog.e(TAG, "createCustomMsgNotification.Wrong params!")
            return
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //检查channel是否存在
        val channel = notificationManager.getNotificationChannel("nim_message_channel_001")
        // Without this channel nothing is posted, and only the log records the failure.
        if (channel == null) {
            Blog.e(TAG, "createCustomMsgNotification.Hasn't PUSH_CHANNEL_ID_NIM!")
            return
        }

        val builder = NotificationCompat.Builder(context, "nim_message_channel_001")
        builder.setSmallIcon(com.ixtavan.tata.common.R.mipmap.common_ic_launcher)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    com.ixtavan.tata.common.R.mipmap.common_ic_launcher
                )
            )
            .setContentTitle(notificationTitle)
            .setContentText(notificationContent)
            .setShowWhen(true) //是否在Notification上显示"时间"
            .setAutoCancel(true) //用户点击后是否被移除
            .setOnlyAlertOnce(false) //是否响一次
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setContentIntent(getPendingIntent(context, targetIntent))

        val notificationManagerCompat: NotificationManagerCompat =
            NotificationManagerCompat.from(context)
        // A repeated messageId replaces the previous notification, as in createAVNotification.
        notificationManagerCompat.notify(messageId, builder.build())
    }

    /**
     * Registers the push channel with high importance; calling it again with the same id updates
     * that channel instead of adding a second one.
     */
    @JvmStatic
    fun createPushChannel(context: Context?) {
        if (context == null) {
            Blog.e(TAG, "createChannel.Wrong params!")
            return
        }
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(NotificationChannel(
            NotificationConstants.PUSH_CHANNEL_ID, NotificationConstants.PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH))
    }

    /**
     * 显示一个正在运行的通知
     *
     * @param context
     * @param notificationContent 通知内容
     * @param clickTargetIntent 点击通知的跳转intent
     */
    @JvmStatic
    fun createOngoingNotificationService(
        context: Context?,
        notificationContent: String?,
        clickTargetIntent: Intent?
    ) {
        // Needs a context, non-empty content and a tap intent; otherwise it logs and returns
        // without starting the service.
        if (context == null || TextUtils.isEmpty(notificationContent) || clickTargetIntent == null) {
            Blog.e(TAG, "createCustomNotification.Wrong params!")
            return
        }

        // The title always comes from the call-notification string resource, and only the content
        // and tap intent vary per call; the extra keys are plain literals, so the service has to
        // read the same strings.
        val intent = Intent(context, ForegroundNotificationService::class.java)
        intent.putExtra(
            "extra_notification_title",
            context.resources.getString(com.ixtavan.tata.common.R.string.message_call_notification_title)
        )
        intent.putExtra("extra_notification_content", notificationContent)
        intent.putExtra("extra_notification_target_intent", clickTargetIntent)
        // startForegroundService obliges the started service to call startForeground shortly
        // afterwards, or the system stops it with an error.
        context.startForegroundService(intent)
    }

    @JvmStatic
    fun stopOngoingNotificationService(context: Context?) {
        if (context == null) {
            return
        }
        // stopService matches on the component, so the extras used at start are not needed to stop
        // the service.
        val intent = Intent(context, ForegroundNotificationService::class.java)
        context.stopService(intent)
    }

    /**
     * 清空所有通知
     * @param context
     */
    fun removeAllNotification(context: Context?) {
        if (context == null) {
            return
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes every notification this app has posted, including those from the message
        // notifiers above.
        notificationManager.cancelAll()
    }

    /**
     *
     * @param context
     * @param callType 通知类型 1. 单聊；2. 视频课；3. 一对多语音课
     * @param targetIntent 点击通知的跳转intent
     * @param contentType Waiting- 等待进行（邀请发出时通知）
     * Ongoing- 进行中 （接受并进入课程后通知）
     * Inviting- 邀请
     */
    @JvmStatic
    fun createRtcNotification(
        context: Context,
        callType: Int,
        targetIntent: Intent,
        contentType: Int
    ) {
        // Stays empty when callType or contentType matches no branch;
        // createOngoingNotificationService then rejects the empty content and no service starts.
        var renderText = ""
        // Only the waiting state tells video from audio: callType 2 gets the video tip, 1 and 3
        // the audio tip, so Waiting with callType 3 shows the audio text.
        if (contentType == RtcNotificationContentType.Waiting.value) {
            when (callType) {
                2 -> {
                    renderText =
                        context.resources.getString(com.ixtavan.tata.common.R.string.message_video_call_notification_tips)
                }
                1, 3 -> {
                    renderText =
                        context.resources.getString(com.ixtavan.tata.common.R.string.message_audio_call_notification_tips)
                }
            }
        } else if (contentType == RtcNotificationContentType.Ongoing.value) {
            // Ongoing and Inviting use one string for all three call types, so callType only has
            // to be 1, 2 or 3 for text to be set.
            when (callType) {
                2, 1, 3 -> {
                    renderText =
                        context.resources.getString(com.ixtavan.tata.common.R.string.message_audio_calling_notification_tips)
                }
            }
        } else if (contentType == RtcNotificationContentType.Inviting.value) {
            when (callType) {
                2, 1, 3 -> {
                    renderText =
                        context.resources.getString(com.ixtavan.tata.common.R.string.message_audio_invite_notification_tips)
                }
            }
        }
        // Hands off to the foreground service, which shows the fixed call title together with this
        // text.
        createOngoingNotificationService(context, renderText, targetIntent)
    }

    /**
     * Each call takes a new request code, so target intents that differ only in extras get their
     * own PendingIntent, and each notification opens with its own extras.
     * FLAG_IMMUTABLE: from Android 12 (S) a PendingIntent must declare its mutability.
     */
    internal fun getPendingIntent(context: Context, targetIntent: Intent): PendingIntent {
        return PendingIntent.getActivity(
            context,
            pendingIntentRequestCode.incrementAndGet(),
            targetIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
