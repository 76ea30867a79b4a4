/*
 * Contract for supplying a substitute response for a WebView request URL, or null.
 */
package com.callaria.noah.advance;

import com.callaria.noah.NoahManager;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public interface IRequestInterceptor {
  WebResourceResponse intercept(NoahManager nm, WebView v, String scheme);
}
