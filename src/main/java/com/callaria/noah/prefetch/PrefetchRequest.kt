/*
 * Describes a prefetch: page url, download url, and headers defaulting to empty.
 */
package com.callaria.noah.prefetch

data class PrefetchRequest(
    val url: String,
    val downloadUrl: String,
    val heads: Map<String, String> = mutableMapOf()
)
