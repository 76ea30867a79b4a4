package com.callaria.gtlog;

/**
 * Settings of the file logger: who logs (app, version, device, user, push id), where the day files
 * go (path) and where uploads are packed (cachePath), how many days and megabytes are kept, and
 * whether lines are echoed to logcat.
 */
public class GTLogConfig {

    String appId;
    String appVersion;
    String deviceId;
    String userId;
    String pushId;
    String cachePath;
    String path;
    int keepDays;
    int maxSize;
    boolean debug;
    boolean testEnv;

    private GTLogConfig() {
    }

    public static class Builder {
        private final GTLogConfig config = new GTLogConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder deviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder userId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder pushId(String pushId) {
            config.pushId = pushId;
            return this;
        }

        public Builder cachePath(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public Builder path(String path) {
            config.path = path;
            return this;
        }

        public Builder keepDays(int keepDays) {
            config.keepDays = keepDays;
            return this;
        }

        public Builder maxSize(int megabytes) {
            config.maxSize = megabytes;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder testEnv(boolean testEnv) {
            config.testEnv = testEnv;
            return this;
        }

        public GTLogConfig build() {
            return config;
        }
    }
}
