/*
 * Returns the device id saved under "KEY_DEVICE_ID", first creating and storing a 32-character hex
 * UUID when none is saved.
 */
package com.netease.yunxin.kit.common.network

import java.util.UUID

internal object DeviceIdValueInit : () -> String {
  override fun invoke(): String {
    var deviceId = DeviceId.store.getString("KEY_DEVICE_ID", null)
    if (deviceId.isNullOrEmpty()) {
      deviceId = UUID.randomUUID().toString().replace("-", "")
      val editor = DeviceId.store.edit()
      editor.putString("KEY_DEVICE_ID", deviceId)
      editor.apply()
    }
    return deviceId
  }

}
