/*
 * Pairs each chat type, audio or video, with its drawable resource id.
 */
package com.ixtavan.tata.message.widget

import com.ixtavan.tata.message.R

enum class ChatType(val image: Int) {
    AUDIO(R.drawable.message_icon_dialogue_phone), VIDEO(R.drawable.message_icon_dialogue_video)
}
