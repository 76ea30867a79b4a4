/*
 * Gson result holding one boolean that stays false when absent.
 */
package com.ixtavan.tata.message.vision.model

import com.google.gson.annotations.SerializedName

class FeedBackResult(@SerializedName("result") val result: Boolean = false)
