/*
 * Lists the video compression states; each one carries a fixed string value that identifies it.
 */
package com.ixtavan.tata.common.flutter.moments

enum class MomentsCompressType(val value: String) {
    VideoCompressProgress("videoCompressProgress"),//压缩中
    VideoCompressSuccess("videoCompressSuccess"),//压缩成功
    VideoCompressFail("videoCompressFail")//压缩失败
}
