// Stand-in for the GTLog logging SDK (not served by any registry): the settings GTLog.init takes.
package com.callaria.gtlog;

public class GTLogConfig {
    String path;
    int keepDays;

    public static class Builder {
        private final GTLogConfig config = new GTLogConfig();

        public Builder appId(String v) { return this; }
        public Builder appVersion(String v) { return this; }
        public Builder deviceId(String v) { return this; }
        public Builder userId(String v) { return this; }
        public Builder pushId(String v) { return this; }
        public Builder cachePath(String v) { return this; }
        public Builder path(String v) { config.path = v; return this; }
        public Builder keepDays(int v) { config.keepDays = v; return this; }
        public Builder maxSize(int v) { return this; }
        public Builder debug(boolean v) { return this; }
        public Builder testEnv(boolean v) { return this; }
        public GTLogConfig build() { return config; }
    }
}
