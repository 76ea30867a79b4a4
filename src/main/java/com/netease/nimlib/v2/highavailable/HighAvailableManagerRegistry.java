/*
 * Keeps one FCS manager per app key in each of two static maps. FcsNextSwitch chooses the map on
 * every call, so both kinds can be cached for one key if the switch changes. For an FcsNextManager
 * it also records the room client ids that asked for it, and removeRoomClientId releases and drops
 * that manager once its last room is gone. The public methods are synchronized on the class, which
 * also guards the plain HashSet values.
 */
package com.netease.nimlib.v2.highavailable;

import com.netease.nimlib.biz.fcs.AbstractFcsManager;
import com.netease.nimlib.biz.fcs.FcsNextSwitch;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.plugin.PluginManager2;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class HighAvailableManagerRegistry {
    private static final Map<String, AbstractFcsManager> defaultManagers = new ConcurrentHashMap<>();
    private static final Map<String, AbstractFcsManager> fcsNextManagers = new ConcurrentHashMap<>();
    private static final Map<String, Set<Integer>> roomClientIdsByAppKey = new ConcurrentHashMap<>();

    /**
     * The room client id only shapes a newly created manager; a reused manager keeps the id it was
     * created with, and this id is just recorded.
     */
    public static synchronized AbstractFcsManager getInstance(String appKey, int roomClientId) {
        boolean useFCSNext = FcsNextSwitch.isEnabled();
        Map<String, AbstractFcsManager> managers = useFCSNext ? fcsNextManagers : defaultManagers;
        AbstractFcsManager manager = managers.get(appKey);
        if (manager == null) {
            manager = createManager(appKey, roomClientId, useFCSNext);
            managers.put(appKey, manager);
            NimLog.d("V2HighAvailableManager", "getInstance create manager, appKey=" + appKey
                    + ", chatroomClientId=" + roomClientId + ", useFCSNext=" + useFCSNext
                    + ", manager=" + manager.getClass().getSimpleName());
        } else {
            NimLog.d("V2HighAvailableManager", "getInstance reuse manager, appKey=" + appKey
                    + ", chatroomClientId=" + roomClientId + ", useFCSNext=" + useFCSNext
                    + ", manager=" + manager.getClass().getSimpleName());
        }
        if (manager instanceof FcsNextManager) {
            recordRoomClientId(appKey, roomClientId);
        }
        if (useFCSNext && defaultManagers.containsKey(appKey)) {
            NimLog.d("V2HighAvailableManager", "getInstance use FCSNext while default manager also cached, appKey=" + appKey);
        } else if (!useFCSNext && fcsNextManagers.containsKey(appKey)) {
            NimLog.d("V2HighAvailableManager", "getInstance use default manager while FCSNext manager also cached, appKey=" + appKey);
        }
        return manager;
    }

    /**
     * Runs only inside the synchronized public methods, which is what keeps the unsynchronized
     * HashSet consistent.
     */
    private static void recordRoomClientId(String appKey, int roomClientId) {
        Set<Integer> clientIds = roomClientIdsByAppKey.get(appKey);
        if (clientIds == null) {
            clientIds = new HashSet<>();
            roomClientIdsByAppKey.put(appKey, clientIds);
        }
        clientIds.add(roomClientId);
    }

    private static AbstractFcsManager createManager(String appKey, int roomClientId, boolean useFCSNext) {
        if (useFCSNext) {
            return new FcsNextManager(appKey, roomClientId);
        }
        return PluginManager2.getInstance().getFcsManagerFactory().createFcsManager(appKey, roomClientId);
    }

    /**
     * Example: rooms 3 and 5 are recorded for a key. Removing 3 leaves {5}, and the manager stays.
     * Removing 5 empties the set and removes the key, so the manager is released and dropped, and
     * the next getInstance builds a new one. A cached default manager is told about the removal
     * but is never released here.
     */
    public static synchronized void removeRoomClientId(int roomClientId, String appKey) {
        NimLog.d("V2HighAvailableManager", "removeRoomClientId " + roomClientId + " " + appKey);
        Map<String, AbstractFcsManager> fcsNextManagerMap = fcsNextManagers;
        AbstractFcsManager fcsNextManager = fcsNextManagerMap.get(appKey);
        if (fcsNextManager instanceof FcsNextManager) {
            fcsNextManager.updateTaskTag(roomClientId, appKey);
            Set<Integer> clientIds = roomClientIdsByAppKey.get(appKey);
            if (clientIds != null) {
                clientIds.remove(roomClientId);
                if (clientIds.isEmpty()) {
                    roomClientIdsByAppKey.remove(appKey);
                }
            }
            if (roomClientIdsByAppKey.get(appKey) == null) {
                NimLog.d("V2HighAvailableManager", "unInit " + roomClientId + " " + appKey);
                ((FcsNextManager) fcsNextManager).release(appKey);
                fcsNextManagerMap.remove(appKey);
            }
        }
        AbstractFcsManager defaultManager = defaultManagers.get(appKey);
        if (defaultManager != null) {
            defaultManager.updateTaskTag(roomClientId, appKey);
        }
    }
}
