/*
 * Immutable pair of optional interceptors, one for the WebView and one for requests, assembled
 * through the nested Builder; either stays null if the Builder was never given one.
 */
package com.callaria.noah.advance;

public class NoahStrategy {

  private IWebViewInterceptor webViewInterceptor;
  private IRequestInterceptor requestInterceptor;

  private NoahStrategy(IWebViewInterceptor webViewInterceptor, IRequestInterceptor requestInterceptor) {
    this.webViewInterceptor = webViewInterceptor;
    this.requestInterceptor = requestInterceptor;
  }

  public IWebViewInterceptor getWebViewInterceptor() {
    return webViewInterceptor;
  }

  public IRequestInterceptor getRequestInterceptor() {
    return requestInterceptor;
  }

  /**
   * The overloaded add picks the slot by the argument's static type, and a second add of the same
   * kind replaces the first.
   */
  public static class Builder {
    private IWebViewInterceptor webViewInterceptor;
    private IRequestInterceptor requestInterceptor;

    public Builder() {

    }

    public Builder add(IWebViewInterceptor wi) {
      this.webViewInterceptor = wi;
      return this;
    }

    public Builder add(IRequestInterceptor ri) {
      this.requestInterceptor = ri;
      return this;
    }

    public NoahStrategy build() {
      return new NoahStrategy(webViewInterceptor, requestInterceptor);
    }
  }
}
