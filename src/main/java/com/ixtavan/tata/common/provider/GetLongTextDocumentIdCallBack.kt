/*
 * Callback that receives a long text document id as a String.
 */
package com.ixtavan.tata.common.provider

interface GetLongTextDocumentIdCallBack {
    fun callBack(documentId: String)
}
