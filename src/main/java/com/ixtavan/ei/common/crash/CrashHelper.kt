/*
 * Holds only string constants: a log tag and labels for crash, video lag, API and resource errors.
 */
package com.ixtavan.ei.common.crash

class CrashHelper {
    companion object {
        const val TAG = "CrashHelper"
        const val UM_TAG = "um_crash"
        const val UM_VIDEO_LAG = "video_lag"
        const val UM_API = "api_error"
        const val UM_RESOURCE = "resource_error"
    }
}
