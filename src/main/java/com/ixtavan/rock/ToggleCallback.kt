/*
 * Receives a toggle lookup's result or the exception that ended it.
 */
package com.ixtavan.rock

import com.ixtavan.rock.http.pojo.Toggle

interface ToggleCallback {
    fun onSuccess(toggle: Toggle)

    fun onFailure(exception: Exception)
}
