/*
 * Unchecked exception carrying only a message, so throwers need not declare it.
 */
package com.ixtavan.tata.common.webbrowser;

public class WebViewCrashException extends RuntimeException{
    public WebViewCrashException(String msg){
        super(msg);
    }
}
