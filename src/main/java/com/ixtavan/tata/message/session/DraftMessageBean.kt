/*
 * Holds an unsent draft: editable text, its time and an optional reply target.
 */
package com.ixtavan.tata.message.session

class DraftMessageBean(
        var content: String,
        val time: Long,
        val replyMessage: ReplyMessageBean?
)
