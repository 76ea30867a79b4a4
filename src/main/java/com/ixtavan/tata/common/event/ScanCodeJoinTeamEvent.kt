package com.ixtavan.tata.common.event

import android.app.Activity

/**
 * Keeps a strong Activity reference alongside groupId (the team id) while the event is held.
 */
class ScanCodeJoinTeamEvent(val groupId: String, val context: Activity)
