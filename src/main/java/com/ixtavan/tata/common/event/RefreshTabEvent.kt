/*
 * Marker class with no fields, so only its type carries meaning.
 */
package com.ixtavan.tata.common.event

class RefreshTabEvent
