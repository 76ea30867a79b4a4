/*
 * Dispatches fourteen course-related action names to abstract handlers implemented by a subclass.
 * The final execute compares the action against the constants, calls the one matching handler with
 * the unchanged arguments and callback context, and returns true straight from that case; any
 * other name returns false. Because the constants are public, other code can reference them to
 * build or compare action names instead of repeating the literal strings.
 */
package com.callaria.noah.plugins.course;

import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.NoahPlugin;

public abstract class NoahCoursePlugin extends NoahPlugin {

    /**
     * These values serve as case labels in the switch, so each must stay a compile-time constant
     * and all must be distinct. Changing a string changes the name that callers have to send.
     */
    public static final String ACTION_JUMP_CLASS = "jumpClass";
    public static final String ACTION_SHOW_COURSE_DETAIL = "showNativeCourseDetail";
    public static final String ACTION_SHOW_BOUGHT_COURSE = "showNativeBoughtCourseDetail";
    public static final String ACTION_SHOW_SECTION = "showNativeCourseSection";
    public static final String ACTION_EDU_SERVICE = "educationService";
    public static final String ACTION_BOOK_PROBLEM = "bookProblem";
    public static final String ACTION_SUBMIT_HOMEWORK = "submitHomework";
    public static final String ACTION_SHOW_LIVE = "showNativeLiving";
    public static final String ACTION_ADJUST_CLAZZ = "adjustClazz";
    public static final String ACTION_APPLY_FOR_REFUND = "applyForRefund";
    public static final String ACTION_GO_COMMENT = "goComment";
    public static final String ACTION_RECOMMEND_COURSE = "recommendCourse";
    /**
     * ACTION_SHOW_FAVOR matches "showAppFavourable". The app plugin's "showCommentFavourable" is a
     * different string and falls to this switch's default.
     */
    public static final String ACTION_SHOW_FAVOR = "showAppFavourable";
    public static final String ACTION_SHOW_ERROR_BOOK = "showErrorBookExercise";

    @Override
    public final boolean execute(String action, NoahArgs noahArgs, CallbackContext callbackContext) {
        switch (action) {
            case ACTION_JUMP_CLASS:
                jumpClass(noahArgs, callbackContext);
                return true;

            case ACTION_SHOW_COURSE_DETAIL:
                showNativeCourseDetail(noahArgs, callbackContext);
                return true;

            case ACTION_SHOW_BOUGHT_COURSE:
                showNativeBoughtCourseDetail(noahArgs, callbackContext);
                return true;

            case ACTION_SHOW_SECTION:
                showNativeCourseSection(noahArgs, callbackContext);
                return true;

            case ACTION_EDU_SERVICE:
                educationService(noahArgs, callbackContext);
                return true;

            case ACTION_BOOK_PROBLEM:
                bookProblem(noahArgs, callbackContext);
                return true;

            case ACTION_SUBMIT_HOMEWORK:
                submitHomework(noahArgs, callbackContext);
                return true;

            case ACTION_SHOW_LIVE:
                showNativeLiving(noahArgs, callbackContext);
                return true;

            case ACTION_ADJUST_CLAZZ:
                adjustClazz(noahArgs, callbackContext);
                return true;

            case ACTION_APPLY_FOR_REFUND:
                applyForRefund(noahArgs, callbackContext);
                return true;

            case ACTION_GO_COMMENT:
                goComment(noahArgs, callbackContext);
                return true;

            case ACTION_RECOMMEND_COURSE:
                recommendCourse(noahArgs, callbackContext);
                return true;

            case ACTION_SHOW_FAVOR:
                showAppFavourable(noahArgs, callbackContext);
                return true;

            case ACTION_SHOW_ERROR_BOOK:
                showErrorBookExercise(noahArgs, callbackContext);
                return true;

            // Names outside the fourteen constants, or names that differ only in case, report
            // false without calling any handler.
            default:
                return false;
        }
    }

    /**
     * Every handler gets the request's own NoahArgs and CallbackContext; this class neither reads
     * nor keeps either one.
     */
    public abstract void jumpClass(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void showNativeCourseDetail(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void showNativeBoughtCourseDetail(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void showNativeCourseSection(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void educationService(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void bookProblem(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void submitHomework(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void showNativeLiving(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void adjustClazz(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void applyForRefund(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void goComment(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void recommendCourse(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void showAppFavourable(NoahArgs noahArgs, CallbackContext callbackContext);

    public abstract void showErrorBookExercise(NoahArgs noahArgs, CallbackContext callbackContext);
}
