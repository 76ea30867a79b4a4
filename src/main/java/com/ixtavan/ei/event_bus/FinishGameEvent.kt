/*
 * Marker event with no fields; its class alone carries the meaning.
 */
package com.ixtavan.ei.event_bus

class FinishGameEvent
