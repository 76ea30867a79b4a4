/*
 * Field-less marker whose class alone distinguishes it from other types.
 */
package com.ixtavan.tata.common.event

class NotifyFrequenterEvent
