package com.ixtavan.tata.library.utils

/**
 * The kinds of media saved to the gallery.
 */
enum class MediaType {
    IMAGE, VIDEO
}
