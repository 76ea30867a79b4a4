/*
 * Callbacks a search tab gets from its host: first-page and load-more results for messages and
 * images, an empty result, completion, failure, and storage for the last request parameters. The
 * image callbacks have empty defaults, so a tab that shows only messages does not have to override
 * them.
 */
package com.netease.nim.uikit.business.search.fragment

import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionMedia

interface SearchInSessionEvent {
    fun onSearchEmptyResult()

    fun getSearchType(): String?

    fun onSearchSuccess(data: GetSessionChattingRecord)

    fun onSearchImageSuccess(data: GetSessionMedia) {}

    fun onSearchLoadMoreSuccess(data: GetSessionChattingRecord)

    fun onSearchLoadMoreImageSuccess(data: GetSessionMedia) {}

    fun onSearchFinish()

    fun onSearchFailed()

    fun onSearchLoadMoreFailed()

    fun saveRequestMessageParam(paramRecord: GetSessionChattingRecordRequest?)

    fun getRequestMessageParam(): GetSessionChattingRecordRequest?

    fun saveRequestImageParam(paramRecord: GetSessionImageRequest?)

    fun getRequestImageParam(): GetSessionImageRequest?

}
