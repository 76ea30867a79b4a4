/*
 * Gson body for a device switch: deviceType picks camera (1) or microphone (2) and operateType
 * opens (1) or closes (0), and a default deviceType of 0 matches neither device.
 */
package com.ixtavan.tata.common.avcall.rtc.request

import com.google.gson.annotations.SerializedName

class RtcMicrophoneCameraRequest(
    @SerializedName("roomId")
    val roomId: Int = 0,
    @SerializedName("operateType")
    val operateType: Int = 0, //操作类型 1 打开设备， 0 关闭设备
    @SerializedName("deviceType")
    val deviceType: Int = 0, //设备类型 1 摄像头， 2 麦克风
    @SerializedName("imCode")
    val imCode :String? = null
) {
}
