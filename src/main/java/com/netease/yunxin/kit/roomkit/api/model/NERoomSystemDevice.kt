package com.netease.yunxin.kit.roomkit.api.model

/**
 * 系统设备
 */
class NERoomSystemDevice(
    protocol: NERoomSipDeviceInviteProtocolType,
    deviceAddress: String,
    name: String?
) {
    /**
     * 被邀请设备的协议
     */
    val protocol: NERoomSipDeviceInviteProtocolType = protocol

    /**
     * 被邀请设备的地址
     */
    val deviceAddress: String = deviceAddress

    /**
     * 被邀请设备的名称
     */
    val name: String? = name
}
