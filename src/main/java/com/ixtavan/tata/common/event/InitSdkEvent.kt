/*
 * Field-less marker class, so only its type carries meaning to receivers.
 */
package com.ixtavan.tata.common.event

class InitSdkEvent
