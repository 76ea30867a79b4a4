/*
 * Pairs a search keyword with its matching employees, a list that may be null.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.search.Employee

import java.io.Serializable

class MemberSearchInTeamResult(
    var keyWord: CharSequence,
    var searchResult: List<Employee>?
) : Serializable
