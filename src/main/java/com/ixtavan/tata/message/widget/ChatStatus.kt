/*
 * Lists the three states a chat can be in: CALLING, WAITING and CHATTING.
 */
package com.ixtavan.tata.message.widget

enum class ChatStatus {
    CALLING, WAITING, CHATTING
}
