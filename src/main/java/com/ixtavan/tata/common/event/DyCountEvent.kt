/*
 * Wraps a single read-only integer count; the class adds no behavior.
 */
package com.ixtavan.tata.common.event

class DyCountEvent(val dyCount: Int)
