package com.ixtavan.tata.common.event

/**
 * 用户批量查询会话置顶和免打扰列表响应
 */
class SessionBatchStatusResponseEvent
