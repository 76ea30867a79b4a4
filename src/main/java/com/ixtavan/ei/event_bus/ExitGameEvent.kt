/*
 * Event carrying two mutable integers, sessionId and sessionTypeId, for the bus.
 */
package com.ixtavan.ei.event_bus

class ExitGameEvent(var sessionId : Int, var sessionTypeId : Int)
