/*
 * Event that pairs a room id with an integer meetingIntelligentNote value.
 */
package com.ixtavan.tata.common.event.rtc

class RtcRealtimeNotesEvent(val roomId: Int, val meetingIntelligentNote: Int) {
}
