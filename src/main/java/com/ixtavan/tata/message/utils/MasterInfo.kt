package com.ixtavan.tata.message.utils

/**
 * AiMessage 的 masterInfo；应用不读取其中字段
 */
class MasterInfo
