/*
 * Carries a single read-only Boolean resume flag.
 */
package com.ixtavan.tata.common.event

class ScanCodeResumeScanCodeEvent(val resume: Boolean)
