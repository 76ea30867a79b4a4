/*
 * Contract for a hook that supplies an X5WebView instance.
 */
package com.callaria.noah.advance;

import com.callaria.noah.x5engine.X5WebView;

public interface IWebViewInterceptor {
  X5WebView intercept();
}
