// Stand-in for ByteDance AppLog's UriConfig: the report domain (kept, never contacted).
package com.bytedance.applog;

public class UriConfig {
    private final String domain;
    private final String loadDomain;

    private UriConfig(String domain, String loadDomain) {
        this.domain = domain;
        this.loadDomain = loadDomain;
    }

    public static UriConfig createByDomain(String domain, String loadDomain) {
        return new UriConfig(domain, loadDomain);
    }

    public String getDomain() { return domain; }
}
