// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's in-memory IM server and this device's store: accounts and their tokens,
 * users, teams, and each account's messages and recent contacts. A test registers accounts
 * here and plays other accounts with {@link #sendAs}.
 */
public final class NimServer {
    private NimServer() {}

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, List<IMMessage>> messages = new HashMap<>();
    private static final Map<String, Map<String, RecentStore>> recents = new HashMap<>();
    private static final Map<String, List<Observer<Object>>> observers = new HashMap<>();
    static final Map<String, NimUserInfo> users = new HashMap<>();
    public static final Map<String, Team> teams = new LinkedHashMap<>();
    public static final Map<String, Map<String, TeamMember>> teamMembers = new HashMap<>();
    /** Other devices signed in with this device's account (a test signs them in with {@link #signInElsewhere}). */
    private static final List<OnlineClient> otherClients = new ArrayList<>();
    private static long lastServerId;
    /** Server time of the last delivered message: each one gets a later time than the one before. */
    private static long lastTime;

    static StatusCode status = StatusCode.UNLOGIN;
    /** The account signed in on this device, or null. */
    static String account;
    /** The session the user is looking at ("all" / null for every / none). */
    static String chattingId;
    static SessionTypeEnum chattingType;

    public static synchronized void registerAccount(String account, String token) { tokens.put(account, token); }

    /** Drops every account, message and observer (between tests). */
    public static synchronized void reset() {
        tokens.clear(); messages.clear(); recents.clear(); observers.clear(); users.clear(); teams.clear(); teamMembers.clear(); otherClients.clear();
        status = StatusCode.UNLOGIN; account = null; chattingId = null;
        synchronized (NIMClient.class) { NIMClient.services.clear(); }
    }

    public static String account() { return account; }

    /** Checks the token against the one the server holds for the account; returns a response code. */
    public static synchronized int login(LoginInfo info) {
        setStatus(StatusCode.LOGINING);
        String expected = info == null ? null : tokens.get(info.getAccount());
        int code = expected == null ? ResponseCode.RES_ENONEXIST
                : expected.equals(info.getToken()) ? ResponseCode.RES_SUCCESS : ResponseCode.RES_EUIDPASS;
        if (code == ResponseCode.RES_SUCCESS) {
            account = info.getAccount();
            setStatus(StatusCode.LOGINED);
            emit("loginSyncStatus", com.netease.nimlib.sdk.auth.constant.LoginSyncStatus.BEGIN_SYNC);
            emit("loginSyncStatus", com.netease.nimlib.sdk.auth.constant.LoginSyncStatus.SYNC_COMPLETED);
        } else {
            account = null;
            setStatus(code == ResponseCode.RES_EUIDPASS ? StatusCode.PWD_ERROR : StatusCode.UNLOGIN);
        }
        return code;
    }

    public static synchronized void logout() {
        account = null;
        setStatus(StatusCode.UNLOGIN);
    }

    /** Another device of the given client type signs in with this device's account. */
    public static synchronized OnlineClient signInElsewhere(int clientType) {
        OnlineClient client = new Client(newUuid(), clientType);
        otherClients.add(client);
        return client;
    }

    public static synchronized List<OnlineClient> otherClients() { return new ArrayList<>(otherClients); }

    /** Signs the other device out; false when it is not signed in. */
    public static synchronized boolean kick(OnlineClient client) { return otherClients.remove(client); }

    private static final class Client implements OnlineClient {
        private final String id;
        private final int type;
        Client(String id, int type) { this.id = id; this.type = type; }
        @Override public int getClientType() { return type; }
        @Override public boolean equals(Object o) { return o instanceof Client && ((Client) o).id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
    }

    static void setStatus(StatusCode s) {
        if (status == s) return;
        status = s;
        emit("onlineStatus", s);
    }

    // ---- observers

    @SuppressWarnings("unchecked")
    public static synchronized void observe(String event, Observer<?> observer, boolean register) {
        if (observer == null) return;
        List<Observer<Object>> list = observers.get(event);
        if (list == null) observers.put(event, list = new ArrayList<>());
        if (register) { if (!list.contains(observer)) list.add((Observer<Object>) observer); }
        else list.remove(observer);
    }

    public static void emit(String event, Object value) {
        List<Observer<Object>> list;
        synchronized (NimServer.class) {
            List<Observer<Object>> l = observers.get(event);
            if (l == null || l.isEmpty()) return;
            list = new ArrayList<>(l);
        }
        for (Observer<Object> o : list) o.onEvent(value);
    }

    // ---- messages

    public static synchronized String newUuid() { return UUID.randomUUID().toString().replace("-", ""); }

    /** The signed-in account's messages (an empty list when nobody is signed in). */
    public static synchronized List<IMMessage> store() { return storeOf(account); }

    static List<IMMessage> storeOf(String owner) {
        if (owner == null) return new ArrayList<>();
        List<IMMessage> l = messages.get(owner);
        if (l == null) messages.put(owner, l = new ArrayList<>());
        return l;
    }

    public static synchronized List<IMMessage> session(String sessionId, SessionTypeEnum type) {
        List<IMMessage> out = new ArrayList<>();
        for (IMMessage m : store())
            if (m.getSessionType() == type && sessionId != null && sessionId.equals(m.getSessionId())) out.add(m);
        Collections.sort(out, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        return out;
    }

    public static synchronized IMMessage find(String uuid) {
        for (IMMessage m : store()) if (m.getUuid().equals(uuid)) return m;
        return null;
    }

    /** Keeps a message in the signed-in account's store only (no delivery). */
    public static synchronized void keepLocal(IMMessage msg) {
        if (find(msg.getUuid()) == null) store().add(msg);
        RecentStore r = recent(account, msg.getSessionId(), msg.getSessionType(), true);
        r.setLastMsg(msg);
    }

    /**
     * The server side of a send: stamps the message, keeps it in the sender's store and hands a
     * copy to every recipient's store; the signed-in account's receive observers get theirs.
     * Returns a response code.
     */
    public static int deliver(IMMessage msg) {
        List<IMMessage> received = null;
        List<RecentContact> changed = new ArrayList<>();
        synchronized (NimServer.class) {
            String from = msg.getFromAccount();
            if (!tokens.containsKey(from)) return ResponseCode.RES_ENONEXIST;
            List<String> to = new ArrayList<>();
            if (msg.getSessionType() == SessionTypeEnum.P2P) {
                if (!tokens.containsKey(msg.getSessionId())) return ResponseCode.RES_ENONEXIST;
                to.add(msg.getSessionId());
            } else if (msg.getSessionType() == SessionTypeEnum.Team || msg.getSessionType() == SessionTypeEnum.SUPER_TEAM) {
                Map<String, TeamMember> members = teamMembers.get(msg.getSessionId());
                if (members == null || !members.containsKey(from)) return ResponseCode.RES_ENONEXIST;
                to.addAll(members.keySet());
            } else {
                return ResponseCode.RES_EPARAM;
            }
            msg.setServerId(++lastServerId);
            lastTime = Math.max(lastTime + 1, Math.max(msg.getTime(), System.currentTimeMillis()));
            msg.setTime(lastTime);
            List<IMMessage> own = storeOf(from);
            if (!own.contains(msg)) own.add(msg);
            RecentStore mine = recent(from, msg.getSessionId(), msg.getSessionType(), true);
            mine.setLastMsg(msg);
            if (from.equals(account)) changed.add(mine);
            for (String r : to) {
                if (r.equals(from)) continue;
                IMMessage copy = msg.copyFor(r);
                storeOf(r).add(copy);
                RecentStore rc = recent(r, copy.getSessionId(), copy.getSessionType(), true);
                rc.setLastMsg(copy);
                boolean looking = r.equals(account) && ("all".equals(chattingId)
                        || (copy.getSessionId().equals(chattingId) && copy.getSessionType() == chattingType));
                if (!looking) rc.unread++;
                if (r.equals(account)) {
                    if (received == null) received = new ArrayList<>();
                    received.add(copy);
                    changed.add(rc);
                }
            }
        }
        if (received != null) emit("receiveMessage", received);
        if (!changed.isEmpty()) emit("recentContact", changed);
        return ResponseCode.RES_SUCCESS;
    }

    /** Plays another account: that account sends msg (built with MessageBuilder) through the server. */
    public static int sendAs(String fromAccount, IMMessage msg) {
        msg.setFromAccount(fromAccount);
        msg.setStatus(MsgStatusEnum.success);
        return deliver(msg);
    }

    // ---- recent contacts

    public static synchronized Map<String, RecentStore> recents() {
        Map<String, RecentStore> m = recents.get(account);
        if (m == null && account != null) recents.put(account, m = new LinkedHashMap<>());
        return m == null ? new LinkedHashMap<>() : m;
    }

    public static synchronized RecentStore recent(String owner, String id, SessionTypeEnum type, boolean create) {
        Map<String, RecentStore> m = recents.get(owner);
        if (m == null) { if (!create || owner == null) return null; recents.put(owner, m = new LinkedHashMap<>()); }
        String key = type + "/" + id;
        RecentStore r = m.get(key);
        if (r == null && create) m.put(key, r = new RecentStore(id, type));
        return r;
    }

    public static synchronized void removeRecent(String id, SessionTypeEnum type) { recents().remove(type + "/" + id); }

    public static synchronized void setChatting(String id, SessionTypeEnum type) {
        chattingId = id;
        chattingType = type;
        if (id != null && !"all".equals(id)) {
            RecentStore r = recent(account, id, type, false);
            if (r != null) r.unread = 0;
        }
    }

    /** A recent contact as the store keeps it: the session, its last message and its unread count. */
    public static final class RecentStore implements RecentContact {
        final String contactId;
        final SessionTypeEnum sessionType;
        public int unread;
        long tag;
        long time;
        IMMessage last;
        MsgStatusEnum status = MsgStatusEnum.success;
        Map<String, Object> extension;

        RecentStore(String contactId, SessionTypeEnum sessionType) { this.contactId = contactId; this.sessionType = sessionType; }

        @Override public String getContactId() { return contactId; }
        @Override public String getFromAccount() { return last == null ? null : last.getFromAccount(); }
        @Override public String getFromNick() { return last == null ? null : last.getFromNick(); }
        @Override public SessionTypeEnum getSessionType() { return sessionType; }
        @Override public String getRecentMessageId() { return last == null ? "" : last.getUuid(); }
        @Override public com.netease.nimlib.sdk.msg.constant.MsgTypeEnum getMsgType() {
            return last == null ? com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.undef : last.getMsgType();
        }
        @Override public MsgStatusEnum getMsgStatus() { return last == null ? status : last.getStatus(); }
        @Override public void setMsgStatus(MsgStatusEnum msgStatus) { status = msgStatus; if (last != null) last.setStatus(msgStatus); }
        @Override public int getUnreadCount() { return unread; }
        @Override public String getContent() { return last == null ? "" : last.getContent(); }
        @Override public long getTime() { return last == null ? time : last.getTime(); }
        public void setTime(long time) { this.time = time; }
        @Override public void setTag(long tag) { this.tag = tag; }
        @Override public long getTag() { return tag; }
        @Override public com.netease.nimlib.sdk.msg.attachment.MsgAttachment getAttachment() { return last == null ? null : last.getAttachment(); }
        @Override public Map<String, Object> getExtension() { return extension; }
        @Override public void setExtension(Map<String, Object> extension) { this.extension = extension; }
        @Override public boolean setLastMsg(IMMessage message) {
            if (message == null || (last != null && message.getTime() < last.getTime())) return false;
            last = message;
            return true;
        }
        /** Points the entry at the newest message left in its session (after deletes). */
        void refresh(List<IMMessage> session) { last = session.isEmpty() ? null : session.get(session.size() - 1); }
    }

    /** Re-reads a session's last message after messages were removed from it. */
    public static synchronized void refreshRecent(String id, SessionTypeEnum type) {
        RecentStore r = recent(account, id, type, false);
        if (r != null) r.refresh(session(id, type));
    }

    public static synchronized long newServerId() { return ++lastServerId; }

    public static synchronized NimUserInfo user(String account) { return users.get(account); }

    /** Stand-in: puts a user profile on the server (what UserService.getUserInfo answers). */
    public static synchronized NimUserInfo putUser(String account, String name, String avatar, String extension) {
        NimUserInfo u = new User(account, name, avatar, extension);
        users.put(account, u);
        return u;
    }

    private static final class User implements NimUserInfo {
        private final String account, name, avatar, extension;

        User(String account, String name, String avatar, String extension) { this.account = account; this.name = name; this.avatar = avatar; this.extension = extension; }
        @Override public String getAccount() { return account; }
        @Override public String getName() { return name; }
        @Override public String getAvatar() { return avatar; }
        @Override public String getSignature() { return null; }
        @Override public com.netease.nimlib.sdk.uinfo.constant.GenderEnum getGenderEnum() { return com.netease.nimlib.sdk.uinfo.constant.GenderEnum.UNKNOWN; }
        @Override public String getEmail() { return null; }
        @Override public String getBirthday() { return null; }
        @Override public String getMobile() { return null; }
        @Override public String getExtension() { return extension; }
        @Override public Map<String, Object> getExtensionMap() {
            Map<String, Object> m = new HashMap<>();
            if (extension == null) return m;
            try {
                org.json.JSONObject o = new org.json.JSONObject(extension);
                for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) { String k = it.next(); m.put(k, o.opt(k)); }
            } catch (org.json.JSONException e) {
                // not JSON: no map
            }
            return m;
        }
    }

    /** Removes a message from every account's store. */
    public static synchronized void revoke(String uuid) {
        for (List<IMMessage> l : messages.values())
            for (java.util.Iterator<IMMessage> it = l.iterator(); it.hasNext(); ) if (it.next().getUuid().equals(uuid)) it.remove();
    }

    /**
     * A read receipt: reader has read sender's P2P messages up to time; they become remote-read in
     * sender's store, and a signed-in sender's receipt observers hear of it. A test may call it as the reader.
     */
    public static int receipt(String reader, String sender, long time) {
        synchronized (NimServer.class) {
            if (reader == null || !tokens.containsKey(sender)) return ResponseCode.RES_ENONEXIST;
            for (IMMessage m : storeOf(sender))
                if (m.getSessionType() == SessionTypeEnum.P2P && reader.equals(m.getSessionId()) && sender.equals(m.getFromAccount()) && m.getTime() <= time)
                    m.setRemoteRead(true);
        }
        if (sender.equals(account)) emit("messageReceipt", Collections.singletonList(new com.netease.nimlib.sdk.msg.model.MessageReceipt(reader, time)));
        return ResponseCode.RES_SUCCESS;
    }
}
