/*
 * Dispatches study-related action strings to eighteen abstract handlers. These cover question
 * flow, exam and homework pages, audio recording and playback, media picking, beginner-guide marks
 * and offline caches. execute compares the action against eighteen constants and calls the one
 * matching handler with the unchanged args and callback context, then returns true; an unknown
 * name returns false with no call. Handlers return nothing, and execute passes back only that
 * boolean, so data such as a mark that was read has no return path through execute itself.
 */
package com.callaria.noah.plugins.study;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

/**
 * 学情相关
 */
public abstract class NoahStudyPlugin extends NoahPlugin {

    /**
     * These constants are private, so other code has no named reference to these action strings.
     * Each value must match the incoming name exactly and be unique among the case labels.
     */
    private static final String ACTION_LOAD_NEXT_QUESTION = "loadNextQuestion";                             // 加载下一题
    private static final String ACTION_GO_HOMEWORK_ANALYSIS = "goHomeworkAnalysis";                             // 跳转作业解析
    private static final String ACTION_HANDLE_CALENDAR = "handleCalendar";                                  //日历插入
    private static final String ACTION_GOTO_FINAL_EXAM = "goFinalExamLookParse";                               //前往期末考试解析
    private static final String ACTION_OPEN_MATERIAL = "openMaterial";                                      //打开原生资料页面
    private static final String ACTION_GOTO_DIAGNOSTIC_FINAL_EXAM = "goToDiagnosticOrFinalExam";           //前往考试测试
    private static final String ACTION_SPEAK_EVALUATE = "speakEvaluate";                                       //口语评测
    private static final String ACTION_GET_BEGINNER_GUIDE_MARK = "getBeginnerGuideMarkFromNative";       // 获取新手指导新手标记
    private static final String ACTION_SET_BEGINNER_GUIDE_MARK = "setBeginnerGuideMarkFromNative";       // 设置新手指导新手标记
    /**
     * recordingAudioFromNative and codePracticeAudioRecord carry the same description but are
     * separate actions calling separate handlers, so a subclass can treat the two recordings
     * differently.
     */
    private static final String ACTION_RECORDING_AUDIO_FROM_NATIVE = "recordingAudioFromNative";       //唤起 native 层的语音录制行为
    private static final String ACTION_CODE_PRACTICE_AUDIO_RECORD = "codePracticeAudioRecord";       //唤起 native 层的语音录制行为
    private static final String ACTION_AUDIO_PLAY = "audioPlay";       //唤起 native 层播放音频
    private static final String ACTION_CHOOSE_PIC_VIDEO_FROM_ALBUM = "choosePictureOrVideoFromAlbum"; // 唤起 native 相册行为以选择图片/视频
    private static final String ACTION_GOTO_PLAY_VIDEO = "goToPlayVideo";  //跳转播放本地视频
    private static final String ACTION_GOTO_QUIZ = "goToClassroomQuiz";    //跳转课堂测验页面
    private static final String ACTION_CACHE_AUDIO_LIST = "cacheAudioList";    //缓存audios
    private static final String ACTION_SHARE_STAGE_REPORT = "shareStageReport";    //分享阶段报告
    private static final String ACTION_REFRESH_OFFLINE_CACHE = "refreshOfflineCache";    //刷新离线缓存

    /**
     * Final, so a subclass cannot add or reroute actions and only implements the handlers below.
     */
    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // Matching uses String.equals, so case order has no effect; the two exam actions appear
        // here in a different order from their constants. A null action throws
        // NullPointerException here.
        switch (action) {
            case ACTION_LOAD_NEXT_QUESTION:
                loadNextQuestion(args, callbackContext);
                break;
            case ACTION_GO_HOMEWORK_ANALYSIS:
                goHomeworkAnalysis(args, callbackContext);
                break;
            case ACTION_HANDLE_CALENDAR:
                handleCalendar(args, callbackContext);
                break;
            // goToDiagnosticOrFinalExam and goFinalExamLookParse are distinct names, so
            // "goFinalExamLookParse" reaches only its own handler and never the
            // goToDiagnosticOrFinalExam one.
            case ACTION_GOTO_DIAGNOSTIC_FINAL_EXAM:
                goToDiagnosticOrFinalExam(args, callbackContext);
                break;
            case ACTION_GOTO_FINAL_EXAM:
                goFinalExamLookParse(args, callbackContext);
                break;
            case ACTION_OPEN_MATERIAL:
                openMaterial(args, callbackContext);
                break;
            case ACTION_SPEAK_EVALUATE:
                speakEvaluate(args, callbackContext);
                break;
            // The get and set beginner-guide actions are two separate names. execute keeps no mark
            // itself, so any stored value lives in the subclass.
            case ACTION_GET_BEGINNER_GUIDE_MARK:
                getBeginnerGuideMarkFromNative(args, callbackContext);
                break;
            case ACTION_SET_BEGINNER_GUIDE_MARK:
                setBeginnerGuideMarkFromNative(args, callbackContext);
                break;
            case ACTION_RECORDING_AUDIO_FROM_NATIVE:
                recordingAudioFromNative(args, callbackContext);
                break;
            case ACTION_CODE_PRACTICE_AUDIO_RECORD:
                codePracticeAudioRecord(args, callbackContext);
                break;
            case ACTION_AUDIO_PLAY:
                audioPlay(args, callbackContext);
                break;
            case ACTION_CHOOSE_PIC_VIDEO_FROM_ALBUM:
                choosePictureOrVideoFromAlbum(args, callbackContext);
                break;
            case ACTION_GOTO_PLAY_VIDEO:
                goToPlayVideo(args, callbackContext);
                break;
            case ACTION_GOTO_QUIZ:
                goToClassroomQuiz(args, callbackContext);
                break;
            // The true returned here, as for every matched case, only means the handler was
            // called. It says nothing about whether caching succeeded.
            case ACTION_CACHE_AUDIO_LIST:
                cacheAudioList(args, callbackContext);
                break;
            case ACTION_SHARE_STAGE_REPORT:
                shareStageReport(args, callbackContext);
                break;
            case ACTION_REFRESH_OFFLINE_CACHE:
                refreshOfflineCache(args, callbackContext);
                break;
            // An unknown name, for example "loadPrevQuestion", returns false and calls no handler.
            default:
                return false;
        }
        // Reached after any matched handler returns normally. An exception from a handler
        // propagates instead of producing a result.
        return true;
    }

    /**
     * 加载下一题
     */
    public abstract void loadNextQuestion(NoahArgs args, CallbackContext callbackContext);

    /**
     * 跳转作业解析
     */
    public abstract void goHomeworkAnalysis(NoahArgs args, CallbackContext callbackContext);

    /**
     * 日历插入
     */
    public abstract void handleCalendar(NoahArgs args, CallbackContext callbackContext);

    /**
     * 前往测试页
     */
    public abstract void goToDiagnosticOrFinalExam(NoahArgs args, CallbackContext callbackContext);

    /**
     * 前往期末考查看解析页
     */
    public abstract void goFinalExamLookParse(NoahArgs args, CallbackContext callbackContext);

    /**
     * 打开原生资料页面
     */
    public abstract void openMaterial(NoahArgs args, CallbackContext callbackContext);

    /**
     * 口语评测
     */
    public abstract void speakEvaluate(NoahArgs args, CallbackContext callbackContext);

    /**
     * 获取新手指导新手标记
     *
     */
    public abstract void getBeginnerGuideMarkFromNative(NoahArgs args, CallbackContext callbackContext);

    /**
     * 设置新手指导新手标记
     */
    public abstract void setBeginnerGuideMarkFromNative(NoahArgs args, CallbackContext callbackContext);

    /**
     * 唤起 native 层的语音录制行为
     */
    public abstract void recordingAudioFromNative(NoahArgs args, CallbackContext callbackContext);

    /**
     * 唤起 native 层的语音录制行为
     */
    public abstract void codePracticeAudioRecord(NoahArgs args, CallbackContext callbackContext);

    /**
     * 唤起 native 层播放音频
     */
    public abstract void audioPlay(NoahArgs args, CallbackContext callbackContext);


    /**
     * 唤起 native 相册行为以选择图片/视频
     *
     */
    public abstract void choosePictureOrVideoFromAlbum(NoahArgs args, CallbackContext callbackContext);

    /**
     * 跳转播放本地视频
     */
    public abstract void goToPlayVideo(NoahArgs args, CallbackContext callbackContext);


    /**
     * 跳转课堂测验页面
     *
     */
    public abstract void goToClassroomQuiz(NoahArgs args, CallbackContext callbackContext);

    /**
     * 缓存audio
     */
    public abstract void cacheAudioList(NoahArgs args, CallbackContext callbackContext);

    /**
     * 分享阶段报告
     */
    public abstract void shareStageReport(NoahArgs args, CallbackContext callbackContext);

    /**
     * 刷新离线资源包
     */
    public abstract void refreshOfflineCache(NoahArgs args, CallbackContext callbackContext);


}
