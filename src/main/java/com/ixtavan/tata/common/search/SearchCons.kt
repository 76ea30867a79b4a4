/*
 * Numbers the row kinds a search result list can show, from 1 to 14. SearchType.searchType returns
 * one of these, and the result beans pick theirs here: employee 3, service number 7, system number
 * 8. Each value must stay unique so that rows never share a layout.
 */
package com.ixtavan.tata.common.search

object SearchCons {
    const val ITEM_VIEW_TYPE_SEARCH_LABEL: Int = 1
    const val ITEM_VIEW_TYPE_SEARCH_DIVIDER: Int = 2
    const val ITEM_VIEW_TYPE_SEARCH_EMPLOYEE: Int = 3
    const val ITEM_VIEW_TYPE_SEARCH_CLICK_LOOK_MORE: Int = 4
    const val ITEM_VIEW_TYPE_SEARCH_CHAT_RECODE: Int = 5
    const val ITEM_VIEW_TYPE_SEARCH_TEAM: Int = 6
    const val ITEM_VIEW_TYPE_SEARCH_SERVICE_NUMBER: Int = 7
    const val ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER: Int = 8
    const val ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_ENTRANCE: Int = 9
    const val ITEM_VIEW_TYPE_SEARCH_CHAT_RECORD_DETAIL: Int = 10
    const val ITEM_VIEW_TYPE_SEARCH_APPLICATION: Int = 11
    const val ITEM_VIEW_TYPE_SEARCH_BPM: Int = 12
    const val ITEM_VIEW_TYPE_SEARCH_SHI_MO: Int = 13
    const val ITEM_VIEW_TYPE_SEARCH_SCHEDULE_NOTES: Int = 14
}
