package com.ixtavan.tata.library.utils

interface TaskChangeListener {
    /**
     * Receives the id of the task whose activity has just come to the front.
     */
    fun onTaskChanged(taskId: Int)
}
