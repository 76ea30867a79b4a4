/*
 * Routes analytics events through onEvent. avcallEvent sends a CLICK event with the application
 * context, the given eventId, an empty tag and a one-entry parameter map.
 */
package com.ixtavan.tata.common.manager

import android.content.Context

import com.ixtavan.tata.library.config.AppConfig
import com.bjhl.hubble.sdk.model.EventType

import java.util.HashMap

object Hubble {
    fun onEvent(
        context: Context?, eventType: String, eventId: String,
        eventTag: String, customParam: HashMap<String, String>
    ) {

    }

    //AvCall
    fun avcallEvent(eventId: String, source: String) {
        val map = HashMap<String, String>()
        // The caller's source is the only parameter sent, under the key lingxi_source.
        map["lingxi_source"] = source
        Hubble.onEvent(
            AppConfig.getApplication(),
            EventType.CLICK.type, eventId, "", map
        )
    }
}
