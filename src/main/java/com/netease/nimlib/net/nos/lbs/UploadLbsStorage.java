/*
 * Persists one UploadCache per UploadKey as a JSON string in the private SharedPreferences file
 * IM_NOS_LBS, under the key's storage key. save writes last_refresh_time, config and uploadAddrs,
 * and load reads those three fields back. Both log and swallow failures, so a failed load looks
 * like a miss to NosLbsManager.
 */
package com.netease.nimlib.net.nos.lbs;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** IM NOS LBS 缓存持久化存储。 */
public class UploadLbsStorage {
    public void save(Context context, UploadCache cache) {
        try {
            JSONObject json = new JSONObject();
            JsonUtils.put(json, "last_refresh_time", cache.getLastRefreshTime());
            JsonUtils.put(json, "config", cache.getConfig().toJson());
            JSONArray addresses = new JSONArray();
            for (UploadAddress address : cache.getAddresses()) {
                addresses.put(address.toJson());
            }
            JsonUtils.put(json, "uploadAddrs", addresses);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so save does not block on disk I/O and reports no disk error.
            getPreferences(context).edit().putString(cache.getKey().getStorageKey(), json.toString()).apply();
            NimLog.d("IMNosLbsStorage", "save IM NOS upload cache, key=" + cache.getKey()
                    + ", storageKey=" + cache.getKey().getStorageKey()
                    + ", addressCount=" + cache.getAddresses().size()
                    + ", lastSuccessfulRefreshTime=" + cache.getLastRefreshTime());
        } catch (Throwable e) {
            NimLog.e("IMNosLbsStorage", "save failed, key=" + cache.getKey(), e);
        }
    }

    public UploadCache load(Context context, UploadKey key) {
        try {
            // A missing entry passes null to JsonUtils.parse, and a null result counts as a miss.
            JSONObject json = JsonUtils.parse(getPreferences(context).getString(key.getStorageKey(), null));
            if (json == null) {
                NimLog.d("IMNosLbsStorage", "load IM NOS upload cache miss, key=" + key
                        + ", storageKey=" + key.getStorageKey());
                return null;
            }
            JSONArray addressArray = json.optJSONArray("uploadAddrs");
            List<UploadAddress> addresses = new ArrayList<>();
            if (addressArray != null) {
                for (int i = 0; i < addressArray.length(); i++) {
                    // Entries that UploadAddress.parse rejects are dropped while the rest still
                    // load.
                    UploadAddress address = UploadAddress.parse(addressArray.optJSONObject(i));
                    if (address != null) {
                        addresses.add(address);
                    }
                }
            }
            // A missing time reads as 0.
            long lastRefreshTime = json.optLong("last_refresh_time", 0L);
            UploadConfig config = UploadConfig.parse(json.optJSONObject("config"));
            NimLog.d("IMNosLbsStorage", "load IM NOS upload cache hit, key=" + key
                    + ", storageKey=" + key.getStorageKey()
                    + ", addressCount=" + addresses.size()
                    + ", lastSuccessfulRefreshTime=" + lastRefreshTime);
            return new UploadCache(key, addresses, config, lastRefreshTime);
        } catch (Throwable e) {
            NimLog.e("IMNosLbsStorage", "load failed, key=" + key, e);
            // Any exception reads as a miss, which makes loadValidCacheByKey return null and the
            // manager refresh from LBS.
            return null;
        }
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("IM_NOS_LBS", Context.MODE_PRIVATE);
    }
}
