/*
 * Carries an image's width, height, size and path as one immutable value.
 */
package com.ixtavan.tata.common.model

data class ImageInfo(
    val width: Int,
    val height: Int,
    val size: Long,
    val path: String
)
