package com.ixtavan.tata.common.utils

/**
 * A named notice on the EventBus, such as "businessConfig_nickName_update".
 */
class MessageEvent(val message: String)
