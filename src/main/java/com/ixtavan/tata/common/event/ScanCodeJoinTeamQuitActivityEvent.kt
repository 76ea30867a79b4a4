/*
 * Empty class, so receivers can react only to its type.
 */
package com.ixtavan.tata.common.event

class ScanCodeJoinTeamQuitActivityEvent
