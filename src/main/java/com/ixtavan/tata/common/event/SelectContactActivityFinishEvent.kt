/*
 * Holds no data, so any instance is interchangeable with another.
 */
package com.ixtavan.tata.common.event

class SelectContactActivityFinishEvent
