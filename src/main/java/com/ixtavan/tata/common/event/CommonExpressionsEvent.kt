package com.ixtavan.tata.common.event

/**
 * A common expression to put into the input.
 */
class CommonExpressionsEvent(val content: String?)
