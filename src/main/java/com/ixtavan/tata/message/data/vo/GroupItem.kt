/*
 * Open base type holding a mutable groupID that subclasses may override.
 */
package com.ixtavan.tata.message.data.vo

open class GroupItem(
    open var groupID: String
)
