/*
 * Routes chatroom events from the SDK core to app listeners registered under a chatroom client id.
 * Three static registries, one each for client, chatroom and statistics listeners, map an id to a
 * copy-on-write set. The add methods create that set on first use, and the remove-all methods drop
 * the whole entry. Most dispatch methods first reject a missing payload with a log line. Each then
 * looks up the set for its id, returns after a warning when none is registered, and otherwise
 * posts one runnable that calls every listener in turn. Callbacks therefore run on the handler's
 * thread, not on the thread that raised the event.
 */
package com.netease.nimlib.v2.chatroom.notify;

import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatRoomStatisticsListener;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomClientListener;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomListener;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomMemberRole;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomStatus;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomKickedInfo;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMember;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomMessage;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageAttachmentUploadState;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageSendingState;
import com.netease.nimlib.sdk.v2.statistics.model.V2NIMLinkAddress;
import com.netease.nimlib.transfer.FileTransferInfo;
import com.netease.nimlib.util.CollectionUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ChatroomNotificationCenter {

    /**
     * Each registry is keyed by chatroom client id. A set silently ignores a second registration
     * of the same listener. Because iteration walks a snapshot, a set can be iterated while
     * listeners are being added or removed, without any error.
     */
    private static final SparseArray<CopyOnWriteArraySet<V2NIMChatroomListener>> chatroomListeners = new SparseArray<>();
    private static final SparseArray<CopyOnWriteArraySet<V2NIMChatroomClientListener>> clientListeners = new SparseArray<>();
    private static final SparseArray<CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener>> statisticsListeners = new SparseArray<>();

    /**
     * Shared handler for every runnable sent through post. A Handler runs its posted runnables in
     * the order they were posted, so events for one client reach listeners in the order these
     * methods were called.
     */
    private static Handler handler = com.netease.nimlib.dispatch.handler.HandlerProvider.create(NimConfig.getContext());

    /**
     * Creates the id's set lazily on first add. Returns false when the same listener is already
     * registered for that id, and true when it was newly added.
     */
    public static boolean addClientListener(int id, V2NIMChatroomClientListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(id);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            clientListeners.put(id, listeners);
        }
        return listeners.add(listener);
    }

    /**
     * Returns true when no set exists for the id at all. Otherwise it returns what the set
     * reports, so false means this listener was not in the existing set.
     */
    public static boolean removeClientListener(int id, V2NIMChatroomClientListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(id);
        if (listeners == null) {
            return true;
        }
        return listeners.remove(listener);
    }

    /**
     * Same lazy-create and duplicate rule as addClientListener, applied to the chatroom registry.
     */
    public static boolean addChatroomListener(int id, V2NIMChatroomListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            chatroomListeners.put(id, listeners);
        }
        return listeners.add(listener);
    }

    /**
     * Same return rule as removeClientListener: true when the id has no set.
     */
    public static boolean removeChatroomListener(int id, V2NIMChatroomListener listener) {
        CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            return true;
        }
        return listeners.remove(listener);
    }

    /**
     * Same lazy-create and duplicate rule as addClientListener, applied to the statistics
     * registry.
     */
    public static boolean addStatisticsListener(int id, V2NIMChatRoomStatisticsListener listener) {
        CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener> listeners = statisticsListeners.get(id);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<>();
            statisticsListeners.put(id, listeners);
        }
        return listeners.add(listener);
    }

    public static boolean removeStatisticsListener(int id, V2NIMChatRoomStatisticsListener listener) {
        CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener> listeners = statisticsListeners.get(id);
        if (listeners == null) {
            return true;
        }
        return listeners.remove(listener);
    }

    /**
     * Drops the whole set for the id. A runnable that was already posted keeps its own reference
     * to the old set, so it still calls the listeners in that set.
     */
    public static void removeClientListeners(int id) {
        clientListeners.remove(id);
    }

    public static void removeChatroomListeners(int id) {
        chatroomListeners.remove(id);
    }

    public static void removeStatisticsListeners(int id) {
        statisticsListeners.remove(id);
    }

    /**
     * Needs json or error; either may be null, but not both. The set is captured before posting,
     * and its snapshot is taken only when the runnable runs. Listeners added to the set in between
     * are therefore called too. Calling removeStatisticsListeners in that gap does not stop
     * delivery.
     */
    public static void onLbsSingleRequestRecord(int id, String json, V2NIMError error) {
        if (json == null && error == null) {
            NimLog.error("V2NIMChatroomNotificationCenter", "onChatroomLbsSingleRequestRecord, json and error is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener> listeners = statisticsListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomLbsSingleRequestRecord, listeners is null,chatroomClientId = " + id + ", json=" + json + ", error=" + error);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomLbsSingleRequestRecord, chatroomClientId=" + id + ", json=" + json + ", error=" + error);
        post(() -> {
            for (V2NIMChatRoomStatisticsListener listener : listeners) {
                listener.onChatroomLbsSingleRequestRecord(json, error);
            }
        });
    }

    /**
     * The LinkAddress is converted once, before the listener lookup, and the same V2NIMLinkAddress
     * object goes to every listener. A null address paired with a non-null error is passed through
     * as null.
     */
    public static void onConnectRecord(int id, LinkAddress linkAddress, V2NIMError error) {
        if (linkAddress == null && error == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomConnectRecord, linkAddress and error is null");
            return;
        }
        V2NIMLinkAddress v2LinkAddress = linkAddress == null ? null : toLinkAddress(linkAddress);
        CopyOnWriteArraySet<V2NIMChatRoomStatisticsListener> listeners = statisticsListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomConnectRecord, listeners is null,chatroomClientId = " + id + ", linkAddress=" + v2LinkAddress + ", error=" + error);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomConnectRecord, chatroomClientId=" + id + ", linkAddress=" + v2LinkAddress + ", error=" + error);
        post(() -> {
            for (V2NIMChatRoomStatisticsListener listener : listeners) {
                listener.onChatroomConnectRecord(v2LinkAddress, error);
            }
        });
    }

    /**
     * Flattens the host, port, IP, IP type, protocol, the address's string form and the source's
     * operation type into the public statistics model.
     */
    private static V2NIMLinkAddress toLinkAddress(LinkAddress address) {
        return new V2NIMLinkAddress(address.host, address.port, address.getIp(), address.getIpType(), address.getProtocol(), address.toString(), address.getSource().getOperationType());
    }

    /**
     * Status and error may each be null, but not both. Listeners receive the two values exactly as
     * given, for example a status together with a null error.
     */
    public static void onChatroomStatus(int id, V2NIMChatroomStatus status, V2NIMError error) {
        if (status == null && error == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomStatus, status and error is null");
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomStatus, status: " + status + ", error: " + error);
        final CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomStatus, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomStatus, error: " + error);
        post(() -> {
            for (V2NIMChatroomClientListener listener : listeners) {
                listener.onChatroomStatus(status, error);
            }
        });
    }

    /**
     * Carries no payload, so the only thing that can stop delivery is a missing listener set for
     * the id.
     */
    public static void onChatroomEntered(int id) {
        final CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomEntered, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomEntered");
        post(() -> {
            for (V2NIMChatroomClientListener listener : listeners) {
                listener.onChatroomEntered();
            }
        });
    }

    /**
     * Drops the event when error is null, so an exit is reported only together with an error
     * object.
     */
    public static void onChatroomExited(int id, V2NIMError error) {
        if (error == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomExited, error is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomExited, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomExited, error: " + error);
        post(() -> {
            for (V2NIMChatroomClientListener listener : listeners) {
                listener.onChatroomExited(error);
            }
        });
    }

    /**
     * A null kickedInfo is dropped before the registry is consulted. The same object is handed to
     * each listener.
     */
    public static void onChatroomKicked(int id, V2NIMChatroomKickedInfo kickedInfo) {
        if (kickedInfo == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomKicked, kickedInfo is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomClientListener> listeners = clientListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomKicked, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomKicked, kickedInfo: " + kickedInfo);
        post(() -> {
            for (V2NIMChatroomClientListener listener : listeners) {
                listener.onChatroomKicked(kickedInfo);
            }
        });
    }

    /**
     * Returns early when CollectionUtils reports the list as empty. Otherwise the same list object
     * goes to every listener, in the order the listeners were added.
     */
    public static void onReceiveMessages(int id, List<V2NIMChatroomMessage> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onReceiveMessages, messages is empty");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onReceiveMessages, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onReceiveMessages, messages.size: " + messages.size());
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onReceiveMessages(messages);
            }
        });
    }

    /**
     * A null message is logged at error level and dropped. sendingState and uploadState appear
     * only in the debug logs. Listeners receive just the message and must read its state from the
     * message itself.
     */
    public static void onSendMessage(int id, V2NIMChatroomMessage message, V2NIMMessageSendingState sendingState, V2NIMMessageAttachmentUploadState uploadState) {
        if (message == null) {
            NimLog.error("V2NIMChatroomNotificationCenter", "onSendMessageV2 " + id + " " + message + " " + sendingState + " " + uploadState);
            return;
        }

        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onSendMessageV2, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.debug("************ onSendMessageV2 message: " + message.getSendingState() + " " + message.getAttachmentUploadState() + " " + id + " " + message);
        NimLog.debug("************ onSendMessageV2 reason sendingState: " + sendingState);
        NimLog.debug("************ onSendMessageV2 reason uploadState: " + uploadState);
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onSendMessage(message);
            }
        });
    }

    /**
     * A null member drops the event. Otherwise the one member object is shared by all listeners.
     */
    public static void onChatroomMemberEnter(int id, V2NIMChatroomMember member) {
        if (member == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberEnter, member is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberEnter, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomMemberEnter, member: " + member);
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onChatroomMemberEnter(member);
            }
        });
    }

    /**
     * An empty or missing accountId drops the event, because listeners identify the departing
     * member only by this string.
     */
    public static void onChatroomMemberExit(int id, String accountId) {
        if (TextUtils.isEmpty(accountId)) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberExit, accountId is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberExit, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomMemberExit, accountId: " + accountId);
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onChatroomMemberExit(accountId);
            }
        });
    }

    /**
     * Needs both the previous role and the updated member; if either is null, the event is dropped
     * and nothing is posted.
     */
    public static void onChatroomMemberRoleUpdated(int id, V2NIMChatroomMemberRole previousRole, V2NIMChatroomMember member) {
        if (previousRole == null || member == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberRoleUpdated, member is null or previousRole is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberRoleUpdated, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomMemberRoleUpdated");
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onChatroomMemberRoleUpdated(previousRole, member);
            }
        });
    }

    /**
     * A null member drops the event. The role-change case goes through
     * onChatroomMemberRoleUpdated, not through this method.
     */
    public static void onChatroomMemberInfoUpdated(int id, V2NIMChatroomMember member) {
        if (member == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberInfoUpdated, member is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomMemberInfoUpdated, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomMemberInfoUpdated");
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onChatroomMemberInfoUpdated(member);
            }
        });
    }

    /**
     * A boolean payload has nothing to validate, so only the registry lookup can stop delivery.
     * This event is for the user's own ban state, which is separate from
     * onChatroomChatBannedUpdated for the whole room.
     */
    public static void onSelfChatBannedUpdated(int id, boolean chatBanned) {
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onSelfChatBannedUpdated, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onSelfChatBannedUpdated");
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onSelfChatBannedUpdated(chatBanned);
            }
        });
    }

    /**
     * tempChatBannedDuration is forwarded unchanged, with no unit conversion done here.
     */
    public static void onSelfTempChatBannedUpdated(int id, boolean tempChatBanned, long tempChatBannedDuration) {
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onSelfTempChatBannedUpdated, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onSelfTempChatBannedUpdated");
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onSelfTempChatBannedUpdated(tempChatBanned, tempChatBannedDuration);
            }
        });
    }

    /**
     * A null chatroomInfo is dropped. The same info object reaches every listener.
     */
    public static void onChatroomInfoUpdated(int id, V2NIMChatroomInfo chatroomInfo) {
        if (chatroomInfo == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomInfoUpdated, chatroom is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomInfoUpdated, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomInfoUpdated");
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onChatroomInfoUpdated(chatroomInfo);
            }
        });
    }

    /**
     * Like onSelfChatBannedUpdated, only a missing listener set stops this room-wide ban flag from
     * being delivered.
     */
    public static void onChatroomChatBannedUpdated(int id, boolean chatBanned) {
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomChatBannedUpdated, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomChatBannedUpdated");
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onChatroomChatBannedUpdated(chatBanned);
            }
        });
    }

    /**
     * An empty or missing messageRefer drops the event. duration is passed through untouched to
     * the listener method onMessageRevokedNotification.
     */
    public static void onMessageRevokeNotification(int id, String messageRefer, long duration) {
        if (TextUtils.isEmpty(messageRefer)) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onMessageRevokeNotification, messageClientId is empty");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onMessageRevokeNotification, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onMessageRevokeNotification");
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onMessageRevokedNotification(messageRefer, duration);
            }
        });
    }

    /**
     * Only null is rejected here, so an empty tag list is still delivered. This differs from
     * onReceiveMessages, which stops on an empty list.
     */
    public static void onChatroomTagsUpdated(int id, List<String> tags) {
        if (tags == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomTagsUpdated, tags is null");
            return;
        }
        final CopyOnWriteArraySet<V2NIMChatroomListener> listeners = chatroomListeners.get(id);
        if (listeners == null) {
            NimLog.warn("V2NIMChatroomNotificationCenter", "onChatroomTagsUpdated, listeners is null,chatroomClientId = " + id);
            return;
        }
        NimLog.info("V2NIMChatroomNotificationCenter", "onChatroomTagsUpdated");
        post(() -> {
            for (V2NIMChatroomListener listener : listeners) {
                listener.onChatroomTagsUpdated(tags);
            }
        });
    }

    /**
     * Every dispatch method above funnels its runnable through this shared handler.
     */
    public static void post(Runnable r) {
        handler.post(r);
    }

    // falls back to the shared handler when the info carries none
    public static void postWithHandler(Runnable r, FileTransferInfo info) {
        // A transfer's own handler, when it has one, decides the thread that runs r. In that case
        // r is not ordered with runnables sent through post.
        Handler h = info == null ? null : info.getHandler();
        if (h == null) {
            h = handler;
        }
        h.post(r);
    }
}
