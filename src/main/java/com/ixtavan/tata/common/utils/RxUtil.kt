/*
 * Declares an empty singleton object that holds no members or state.
 */
package com.ixtavan.tata.common.utils

object RxUtil
