/*
 * Keeps one process-wide instance that holds the user's vision setting and the model file that
 * goes with it. The setting is read from JSON in SharedPreferences when the instance is created,
 * replaced by saveData, and written back on each save. A remote fetch goes through saveData, and
 * saveData clears the local chat history when the session time changes. checkModel starts a
 * background download when the stored model file is missing or the wrong size. getModelFile
 * returns that file only once its length matches the expected size.
 */
package com.ixtavan.tata.message.vision.util

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.DownloadUtil
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.vision.model.PersonalSetting
import com.ixtavan.tata.message.vision.model.VisionRepo
import com.google.gson.Gson
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

class VisionManager {
    companion object {
        const val KEY_SETTING = "key_setting"
        fun getInstance() = instance

        /**
         * Java callers get this getter as instance(), because getInstance() would clash with the
         * function above.
         */
        @get:JvmName("instance")
        val instance: VisionManager by lazy {
            VisionManager()
        }
    }

    /**
     * Contact id of the vision chat, used both to recognise the conversation and to clear its
     * history.
     */
    val sessionId = "lingxi_vision"
    val fragmentTag = "fragment_vision"
    val defaultModelFile = "xiaoxi_0.0.3.glb"
    var personalSetting: PersonalSetting

    /**
     * The setting is read once, when instance is first used; later saves look up the preferences
     * name again, so they go to whichever host and user are current at that time.
     */
    init {
        val setting = getVisionSp().getString(KEY_SETTING, "")
        // If the stored value is missing, cannot be parsed, or parses to null, a default
        // PersonalSetting is used instead.
        personalSetting = try {
            Gson().fromJson(setting, PersonalSetting::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: PersonalSetting()
    }

    private fun getVisionSp(): SharedPreferences {
        // Each backend host and user display number gets its own preferences file, so settings are
        // never shared between accounts or environments.
        val spName = "VisionManager_${BackendEnv.instance.HOST.name}_${AuthManager.instance.currentUserInfo.displayNumber}"
        return AppConfig.application.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    fun isVisionAccount(recentContact: RecentContact) = recentContact.contactId == sessionId

    fun isEnable() : Boolean {
        return personalSetting.showAi
    }

    /**
     * The comparison must happen before personalSetting is replaced, or it would always match. For
     * example, stored 100 and incoming 200 clears history; an incoming 0 never clears it.
     */
    fun saveData(data: PersonalSetting) {
        if (data.sessionTime != 0L) {
            if (personalSetting.sessionTime != data.sessionTime) {
                clearChatHistory()
            }
        }
        personalSetting = data
        personalSetting.also {
            getVisionSp().edit().putString(KEY_SETTING, Gson().toJson(it)).apply()
        }
    }

    /**
     * Saving happens in doOnNext, so nothing is saved until a caller subscribes to the returned
     * Observable, and it is saved before that subscriber sees the value.
     */
    fun getRemotePersonalSetting() : Observable<PersonalSetting> {
        return VisionRepo.INSTANCE.getPersonalSetting()
            .ioToMain()
            .doOnNext {
                saveData(it)
            }
    }

    fun clearChatHistory(){
        NIMClient.getService(MsgService::class.java).clearChattingHistory(sessionId, SessionTypeEnum.P2P)
    }

    fun setBacklogEject(): Observable<HttpResponse<Any>> {
        return VisionRepo.INSTANCE.setBacklogEject()
    }

    /**
     * A null activity counts as not showing.
     */
    fun isVisionPageShowing(activity: FragmentActivity?) : Boolean {
        return activity?.supportFragmentManager?.findFragmentByTag(fragmentTag) != null
    }

    /**
     * The 5-second delay holds back the emitted result and the completion, not the start of the
     * download; the download itself runs on the io scheduler.
     */
    private fun downloadModelFile(url: String, path: String) {
        DownloadUtil.downloadFileResumable(url, path)
            .delay(5, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .subscribe({
                Blog.d("VISION_TAG", "downloadModelFile: $it")
            },{
                it.printStackTrace()
            })
    }

    /**
     * Returns null when no model name is set, or when the file is missing or its length differs
     * from modelSize; for example, 600 bytes on disk against an expected 1000 gives null.
     */
    fun getModelFile(): File? {
        var file: File? = null
        if (personalSetting.modelName.isNotEmpty()) {
            file = File(getModelSaveDir(), personalSetting.modelName)
            if (!file.exists() || file.length() != personalSetting.modelSize) {
                file = null
            }
        }
        return file
    }

    private fun getModelSaveDir() : File {
        return File(AppConfig.application.getExternalFilesDir(null), "vision")
    }

    /**
     * The parameter shadows the stored personalSetting, so the URL, name and size all come from
     * the caller's object.
     */
    fun checkModel(personalSetting: PersonalSetting) {
        val modelUrl = personalSetting.modelUrl
        val modelName = personalSetting.modelName
        if (modelName.isNotEmpty() && modelUrl.isNotEmpty()) {
            val modelFile = File(getModelSaveDir(), modelName)
            Blog.d("VISION_TAG","checkModel: exists = ${modelFile.exists()},size check=${modelFile.length() == personalSetting.modelSize}")
            //default model check
            if (modelName == defaultModelFile) return

            // A download starts only for a non-default model whose file is missing or the wrong
            // size; the resumable download writes to the same path that getModelFile reads.
            if (modelFile.exists() && modelFile.length() == personalSetting.modelSize) return
            downloadModelFile(modelUrl, modelFile.absolutePath)
        }
    }
}
