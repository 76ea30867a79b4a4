/*
 * No properties or methods; receivers can only react to its type.
 */
package com.ixtavan.tata.common.event

class NotifyMePageEvent
