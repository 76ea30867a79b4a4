/*
 * Empty event class; receivers react only to its arrival.
 */
package com.ixtavan.tata.common.event

class ApplicationMarketGroupChangeEvent
