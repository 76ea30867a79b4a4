package com.ixtavan.tata.event_bus

/**
 * description : 手动结束游戏的事件
 *
 */
class FinishGameEvent
