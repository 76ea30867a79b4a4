/*
 * Contract that a web page container implements so hybrid code can read its URLs, context, Handler
 * and Activity, and toggle its loading view. It also loads new pages and stores settings supplied
 * by the page. The constants are permission request codes and message codes, and each value is
 * distinct within its group.
 */
package com.ixtavan.tata.common.webbrowser.hybrid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public interface INoahContainer {

    int PERMISSION_CODE_STORAGE = 1001;
    int PERMISSION_CODE_CALENDAR = 1002;

    int MESSAGE_ERROR = 13;
    int MESSAGE_HIDE_BAR = 11;
    int MESSAGE_HIDE_BAR_NEW = 14;
    int MESSAGE_SHOW_BAR = 12;
    int MESSAGE_SHARE_COURSE = 15;
    int MESSAGE_SAVE_PIC_SUCCESS = 16;
    int MESSAGE_SAVE_PIC_FAILURE = 17;
    int MESSAGE_CURRENT_LIMIT = 18;
    int MESSAGE_SHOW_RIGHT_BUTTON = 19;
    int MESSAGE_HIDE_RIGHT_CONTAINER = 20;
    int MESSAGE_SET_TITLE = 21;
    int MESSAGE_HIDE_STATUS_BAR = 22;


    String getUrl();
    String getOriginUrl();
    Context getContext();
    Handler getHandler();
    void showPageLoadingView();
    void hidePageLoadingView();
    Activity getActivity();

    void loadNewPage(String url);
    /**
     * Same as the single-argument form, with extra string parameters passed along for the new
     * page.
     */
    void loadNewPage(String url, HashMap<String, String> params);

    void setWebBackScheme(String scheme);
    void setOrderInfo(String productId, String productName, String productType);
    void setAuthFuncName(String authFuncName);
    void setExerciseEverydayNumber(String number);
    void setAfterLoginUrl(boolean landscape, String afterLoginUrl);

}
