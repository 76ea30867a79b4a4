package com.ixtavan.tata.common.event

/**
 * Carries recognized text together with the image URI and its width and height.
 */
class AINoteOcrEvent(
  val text: String,
  val imageUri: String,
  val width: Int,
  val height: Int
)
