// Stand-in for ByteDance AppLog's InitConfig: the settings the app passes to AppLog.init.
package com.bytedance.applog;

public class InitConfig {
    private final String aid;
    private final String channel;
    private UriConfig uriConfig;
    private boolean autoStart = true;
    private boolean autoTrackEnabled = true;
    private boolean logEnable;
    private boolean oaidEnabled = true;
    private ILogger logger;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() { return aid; }
    public String getChannel() { return channel; }
    public UriConfig getUriConfig() { return uriConfig; }
    public void setUriConfig(UriConfig uriConfig) { this.uriConfig = uriConfig; }
    public boolean getAutoStart() { return autoStart; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
    public boolean isAutoTrackEnabled() { return autoTrackEnabled; }
    public void setAutoTrackEnabled(boolean enabled) { this.autoTrackEnabled = enabled; }
    public boolean isLogEnable() { return logEnable; }
    public void setLogEnable(boolean logEnable) { this.logEnable = logEnable; }
    public boolean isOaidEnabled() { return oaidEnabled; }
    public void setOaidEnabled(boolean enabled) { this.oaidEnabled = enabled; }
    public ILogger getLogger() { return logger; }
    public void setLogger(ILogger logger) { this.logger = logger; }
}
