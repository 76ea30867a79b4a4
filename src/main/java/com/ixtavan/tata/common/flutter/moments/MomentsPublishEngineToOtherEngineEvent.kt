package com.ixtavan.tata.common.flutter.moments

/**
 *  动态发布页向其他的flutter发消息的通知
 */
class MomentsPublishEngineToOtherEngineEvent(val callArguments: Any)
