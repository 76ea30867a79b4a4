/*
 * Pairs an availability flag with an android.net.Network reference, both required.
 */
package com.ixtavan.tata.common.event

import android.net.Network

class NetworkChangeEvent(val isAvailable: Boolean, val network: Network)
