/*
 * Shows a tips banner whose button, when tapped, first reports the click to Tracker. It then asks
 * PermissionsHelper to take the user to the notification settings.
 */
package com.ixtavan.tata.message.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.message.R
import com.bytedance.applog.tracker.Tracker

class OpenNotificationTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // With attachToRoot true, inflate returns this view, so findViewById searches the content
        // just inflated.
        LayoutInflater.from(context).inflate(R.layout.message_open_notification_tips, this, true)
            .findViewById<TextView>(R.id.messageOpenNotificationBtn).setOnClickListener {
                Tracker.onClick(it)
                PermissionsHelper.instance.goToEnableNotification(context);
            }
    }
}
