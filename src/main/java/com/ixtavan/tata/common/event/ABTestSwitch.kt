package com.ixtavan.tata.common.event

/**
 * Defaults to false, so the community test stays off unless set.
 */
data class ABTestSwitch (
  val communityAbTest: Boolean = false,
)

/**
 * The latest switch state set from the JS side (posted sticky on each update).
 */
var ABTestSwitchInstance: ABTestSwitch = ABTestSwitch()
