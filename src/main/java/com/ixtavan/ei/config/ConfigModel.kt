/*
 * Holds the persisted configuration fields, each with a default. Most setters assign the field and
 * then call save() from BaseModel, so every assignment triggers its own save, and setting several
 * fields saves several times. dir, domain and logCacheDays have no such setter, so assigning them
 * does not call save() by itself. ConfigManager writes through these setters to persist its
 * mirrored values.
 */
package com.ixtavan.ei.config

import com.ixtavan.tata.library.storage.BaseModel

class ConfigModel : BaseModel() {
  var vipState: Int = 0
    set(value) {
      // The field is assigned before save() so that the save sees the new value; reversing the
      // order would persist the old one.
      field = value
      // 保存
      save()
    }
  var vipInvalidDate: String = ""
    set(value) {
      field = value
      // 保存
      save()
    }
  var exchangeRenewalHalfYear: String = ""
    set(value) {
      field = value
      // 保存
      save()
    }
  var startShowDialogTime: Long = 0
    set(value) {
      field = value
      // 保存
      save()
    }
  var pairedReading: Int = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  /**
   * There is no saving setter, so assigning dir does not itself call save().
   */
  var dir: String = ""

  var firstPublish: Long = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  var memoryTreasureChest: String = ""
    set(value) {
      field = value
      // 保存
      save()
    }

  var firstLogin: Int = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  var picBookAutoSkip: Boolean = false
    set(value) {
      field = value
      // 保存
      save()
    }

  var lastShowBuyNormalDialogTime: Long = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  var domain: String = ""

  var logReportFlag: Int = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  var appVersion: AppVersion = AppVersion()
    set(value) {
      field = value
      // 保存
      save()
    }

  var logReportVersion: Long = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  var userOpenLogFlag: Int = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  /**
   * Defaults to 7 and, like dir and domain, has no saving setter.
   */
  var logCacheDays: Int = 7

  /**
   * Defaults to 1; ConfigManager's contentType comes from user info instead and neither reads nor
   * writes this field.
   */
  var contentType: Int = 1
    set(value) {
      field = value
      // 保存
      save()
    }

  var needNotify: Boolean = true
    set(value) {
      field = value
      // 保存
      save()
    }

  var recordDuringTime: String = "8_3_12_5"
    set(value) {
      field = value
      // 保存
      save()
    }

  var whether_phone: Int = 1
    set(value) {
      field = value
      // 保存
      save()
    }

  var nick_name: String = ""
    set(value) {
      field = value
      // 保存
      save()
    }

  var stagy: String = ""
    set(value) {
      field = value
      // 保存
      save()
    }

  var vodFlag: Int = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  /**
   * LinkedHashMap keeps entries in insertion order. Only reassigning the property calls save();
   * changing entries inside the existing map does not.
   */
  var RNInterceptMap: Map<String, ContainerBean> = LinkedHashMap<String, ContainerBean>()
    set(value) {
      field = value
      // 保存
      save()
    }
  var payPopMap: Map<String, PayPopBean> = LinkedHashMap<String, PayPopBean>()
    set(value) {
      field = value
      // 保存
      save()
    }

  var privateProtocol: Boolean = false
    set(value) {
      field = value
      // 保存
      save()
    }

  var missCount: Int = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  var missVersion: Int = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  var activityCourseGuide: Int = 0
    set(value) {
      field = value
      // 保存
      save()
    }

  var showWelcome: Boolean = true
    set(value) {
      field = value
      // 保存
      save()
    }

  var showWelcome2: Boolean = true
    set(value) {
      field = value
      // 保存
      save()
    }

  var welcomeGuideFinished: Boolean = false
    set(value) {
      field = value
      // 保存
      save()
    }

  var pictureScrollGuide: String = ""
    set(value) {
      field = value
      // 保存
      save()
    }

  var weekRightsExpiredPoped: Boolean = false
    set(value) {
      field = value
      // 保存
      save()
    }

  var weekRightsPopMarkMap: Map<String, Boolean> = LinkedHashMap<String, Boolean>()
    set(value) {
      field = value
      // 保存
      save()
    }
}
