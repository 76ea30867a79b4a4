package com.ixtavan.tata.common.flutter.trtc

/**
 * trtc刷新数据
 */
class RefreshTrtcList
