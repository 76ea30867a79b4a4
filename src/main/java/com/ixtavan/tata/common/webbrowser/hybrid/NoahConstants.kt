/*
 * Holds the noah constant plus distinct request codes for camera photo, video and image picking.
 */
package com.ixtavan.tata.common.webbrowser.hybrid

object NoahConstants {
    const val NOAH = "noah"

    const val REQUEST_CODE_CAMERA_PLUGIN_CAMERA_PHOTO = 1

    const val REQUEST_CODE_CAMERA_PLUGIN_CAMERA_VIDEO = 2

    const val REQUEST_CODE_CAMERA_PLUGIN_SELECT_IMAGES = 3
}
