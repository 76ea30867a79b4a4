/*
 * Marker type without fields; receivers can tell it apart only by class.
 */
package com.ixtavan.tata.common.event

class LoginSyncCompletedEvent
