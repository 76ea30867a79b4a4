package com.ixtavan.tata.common.event

/**
 * 情况1：聆犀音视频电话界面界面 创建1v1 VideoCall UI界面事件
 *
 */
class CreateAVCallPageEvent
