package com.ixtavan.tata.message

/**
 * Shared key name; changing its value breaks lookups that use the old one.
 */
const val RECENT_HAVE_LOAD = "RecentHaveLoad"
