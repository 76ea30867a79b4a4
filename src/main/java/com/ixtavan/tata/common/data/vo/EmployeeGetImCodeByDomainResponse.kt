/*
 * Response wrapper whose HttpResponse payload is typed as EmployeeGetImCodeByDomainData.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class EmployeeGetImCodeByDomainResponse : HttpResponse<EmployeeGetImCodeByDomainData>()
