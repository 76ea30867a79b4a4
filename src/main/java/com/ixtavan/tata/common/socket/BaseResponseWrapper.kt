/*
 * Pairs a server Header with a protobuf response; toString prints both, the protobuf as text with
 * non-ASCII characters left unescaped.
 */
package com.ixtavan.tata.common.socket

import com.google.protobuf.MessageOrBuilder
import com.google.protobuf.TextFormat

/**
 * 服务器返回的数据
 */
open class BaseResponseWrapper<T : MessageOrBuilder>(val header: Header, val response: T) {

    override fun toString(): String {
        return "header:$header, \nresponse=${TextFormat.printToUnicodeString(response)}"
    }

}
