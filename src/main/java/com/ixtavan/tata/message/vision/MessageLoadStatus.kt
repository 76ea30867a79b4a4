/*
 * The three states a message load can be in: loading, succeeded or failed.
 */
package com.ixtavan.tata.message.vision

enum class MessageLoadStatus {
    LOADING,
    SUCCESS,
    FAILED
    ;
}
