package com.ixtavan.tata.message.vision.model

import com.ixtavan.tata.common.http.HttpResponse

/**
 *  * @description 个人设置的请求响应
 **/
class PersonalSettingResponse : HttpResponse<PersonalSetting>()
