// Stand-in for AndroidAutoSize's registry of per-activity adaptation settings.
package me.jessyan.autosize.external;

import java.util.HashMap;
import java.util.Map;

public class ExternalAdaptManager {
    private final Map<String, ExternalAdaptInfo> infos = new HashMap<>();

    public ExternalAdaptManager addExternalAdaptInfoOfActivity(Class<?> cls, ExternalAdaptInfo info) {
        infos.put(cls.getCanonicalName(), info);
        return this;
    }

    public ExternalAdaptInfo getExternalAdaptInfoOfActivity(Class<?> cls) {
        return infos.get(cls.getCanonicalName());
    }
}
