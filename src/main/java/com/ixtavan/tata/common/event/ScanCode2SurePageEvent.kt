/*
 * Holds a QR code id together with a strong Activity reference for as long as the event exists.
 */
package com.ixtavan.tata.common.event

import android.app.Activity

class ScanCode2SurePageEvent(val qrcodeId: String, val activity: Activity)
