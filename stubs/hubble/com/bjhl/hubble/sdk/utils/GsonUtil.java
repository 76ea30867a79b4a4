// Stand-in for bjhl Hubble GsonUtil: one shared Gson.
package com.bjhl.hubble.sdk.utils;

import com.google.gson.Gson;

public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {}

    public static Gson getGson() {
        return GSON;
    }
}
