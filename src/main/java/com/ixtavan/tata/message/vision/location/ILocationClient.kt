package com.ixtavan.tata.message.vision.location

/**
 * Starts and stops a location source and gives its latest position as a string.
 */
interface ILocationClient {

    fun start()

    fun stop()

    fun getLocation(): String

}
