/*
 * Marks serializable search items that report their SearchCons view type.
 */
package com.ixtavan.tata.common.search

import java.io.Serializable

interface SearchType : Serializable {

    val searchType: Int
}
