/*
 * Immutable pair of start and end offsets, fixed at construction.
 */
package com.ixtavan.tata.common.utils

class UrlSpanPosition(val start: Int, val end: Int)
