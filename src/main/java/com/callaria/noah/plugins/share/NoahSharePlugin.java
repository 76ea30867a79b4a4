/*
 * Routes share-related action strings to abstract share handlers that a subclass implements.
 * execute matches the action against twelve constants and calls the single matching handler with
 * the original args and callback context. Its return value reports whether the name was handled,
 * except that shareUrlToWechat is the one matched action that returns false. Nine action names are
 * public so other code can refer to them, while three stay private.
 */
package com.callaria.noah.plugins.share;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

/**
 * 分享相关
 */
public abstract class NoahSharePlugin extends NoahPlugin {

    /**
     * 截屏生成图片分享
     */
    private static final String ACTION_SHARE_POSTER_FROM_NATIVE = "sharePosterFromNative";
    /**
     * 截屏生成图片分享在右上角
     */
    private static final String ACTION_SHARE_POSTER_FROM_CORNER = "sharePosterFromCorner";
    /**
     * 分享h5链接至微信
     */
    private static final String ACTION_SHARE_URL_TO_WECHAT = "shareUrlToWechat";

    /**
     * 分享行测移动端学习报告
     */
    public static final String ACTION_SHARE_REPORT = "shareReport";
    /**
     * 分享行测每日一练学习结果
     */
    public static final String ACTION_SHARE_EXERCISE = "shareExerciseEverdayResult";
    /**
     * 分享图片
     * 用于aidite相关分享
     */
    public static final String ACTION_SHARE_IMG = "shareImageToNative";
    /**
     * 分享签到模块活动到微信
     */
    public static final String ACTION_SHARE_MINI = "shareNativeMiniProgram";
    /**
     * 分享小程序
     */
    public static final String ACTION_SHARE_MINIPROGRAM = "shareMiniProgram";
    /**
     * 分享海报
     */
    public static final String ACTION_SHARE_POSTER = "sharePoster";
    /**
     * 新版分享h5链接至 微信+朋友圈+保存图片的入口集合
     */
    public static final String ACTION_SHOW_SHARE_VIEW = "showCommonShareView";
    /**
     * 分享活动到朋友圈，混合开发端根据contract_id替换商品分享文案
     */
    public static final String ACTION_SHARE_PROMOTION = "sharePromotion";
    /**
     * 展示的native底部分享弹窗
     */
    public static final String ACTION_SHARE_POP = "showNativeSharePop";


    /**
     * Final, so subclasses only fill in the handlers. The method returns from inside the switch
     * for the two special outcomes and otherwise falls through to the shared true at the end.
     */
    @Override
    public final boolean execute(String action, NoahArgs args, CallbackContext callbackContext) {
        // Case labels must be distinct compile-time strings, so an action reusing a name already
        // listed here would not compile. A null action throws NullPointerException from the
        // switch.
        switch (action) {
            case ACTION_SHARE_POSTER_FROM_NATIVE:
                sharePosterFromNative(args, callbackContext);
                break;
            case ACTION_SHARE_POSTER_FROM_CORNER:
                sharePosterFromCorner(args, callbackContext);
                break;
            case ACTION_SHARE_URL_TO_WECHAT:
                // Unlike the other handlers, shareUrlToWechat is protected, so code outside this
                // package and its subclasses reaches it only through execute.
                shareUrlToWechat(args, callbackContext);
                // 该动作执行后仍返回 false
                return false;
            // The handler above has already run by the time false is returned, so false there does
            // not mean the request was ignored. From this case on, each branch breaks to the
            // common true.
            case ACTION_SHARE_REPORT:
                shareReport(args, callbackContext);
                break;
            case ACTION_SHARE_EXERCISE:
                shareExerciseEverdayResult(args, callbackContext);
                break;
            case ACTION_SHARE_IMG:
                shareImageToNative(args, callbackContext);
                break;
            case ACTION_SHARE_MINI:
                shareNativeMiniProgram(args, callbackContext);
                break;
            case ACTION_SHARE_MINIPROGRAM:
                shareMiniProgram(args, callbackContext);
                break;
            case ACTION_SHARE_POSTER:
                sharePoster(args, callbackContext);
                break;
            case ACTION_SHOW_SHARE_VIEW:
                showCommonShareView(args, callbackContext);
                break;
            case ACTION_SHARE_POP:
                showNativeSharePop(args, callbackContext);
                break;
            // sharePromotion is matched last although its constant is declared before
            // showNativeSharePop. Case order has no effect because each label is compared for
            // equality.
            case ACTION_SHARE_PROMOTION:
                sharePromotion(args, callbackContext);
                break;
            // Unknown names, such as "shareVideo", return false without calling any handler.
            default:
                return false;
        }
        // Reached only through a break, meaning a handler other than shareUrlToWechat was called
        // and returned normally.
        return true;
    }

    /**
     * 截屏生成图片分享
     */
    public abstract void sharePosterFromNative(NoahArgs args, CallbackContext callbackContext);

    /**
     * 截屏生成图片分享在右上角
     */
    public abstract void sharePosterFromCorner(NoahArgs args, CallbackContext callbackContext);

    /**
     * 分享h5链接至微信
     */
    protected abstract void shareUrlToWechat(NoahArgs args, CallbackContext callbackContext);


    /**
     * 分享行测移动端学习报告
     */
    public abstract void shareReport(NoahArgs args, CallbackContext callbackContext);

    /**
     * 分享行测每日一练学习结果
     */
    public abstract void shareExerciseEverdayResult(NoahArgs args, CallbackContext callbackContext);

    /**
     * 分享图片
     * 用于aidite相关分享
     */
    public abstract void shareImageToNative(NoahArgs args, CallbackContext callbackContext);

    /**
     * 分享签到模块活动到微信
     */
    public abstract void shareNativeMiniProgram(NoahArgs args, CallbackContext callbackContext);

    /**
     * 分享海报
     */
    public abstract void sharePoster(NoahArgs args, CallbackContext callbackContext);

    /**
     * 分享小程序
     */
    public abstract void shareMiniProgram(NoahArgs args, CallbackContext callbackContext);

    /**
     * 新版分享h5链接至 微信+朋友圈+保存图片的入口集合
     */
    public abstract void showCommonShareView(NoahArgs args, CallbackContext callbackContext);

    /**
     * 展示的native底部分享弹窗
     */
    public abstract void showNativeSharePop(NoahArgs args, CallbackContext callbackContext);


    /**
     * 分享活动到朋友圈，混合开发端根据contract_id替换商品分享文案
     */
    public abstract void sharePromotion(NoahArgs args, CallbackContext callbackContext);
}
