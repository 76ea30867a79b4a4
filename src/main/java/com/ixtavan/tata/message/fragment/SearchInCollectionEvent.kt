/*
 * Callbacks a search host uses to drive one result page: first-page and load-more results, empty
 * or failed searches, and storage for the last request sent. Message results and picture and video
 * results have separate methods. Each page shown here implements both sets and leaves the set it
 * does not display empty or returning null.
 */
package com.ixtavan.tata.message.fragment

import com.ixtavan.tata.message.data.vo.GetCollectionMedia
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionPicRequest
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionRequest
import com.ixtavan.tata.message.data.vo.SearchInCollectionResponse

interface SearchInCollectionEvent {

    fun onSearchSuccess(data: SearchInCollectionResponse)

    fun onSearchEmptyResult(keyWords: String)

    fun onSearchFailed()

    fun saveRequestMessageParam(paramRecord: GetSearchInCollectionRequest?)

    fun getRequestSearchKeyWords(): GetSearchInCollectionRequest?

    fun onSearchFinish()

    fun restStatus()

    fun onSearchLoadMoreSuccess(data: SearchInCollectionResponse)

    fun onSearchLoadMoreFailed()

    fun getSearchType(): String

    fun onSearchImageSuccess(data: GetCollectionMedia)

    fun onSearchLoadMoreImageSuccess(data: GetCollectionMedia)

    fun saveRequestImageParam(paramRecord: GetSearchInCollectionPicRequest?)

    fun getRequestImageParam(): GetSearchInCollectionPicRequest?
}
