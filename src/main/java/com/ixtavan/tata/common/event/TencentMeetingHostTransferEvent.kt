package com.ixtavan.tata.common.event

/**
 * The host of a meeting room was transferred to transferImCode.
 */
class TencentMeetingHostTransferEvent(val roomId: Int, val transferImCode: String)
