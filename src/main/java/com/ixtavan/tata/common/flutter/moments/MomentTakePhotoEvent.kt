package com.ixtavan.tata.common.flutter.moments

/**
 * 拍照事件
 */
class MomentTakePhotoEvent(var momentsImage: Map<String, Any>? = null)
