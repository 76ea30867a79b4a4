package com.ixtavan.tata.common.event

import com.ixtavan.tata.common.jockey.jsbridge.WebShareData

/**
 * A web page asked for the share dialog with its share data.
 */
class ShowShareDialogFromWebEvent(val webShareData: WebShareData)
