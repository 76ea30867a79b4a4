/*
 * Response type for an HTTP call whose data is a list of Employee records.
 */
package com.netease.nim.uikit.business.team.model

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.common.search.Employee

class EmployeeSearchResponse : HttpResponse<List<Employee>>()
