/*
 * Immutable event whose only payload is an integer room id.
 */
package com.ixtavan.tata.common.event.rtc

class RoomSettingChangedEvent(val roomId:Int)
