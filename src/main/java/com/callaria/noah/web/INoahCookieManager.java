package com.callaria.noah.web;

/**
 * Cookie operations needed by the web layer, declared without reference to any particular WebView
 * engine.
 */
public interface INoahCookieManager {
    /**
     * Sets whether the application's {@code WebView} instances send and accept cookies.
     */
    void setCookiesEnabled(boolean accept);

    /**
     * Sets the cookie for the given url.
     * <p>
     * <b>Note: </b> On devices running Android L and above, it is possible for
     * the web view to reject the cookie if it is attempting to add a cookie to
     * a secure url, but uses a domain that cannot be used for that url. In that
     * case, in order to ensure that this call succeeds, the domain must have a
     * leading dot, for example "domain=example.com" &rarr;
     * "domain=.example.com".
     *
     * @param url   the URL for which the cookie is to be set
     * @param value the cookie as a string, using the format of the 'Set-Cookie' HTTP
     *              response header
     */
    void setCookie(String url, String value);

    /**
     * Declared with no contract here. What it persists and whether it blocks is left to each
     * implementation.
     */
    void flush();

    /**
     * Gets the cookies for the given url.
     */
    String getCookie(String url);

    /**
     * Clears the cookies.
     */
    void clearCookies();
}
