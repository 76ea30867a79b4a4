/*
 * Wraps one NIM SDK RecentContact reference as its only stored state.
 */
package com.ixtavan.tata.common.event

import com.netease.nimlib.sdk.msg.model.RecentContact

class HideRecentContactEvent(val recentContact: RecentContact)
