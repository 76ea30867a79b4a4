package com.ixtavan.tata.message

/**
 * Shared key name; changing its value breaks lookups that use the old one.
 */
const val RECENT_HAVE_LOAD = "RecentHaveLoad"

/**
 * 群资料页（AdvancedTeamInfoPanel）持有的 IM 页 ViewModel
 */
class IMTabViewModel : androidx.lifecycle.ViewModel()
