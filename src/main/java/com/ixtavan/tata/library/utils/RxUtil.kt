/*
 * Declares an empty singleton object that has no members yet.
 */
package com.ixtavan.tata.library.utils

object RxUtil {
}
