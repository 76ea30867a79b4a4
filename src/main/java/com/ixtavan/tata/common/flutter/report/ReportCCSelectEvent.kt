package com.ixtavan.tata.common.flutter.report

/**
 * @description ：选择抄送对象的返回结果事件
 */
class ReportCCSelectEvent(
    val result: MutableList<ReportCCEmployee>
)
