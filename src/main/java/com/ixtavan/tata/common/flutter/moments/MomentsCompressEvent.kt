package com.ixtavan.tata.common.flutter.moments

/**
 * @param progress 压缩进度
 * @param filePath 压缩后视频文件的路径
 */
data class MomentsCompressEvent(
        val type: MomentsCompressType,
        val progress: Float = 0f,
        val filePath: String = "",
        val videoWidth: Int = 0,
        val videoHeight: Int = 0
)
