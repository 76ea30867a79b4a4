/*
 * Applies the changes made on the assistant settings screen. Each change first writes the new
 * value into VisionManager's cached personal setting, then sends a partial PersonalSettingRequest
 * through VisionRepo. Subscriptions are collected in mDispose. getSettings refreshes that cache
 * from the server.
 */
package com.ixtavan.tata.message.vision

import com.ixtavan.tata.library.ext.exec
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.vision.model.PersonalSetting
import com.ixtavan.tata.message.vision.model.PersonalSettingRequest
import com.ixtavan.tata.message.vision.model.VisionRepo
import com.ixtavan.tata.message.vision.util.VisionManager
import io.reactivex.Observable

class AIAssistantSettingViewModel : BaseViewModel() {

    private val repo = VisionRepo.INSTANCE

    fun getSettings(): Observable<PersonalSetting> {
        return repo.getPersonalSetting().ioToMain().doOnNext {
            VisionManager.getInstance().personalSetting = it
        }
    }

    fun changeNickName(nickName: String) {
        // Comparing with the cache avoids a request when nothing has changed. The cache is updated
        // before the request is sent, so it keeps the new value whatever the server answers.
        if (nickName == VisionManager.getInstance().personalSetting.nickName) {
            return
        }
        val personalSettingRequest = PersonalSettingRequest(nickName = nickName)
        VisionManager.getInstance().personalSetting.nickName = nickName

        repo.updatePersonalSetting(
            personalSettingRequest
        ).ioToMain().exec(mDispose)
    }

    fun clearChatRecord() {
        VisionManager.getInstance().personalSetting.sessionTime = System.currentTimeMillis()
        // Only the flag is sent, while the cached sessionTime takes the local clock.
        repo.updatePersonalSetting(PersonalSettingRequest(sessionTime = true)).exec(mDispose)
    }

    fun changeAIStatus(status: Int) {
        if (status == VisionManager.getInstance().personalSetting.aiStatus) {
            return
        }
        VisionManager.getInstance().personalSetting.aiStatus = status
        repo.updatePersonalSetting(PersonalSettingRequest(aiStatus = status)).ioToMain()
            .exec(mDispose)
    }
}
