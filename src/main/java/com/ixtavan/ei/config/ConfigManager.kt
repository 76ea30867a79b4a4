/*
 * Exposes app configuration as a lazily created singleton whose properties mostly mirror a
 * persisted ConfigModel. Each mirrored property copies its model value once, when the manager is
 * constructed. On assignment it updates its own field and then the model, whose setter saves it. A
 * few properties instead read live from the logged-in user held by AuthManager, so they follow
 * login state rather than stored values. Reads of mirrored properties return the cached field, so
 * a change made directly on the model after construction is not seen through this manager.
 */
package com.ixtavan.ei.config

import com.ixtavan.ei.common.storage.BaseModelManager
import com.ixtavan.ei.user.AuthManager

class ConfigManager : BaseModelManager<ConfigModel>(ConfigModel::class.java) {

  companion object {
    @JvmStatic
    val instance: ConfigManager by lazy {
      ConfigManager()
    }
  }

  // 读取时以当前登录用户信息为准
  var firstLogin: Int = 0
    get() = AuthManager.getInstance().userInfo?.firstLogin ?: 0

  /**
   * The pattern repeats below: the initializer snapshots the model value, and the setter writes
   * the field first, then the model, which persists it.
   */
  var activityCourseGuide: Int = model.activityCourseGuide
    set(value) {
      field = value
      model.activityCourseGuide = value
    }

  var memoryTreasureChest: String = model.memoryTreasureChest
    set(value) {
      field = value
      model.memoryTreasureChest = value
    }

  var vipState: Int = model.vipState
    set(value) {
      field = value
      model.vipState = value
    }

  var vipInvalidDate: String = model.vipInvalidDate
    set(value) {
      field = value
      model.vipInvalidDate = value
    }

  var exchangeRenewalHalfYear: String = model.exchangeRenewalHalfYear
    set(value) {
      field = value
      model.exchangeRenewalHalfYear = value
    }

  var startShowDialogTime: Long = model.startShowDialogTime
    set(value) {
      field = value
      model.startShowDialogTime = value
    }

  var pairedReading: Int = model.pairedReading
    set(value) {
      field = value
      model.pairedReading = value
    }

  var dir: String = model.dir
    set(value) {
      field = value
      model.dir = value
    }

  var domain: String = model.domain
    set(value) {
      field = value
      model.domain = value
    }

  var logReportFlag: Int = model.logReportFlag
    set(value) {
      field = value
      model.logReportFlag = value
      // 上报关闭时，同时清空用户日志开关
      if (value == 0) {
        // This goes through userOpenLogFlag's own setter, so the cleared flag is persisted as
        // well; a nonzero report flag leaves the user flag as it was.
        userOpenLogFlag = 0
      }
    }

  var appVersion: AppVersion = model.appVersion
    set(value) {
      field = value
      model.appVersion = value
    }

  var logReportVersion: Long = model.logReportVersion
    set(value) {
      field = value
      model.logReportVersion = value
    }

  var userOpenLogFlag: Int = model.userOpenLogFlag
    set(value) {
      field = value
      model.userOpenLogFlag = value
    }

  /**
   * There is no setter that forwards to the model, so assigning this changes only this instance
   * and nothing is saved.
   */
  var logCacheDays: Int = model.logCacheDays

  var lastShowBuyNormalDialogTime: Long = model.lastShowBuyNormalDialogTime
    set(value) {
      field = value
      model.lastShowBuyNormalDialogTime = value
    }

  /**
   * Starts as a fresh SpeechConfig rather than a model value, and is never written to the model.
   */
  var speechConfig: SpeechConfig = SpeechConfig()

  var privateProtocol: Boolean = model.privateProtocol
    set(value) {
      field = value
      model.privateProtocol = value
    }

  var firstPublish: Long = model.firstPublish
    set(value) {
      field = value
      model.firstPublish = value
    }

  var picBookAutoSkip: Boolean = model.picBookAutoSkip
    set(value) {
      field = value
      model.picBookAutoSkip = value
    }

  /**
   * Read once from the user's userTag at construction, or 0 with no user; it is not refreshed
   * later and is not written to the model.
   */
  var contentType: Int = AuthManager.getInstance().userInfo?.userTag ?: 0

  var needNotify: Boolean = model.needNotify
    set(value) {
      field = value
      model.needNotify = value
    }

  var recordDuringTime: String = model.recordDuringTime
    set(value) {
      field = value
      model.recordDuringTime = value
    }

  var whether_phone: Int = 1
    get() {
      // Returns 1 when there is no user or no strategy; the value comes from the user info, not
      // from the model.
      return AuthManager.getInstance().userInfo?.stgy?.whether_phone ?: 1
    }
    set(value) {
      field = value
    }

  var nick_name: String = ""
    get() {
      return AuthManager.getInstance().userInfo?.nickName ?: ""
    }
    set(value) {
      field = value
      model.nick_name = value
      // Also pushes the name into the current user's info, when there is one, so the getter
      // returns the new name at once; the model copy is saved by its setter.
      AuthManager.getInstance().userInfo?.nickName = value
    }

  var stagy: String = ""
    get() {
      // Empty string when there is no user or no strategy.
      var strategy = AuthManager.getInstance().userInfo?.stgy?.stagy
      return strategy ?: ""
    }
    set(value) {
      field = value
    }

  var vodFlag: Int = model.vodFlag
    set(value) {
      field = value
      model.vodFlag = value
    }

  /**
   * The map is held by reference; a change is persisted only by assigning a new map, since only
   * reassignment reaches the model's saving setter.
   */
  var RNInterceptMap: Map<String, ContainerBean> = model.RNInterceptMap
    set(value) {
      field = value
      model.RNInterceptMap = value
    }

  var payPopMap: Map<String, PayPopBean> = model.payPopMap
    set(value) {
      field = value
      model.payPopMap = value
    }

  var missCount: Int = model.missCount
    set(value) {
      field = value
      model.missCount = value
    }

  var missVersion: Int = model.missVersion
    set(value) {
      field = value
      model.missVersion = value
    }

  var showWelcome: Boolean = model.showWelcome
    set(value) {
      field = value
      model.showWelcome = value
    }

  var showWelcome2: Boolean = model.showWelcome2
    set(value) {
      field = value
      model.showWelcome2 = value
    }

  var welcomeGuideFinished: Boolean = model.welcomeGuideFinished
    set(value) {
      field = value
      model.welcomeGuideFinished = value
    }

  var pictureScrollGuide: String = model.pictureScrollGuide
    set(value) {
      field = value
      model.pictureScrollGuide = value
    }

  var weekRightsExpiredPoped: Boolean = model.weekRightsExpiredPoped
    set(value) {
      field = value
      model.weekRightsExpiredPoped = value
    }

  var weekRightsPopMarkMap: Map<String, Boolean> = model.weekRightsPopMarkMap
    set(value) {
      field = value
      model.weekRightsPopMarkMap = value
    }
}
