/*
 * Row kinds whose ordinals serve as the integer view types returned by getViewType.
 */
package com.ixtavan.tata.message.vision.viewholder

enum class NewMsgViewType {
    Text,
    AIResponse,
    AIDayWork,
    Tip,
    Markdown,
    Unknown,
}
