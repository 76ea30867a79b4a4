/*
 * Callback that receives the Command of a tapped list row.
 */
package com.ixtavan.tata.message.vision

import com.ixtavan.tata.message.vision.model.Command

interface CommandItemClickListener {
    fun onItemClick(command: Command)
}
