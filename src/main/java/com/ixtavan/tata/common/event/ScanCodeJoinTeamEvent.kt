package com.ixtavan.tata.common.event

import android.app.Activity

/**
 * Keeps a strong Activity reference alongside teamId while the event is held.
 */
class ScanCodeJoinTeamEvent(val teamId: String, val activity: Activity)
