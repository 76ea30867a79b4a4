/*
 * Has no fields; a receiver reacts only to the event's type.
 */
package com.ixtavan.tata.common.event

class AINoteResumeEvent
