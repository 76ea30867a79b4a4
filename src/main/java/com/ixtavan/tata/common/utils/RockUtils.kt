/*
 * Answers feature toggles, limits and config lookups with fixed values. Most getters return
 * hard-coded numbers, booleans, TAG_OPEN, empty lists or null, and the private string constants
 * hold key names. Only needToken and getAdjustResizeSwitch compute a result from input: needToken
 * uses a domain string and getAdjustResizeSwitch uses Build.MODEL. parseMedalIconType and the
 * listener form of getMedal both go through the single-argument getMedal lookup. No getter reads
 * shared state, so calls may come in any order, and @JvmStatic lets Java callers use them as
 * statics.
 */
package com.ixtavan.tata.common.utils

import android.os.Build
import android.util.Size

import com.ixtavan.rock.ToggleCallback
import com.ixtavan.tata.common.data.vo.GoTuTeam
import com.ixtavan.tata.common.data.vo.Medal

object RockUtils{
    private const val TAG = "RockUtils"

    /**
     * String flag values; the two tag getters below return TAG_OPEN, that is "1", and never
     * TAG_CLOSE.
     */
    const val TAG_OPEN = "1"
    const val TAG_CLOSE = "0"
    // 是否允许注册
    private const val REGISTRATION = "registration_android"
    private const val GO_TO_TEAM = "gotuTeam"
    private const val GO_TO_TEAMS = "gotuTeams"   // 用于获取gotuTeams
    /**
     * @see getGoTuTeamFetchTag
     */
    @Deprecated(message = "3.3.0版本废弃")
    private const val GO_TU_TEAM_FETCH_TAG = "gotuTeam_fetch_tag"
    private const val PULL_REMOTE_MSG_WHEN_ENTER_GO_TU_TEAM = "pull_remote_msg_when_enter_go_tu_team"
    private const val MEDAL_CONFIG = "medal_config"     // 是否支持获取勋章
    private const val MEDAL_META = "medal_meta"       // 获取勋章信息
    private const val LOCATION = "location"       // 定位SDK
    private const val TEAM_SECRET = "team_secret"
    private const val FILE_SIZE_LIMIT = "file_size_limit" // 文件大小限制
    private const val QR_PIC_SIZE_LIMIT = "qr_pic_size_limit" // 二维码图片size限制
    private const val SCHEDULE_PARTICIPANT_LIMIT = "schedule_participant_limit" // 每次邀请学生最大人数限制
    private const val ALBUM_VIDEO_DURATION = "album_video_duration" // 相册选择视频没有限制大小的情况下, 根据视频时长进行过滤
    private const val MOMENTS_VIDEO_DURATION = "moments_video_duration" // 朋友圈选择视频时长限制
    private const val NOTE_MAX_RECORD_TIME = "note_max_record_time" // 随手记音频最长录制时长, 单位：分钟
    private const val RED_PACKET_RETRY_ATTEMPTS = "red_packet_retry_attempts" // 打开/领取红包如果网络请求失败, 失败重试的次数
    private const val VIEW_SCHEDULE_DETAIL_PARTICIPANT_LIMIT = "view_schedule_detail_participant_limit" // 课表查看/修改课表中, 课次详情分页
    private const val WEBVIEW_RENDER_CRASH = "webview_render_crash" // 监听并恢复WebView render Crash
    private const val USE_CROPPY = "use_croppy" // 切换到croppy 取代UCrop 图片裁剪库
    private const val INSTALL_APP_NEW_METHOD = "install_app_new_method" // 开启安装新方法
    private const val USE_RXFFMPEG = "use_rxFFmpeg" // 使用rxFFmpeg
    private const val VIDEO_COMPRESS = "video_compress"
    private const val TRTC_SWITCH = "trtc_android" // 是否允许trtc
    private const val DISABLE_GPS_ANTI_CHEAT ="disable_gps_anti_cheat" // 是否开启gps防作弊反馈
    private const val ALLOW_FLOWER_MALL = "allow_flower_mall" // 是否开启花商城功能
    private const val JS_BUGLY = "js_bugly" // 是否开启JsBugly
    private const val SUPPORT_WORD_SCALE = "support_word_scale" // 是否开启Richtext中支持文字缩放和滚动
    private const val WEB_TOKEN_WHITE_LIST = "web_token_white_list" // Web注入Token白名单



    private const val ANDROID_CONFIG = "android_config"
    private val ADJUST_RESIZE_CONFIG = "adjust_resize_config"
    private val URL_START_WHITELIST = "url_start_whitelist" // 跳转链接白名单
    private val WEB_CLOSE_LIST = "web_close_list" // 客户端主动把h5页面关闭
    private val NET_DIAGNOSIS_PING_LIST = "net_diagnosis_ping_list" // ping list
    private val WEB_NAV_HIDE_KEY_WORDS = "web_nav_hide_key_words" // WebNavBar隐藏匹配词

    private var medalMap: Map<String, Medal> = HashMap()
    private var gotuTeams: MutableList<GoTuTeam> = ArrayList()

    /**
     * 获取大纲NoteEdit录音最长允许时间
     */
    fun getNoteMaxRecordTime() = 3

    /**
     * 获取WebView h5页面启动白名单
     */
    @JvmStatic
    fun getUrlStartWhitelist(): List<String> {
        return emptyList()
    }

    /**
     * 返回当前Web页面是否需要注入Token
     */
    @JvmStatic
    fun needToken(domain: String?): Boolean {
        // A non-null empty domain returns false at once; a null domain falls through and is
        // rejected by the null check below.
        if (domain?.isEmpty() == true) {
            return false
        }

        // This is a case-insensitive match of the exact host or any subdomain. "Portal.Example"
        // and "a.portal.example" give true, while "xportal.example" gives false because the suffix
        // must start with a dot.
        return domain != null && (domain.equals("portal.example", ignoreCase = true) ||
                domain.endsWith(".portal.example", ignoreCase = true))
    }

    /**
     * 获取客户端主动把h5页面关闭
     */
    @JvmStatic
    fun getWebCloseList(): List<String> {
        return emptyList()
    }

    /**
     * 相册选择视频时长限制
     */
    @JvmStatic
    fun getAlbumVideoDuration(): Long = 1000L * 60 * 30

    /**
     * 朋友圈视频时长限制
     */
    @JvmStatic
    fun getMomentsVideoDuration() = 10

    /**
     * 获取上传图片最大限制
     */
    @JvmStatic
    fun getQRPicSizeLimit(): Size? = null

    @JvmStatic
    fun getJsBugly(): Boolean = false

    /**
     * 获取开关
     */
    @JvmStatic
    fun getSwitch(toggleName: String): Boolean = false

    /**
     * 获取每次邀请/添加学生最大人数
     */

    @JvmStatic
    fun getScheduleParticipantLimit() = 2000


    @JvmStatic
    fun getViewScheduleDetailParticipantLimit() = 50

    @JvmStatic
    fun getRedPacketRetryAttempts() = 3

    /**
     * The result is 4 × 1024³ = 4,294,967,296. The leading Long literal makes every multiplication
     * run in Long; the product exceeds Int.MAX_VALUE (2,147,483,647) and would overflow as an Int.
     */
    @JvmStatic
    fun getLimitFileSize(): Long = 1024L * 1024 * 1024 * 4


    /**
     * Returns null for every key, so callers need their own default value.
     */
    @JvmStatic
    fun getConfig(config: String): String? {
        return null
    }


    @JvmStatic
    fun disableGpsAntiCheat(): Boolean = false

    /**
     * 批量注册标记
     */
    @JvmStatic
    fun getGoTuTeamFetchTag() = TAG_OPEN

    /**
     * 进入教学进度页, 是否拉取老师端的跟进班消息
     */
    @JvmStatic
    fun getPullRemoteMsgWhenEnterSessionOfGoTuTeamTag() = TAG_OPEN


    @JvmStatic
    fun useHwScan(): Boolean = true

    @JvmStatic
    fun isHideNav(url: String): Boolean {
        return false
    }

    /**
     * 是否开启花商城功能
     */
    fun allowFlowerMall(): Boolean {
        return false
    }


    /**
     * 判断注册是否允许
     */
    @JvmStatic
    fun checkRegistrationAllowed(callback: ToggleCallback){
    }

    /**
     * 获取NetDiagnosis Ping 列表
     */
    fun getNetDiagnosisUrls(): String? {
        return null
    }

    @JvmStatic
    fun getWebViewRenderCrash(): Boolean = false

    /**
     * SkipUtils.skipToUCropActivity starts UCrop only when this returns false.
     */
    fun useCroppy(): Boolean = true

    /**
     * True only when Build.MODEL equals one of the two listed model strings exactly, case
     * included; every other device gets false.
     */
    @JvmStatic
    fun getAdjustResizeSwitch(): Boolean {
        return Build.MODEL == "COL-AL10" || Build.MODEL == "ELE-AL00"
    }

    @JvmStatic
    fun useRxFFmpeg(): Boolean = false

    @JvmStatic
    fun supportWordScale(): Boolean = false

    @JvmStatic
    fun isInstallAppNewMethod(): Boolean = false

    @JvmStatic
    fun isAllowTeamSecret(): Boolean {
        return false
    }
    @JvmStatic
    @JvmOverloads
    fun parseMedalIconType(medalList: List<Int>, needClip: Boolean = true, clipNumber: Int = 3): List<Medal> {
        val result = ArrayList<Medal>(3)
        var medal: Medal?
        for (i in 0 until medalList.size) {
            medal = getMedal(medalList[i].toString())
            if (medal != null) {
                result.add(medal)
            }
        }
        return if (needClip && result.size > clipNumber) {
            result.take(clipNumber)
        } else {
            result
        }
    }


    fun parseMedal() {

    }

    /**
     * 根据teamId获取到指定的gotuTeam
     */
    @JvmStatic
    fun getGoTuTeamById(teamId: String?): GoTuTeam? {

        // Returns null for any teamId, including null.
        return null
    }

    fun parseGoTuTeam() {
    }

    /**
     * Returns null for any medal type; both callers below treat null as no medal.
     */
    fun getMedal(medalType: String): Medal? {
        return null
    }

    /**
     * Calls medalFromRock only when the lookup finds a medal; for null the listener is never
     * called, so callers must not wait on it.
     */
    @JvmStatic
    fun getMedal(medalType: String, listener: GetMedalListener) {
        getMedal(medalType)?.let {
            listener.medalFromRock(it)
        }
    }

    interface GetMedalListener {
        fun medalFromRock(medal: Medal)
    }

	@JvmStatic
    fun getLocationSDK(): String? {
        return null
    }

    /**
     * Returns null; callers must treat the medal config as absent.
     */
    @JvmStatic
    fun getMedalConfig(): String? {
        return null
    }
}
