/*
 * Lets list items report a numeric model category; Employee returns 2.
 */
package com.ixtavan.tata.common.search

interface ModelType {

    val modelType: Int
}
