/*
 * Event carrying the list of selected names.
 */
package com.ixtavan.tata.common.flutter.report

class ReportAtSelectEvent(val nameList: List<String>)
