/*
 * Persists the local friend list and friend-add applications in two SQLite tables through static
 * helpers. Friend rows live in "friend" and are read back by column position, while application
 * rows live in "friend_add_application" and are read back by column name. Every friend write or
 * delete also updates FriendCache, so the cache follows the table. Each application operation has
 * a public overload that resolves the shared database() and one that takes a DbSession, so a
 * caller can run several operations inside a transaction it already holds. Large inputs are split
 * into fixed-size batches: 500 accounts for friend lookups, and 200 or 100 items for applications.
 * Most application methods catch and log exceptions instead of throwing, so on failure callers see
 * empty results, -1 or a silent no-op.
 */
package com.netease.nimlib.friend;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.AuthManager2;
import com.netease.nimlib.biz.BizConfig;
import com.netease.nimlib.database.DatabaseManager;
import com.netease.nimlib.database.SqlDatabase;
import com.netease.nimlib.database.common.DbSession;
import com.netease.nimlib.database.common.SqlEscaper;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.log.util.LogDesensitizer;
import com.netease.nimlib.util.CollectionUtils;
import com.netease.nimlib.sdk.friend.constant.FriendRelationship;
import com.netease.nimlib.sdk.v2.friend.V2NIMFriendAddApplication;
import com.netease.nimlib.sdk.v2.friend.enums.V2NIMFriendAddApplicationStatus;
import com.netease.nimlib.sdk.v2.friend.enums.V2NIMFriendAddApplicationType;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.v2.friend.model.FriendAddApplicationEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendDBHelper {
    private static final String TAG = "FriendDBHelper";
    /**
     * Table used by every friend-contact method here; the application methods name
     * "friend_add_application" directly in their SQL instead.
     */
    private static final String TABLE_NAME = "friend";

    /**
     * Stores one friend and picks the write path by origin. When fromServer is true it uses
     * saveFriendsV2, which updates by account and inserts if no row changed. Otherwise it uses
     * saveFriends, a single INSERT OR REPLACE. Both paths update FriendCache with the list, and
     * the last line here updates it again with the single friend.
     */
    public static void saveFriend(Friend friend, boolean fromServer) {
        NimLog.debug(TAG, "saveFriend, friend=" + Friend.toLogString(friend));

        List<Friend> friends = new ArrayList<Friend>(1);
        friends.add(friend);

        if (fromServer) {
            saveFriendsV2(friends);
        } else {
            saveFriends(friends);
        }

        NimLog.debug(TAG, "saveFriend, friend done.");
        FriendCache.update(friend);
    }

    /**
     * Writes all friends with INSERT OR REPLACE ... SELECT statements, one literal row per friend
     * joined by UNION SELECT. Every value is single-quoted, text columns pass through
     * SqlEscaper.escape, and numbers are appended directly. The order of values in each row must
     * match friendColumnStr(). Nothing here filters by flag, so friends marked as deleted are
     * written too.
     */
    public static void saveFriends(List<Friend> friends) {
        NimLog.debug(TAG, "saveFriends, friends.size() =" + (friends == null ? 0 : friends.size()));
        // Only the column list is fixed here. Row data is appended as a SELECT clause, and this
        // same prefix starts every chunk that gets flushed.
        String sql = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + friendColumnStr() + ")";

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < friends.size(); i++) {
            Friend f = friends.get(i);
            // The first row of each chunk starts with plain select and later rows with union
            // select. After a flush the builder is empty again, so the next chunk opens a fresh
            // SELECT. Because UNION drops identical rows, two friends whose ten values are all
            // equal become a single insert.
            if (stringBuilder.length() == 0) {
                stringBuilder.append(" select '");
            } else {
                stringBuilder.append(" union select '");
            }
            stringBuilder.append(SqlEscaper.escape(f.getAccount())).append("','")
                    .append(f.getFlag()).append("','")
                    .append(f.getBeflag()).append("','")
                    .append(f.getSource().getValue()).append("','")
                    .append(SqlEscaper.escape(f.getAlias())).append("','")
                    .append(f.getBits()).append("','")
                    .append(SqlEscaper.escape(f.getExtensionString())).append("','")
                    .append(f.getCreateTime()).append("','")
                    .append(f.getUpdateTime()).append("','")
                    .append(SqlEscaper.escape(f.getServerExtension())).append("'");
            // Flushes once the accumulated row text passes 10000 characters, so a long list
            // becomes several statements. If each row takes about 120 characters, roughly every
            // 84th friend triggers a flush. The check runs after a row is appended, so a chunk can
            // exceed 10000 by up to one row.
            if (stringBuilder.length() > 10000) {
                database().execSql(sql + stringBuilder);
                stringBuilder = new StringBuilder();
            }
        }
        // Executes the remaining rows after the loop. An empty list leaves the builder empty and
        // runs no SQL, but FriendCache.update still runs below.
        if (stringBuilder.length() > 0) {
            database().execSql(sql + stringBuilder);
        }

        NimLog.debug(TAG, "saveFriends, done.");
        FriendCache.update(friends);
    }

    /**
     * Upserts each friend one row at a time: an update keyed on account, then an insert when the
     * update changed no row. Values go through ContentValues rather than hand-built SQL, so no
     * manual escaping is needed. Two identical friends in the list are simply written twice.
     */
    public static void saveFriendsV2(List<Friend> friends) {
        for (Friend friend : friends) {
            ContentValues cv = new ContentValues();
            cv.put("account", friend.getAccount());
            cv.put("flag", friend.getFlag());
            cv.put("beflag", friend.getBeflag());
            cv.put("source", friend.getSource().getValue());
            cv.put("alias", friend.getAlias());
            cv.put("bits", friend.getBits());
            cv.put("ex", friend.getExtensionString());
            cv.put("createtime", friend.getCreateTime());
            cv.put("updatetime", friend.getUpdateTime());
            cv.put("serverex", friend.getServerExtension());
            // update returns the number of changed rows. A result of 0 means no row has this
            // account yet, so the insert below adds one.
            if (database().update(TABLE_NAME, cv, "account=?", new String[]{friend.getAccount()}) <= 0) {
                database().insert(TABLE_NAME, null, cv);
            }
        }
        FriendCache.update(friends);
    }

    /**
     * Looks up the row through queryFriend, which also returns rows whose flag was cleared by
     * deleteFriend. Friend.getRelationship is then used to reject NOT_FRIEND. A missing row or an
     * empty account gives false.
     */
    public static boolean isMyFriend(final String account) {
        Friend friend = queryFriend(account);
        NimLog.verbose("isMyFriend, account=" + account + ", friend=" + Friend.toLogString(friend));

        return friend != null && friend.getRelationship() != FriendRelationship.NOT_FRIEND;
    }

    /**
     * @discription 查询我的好友，只查询一般/特别好友
     */
    public static Friend queryMyFriend(final String account) {
        // A null or empty account returns null before any query runs. The lookup goes through
        // queryFriendsBatch, so a row whose flag is '0', as deleteFriend leaves it, is not
        // returned; queryFriend would return it.
        if (TextUtils.isEmpty(account)) {
            NimLog.verbose("queryMyFriend canceled, account is " + account);
            return null;
        }
        List<Friend> friends = queryFriendsBatch(Collections.singletonList(account));
        // At most one row is expected per account. If several matched, the first in cursor order
        // is returned.
        if (CollectionUtils.isEmpty(friends)) {
            return null;
        } else {
            return friends.get(0);
        }
    }

    /**
     * 查询联系人，包含关系为“被删除”的人
     */
    public static Friend queryFriend(final String account) {

        // Empty input returns null without querying. Both branches below match rows regardless of
        // flag, so contacts removed through deleteFriend are still found here.
        if (TextUtils.isEmpty(account)) {
            NimLog.verbose("queryFriend canceled, account is " + account);
            return null;
        }

        // Writes MsgDBHelper.abTestSelected straight to android.util.Log instead of NimLog, and
        // only when LogDesensitizer reports that it is enabled.
        if (LogDesensitizer.isEnabled()) {
            Log.i(TAG, "queryFriend abTestSelected: " + MsgDBHelper.abTestSelected);
        }

        Friend friend;
        // BizConfig.isParameterizedQuery chooses how the account reaches SQLite. queryFriendA
        // embeds it as an escaped literal in the SQL text, and queryFriendB binds it as a ?
        // argument. Both select the same row for the same account.
        if (BizConfig.isParameterizedQuery()) {
            friend = queryFriendB(account);
            NimLog.verbose("queryFriend queryFriendB, hit=" + (friend != null));
        } else {
            friend = queryFriendA(account);
            NimLog.verbose("queryFriend queryFriendA, hit=" + (friend != null));
        }
        return friend;
    }

    /**
     * Embeds the account as a quoted literal after SqlEscaper.escape. A friend is returned only
     * when exactly one row matches; zero or several rows give null.
     */
    public static Friend queryFriendA(String account) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(friendColumnStr());
        sql.append(" FROM ").append(TABLE_NAME).append(" where account='")
                .append(SqlEscaper.escape(account)).append("'");
        List<Friend> list = queryFriends(sql.toString());

        if (list != null && list.size() == 1) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same lookup as queryFriendA, with the account bound as a selection argument. A friend is
     * returned only when exactly one row matches, otherwise null.
     */
    public static Friend queryFriendB(String account) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(friendColumnStr());
        sql.append(" FROM ").append(TABLE_NAME).append(" where account=?");
        List<Friend> list = queryFriends(sql.toString(), new String[]{account});

        if (CollectionUtils.size(list) == 1) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 查询一组账号的好友Map
     */
    public static Map<String, Friend> queryFriendsMap(final List<String> accounts) {
        // A null or empty list returns an empty map. Every chunk goes through queryFriendsBatch,
        // so only rows with a flag other than '0' appear. Accounts without such a row are simply
        // absent from the map.
        if (CollectionUtils.isEmpty(accounts)) {
            return new HashMap<>(0);
        }
        // This list is replaced by the single-query result when 500 or fewer accounts are given,
        // and appended to only in the sliced case.
        List<Friend> friendList = new ArrayList<>(accounts.size());
        int accountListSize = accounts.size();
        // Up to 500 accounts are queried in one statement; longer lists are cut into 500-account
        // slices plus a remainder. For example, 1234 accounts give baches = 2 (indices 0-499 and
        // 500-999) and remainder = 234 (indices 1000-1233), so three queries run.
        if (accountListSize <= 500) {
            friendList = queryFriendsBatch(accounts);
        } else {
            int baches = accountListSize / 500;
            int remainder = accountListSize % 500;
            for (int i = 0; i < baches; i++) {
                List<Friend> batchList = queryFriendsBatch(accounts.subList(i * 500, i * 500 + 500));
                if (CollectionUtils.isNotEmpty(batchList)) {
                    friendList.addAll(batchList);
                }
            }
            if (remainder > 0) {
                List<Friend> batchList = queryFriendsBatch(accounts.subList(baches * 500, baches * 500 + remainder));
                if (CollectionUtils.isNotEmpty(batchList)) {
                    friendList.addAll(batchList);
                }
            }
        }
        // Keys are the accounts read back from the rows. An account listed in two slices is
        // fetched twice, and the later put stores the same row again. A capacity of twice the row
        // count stays below the default 0.75 load threshold, so the map never rehashes while
        // filling.
        Map<String, Friend> friendMap = new HashMap<>(friendList.size() * 2);
        for (Friend friend : friendList) {
            if (friend != null) {
                friendMap.put(friend.getAccount(), friend);
            }
        }
        return friendMap;
    }

    /**
     * 利用in关键字批量查询好友
     */
    public static List<Friend> queryFriendsBatch(List<String> accounts) {
        // Null or empty input returns an empty mutable list without querying.
        if (accounts == null || accounts.isEmpty()) {
            NimLog.verbose("queryFriendsBatch canceled, accounts list is empty or null");
            return new ArrayList<>(0);
        }

        // Builds one ? per account; three accounts give "?,?,?". The account strings are bound
        // rather than pasted into the SQL. The caller sets how many placeholders appear, and
        // queryFriendsMap keeps it at 500 or fewer.
        String placeholders = TextUtils.join(",", Collections.nCopies(accounts.size(), "?"));

        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(friendColumnStr());
        sql.append(" FROM ").append(TABLE_NAME).append(" WHERE account IN (")
                .append(placeholders).append(") and flag!='0'");

        return queryFriends(sql.toString(), accounts.toArray(new String[0]));
    }


    /**
     * Returns every row whose flag is not '0'. The query selects *, but fromCursorToFriend reads
     * columns by position 0-9. The fields are therefore right only if the table's column order
     * matches friendColumnStr().
     */
    public static ArrayList<Friend> getFriends() {
        NimLog.debug(TAG, "getFriends");

        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TABLE_NAME)
                .append(" where flag!='0'");

        ArrayList<Friend> friends = queryFriends(sql.toString());
        NimLog.debug(TAG, "getFriends, friends.size()=" + friends.size());
        return friends;
    }

    /**
     * Returns only the account column of rows whose flag is not '0'. A null cursor gives an empty
     * list.
     */
    public static ArrayList<String> getFriendAccounts() {
        NimLog.debug(TAG, "getFriendAccounts");

        StringBuilder sql = new StringBuilder("SELECT account FROM ").append(TABLE_NAME)
                .append(" where flag!='0'");

        Cursor cursor = database().rawQuery(sql.toString());
        if (cursor == null) {
            NimLog.debug(TAG, "getFriendAccounts, cursor is null");
            return new ArrayList<>();
        }
        ArrayList<String> accounts = new ArrayList<String>(cursor.getCount());
        while (cursor.moveToNext()) {
            accounts.add(cursor.getString(0));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        NimLog.debug(TAG, "getFriendAccounts, accounts.size()=" + accounts.size());
        return accounts;
    }

    /**
     * Maps account to alias for rows whose flag is not '0'. Rows with an empty account are
     * skipped, and a null alias is stored as an empty string, so every value in the map is
     * non-null. A null cursor gives an empty map.
     */
    public static Map<String, String> getFriendNicks() {
        StringBuilder sql = new StringBuilder("SELECT account,alias FROM ").append(TABLE_NAME)
                .append(" where flag!='0'");

        Cursor cursor = database().rawQuery(sql.toString());
        if (cursor == null) {
            return new HashMap<>(0);
        }

        // Sized to the row count. If two rows shared an account, the later put would replace the
        // earlier alias.
        Map<String, String> map = new HashMap<String, String>(cursor.getCount());
        while (cursor.moveToNext()) {
            String account = cursor.getString(0);
            String alias = cursor.getString(1);
            if (TextUtils.isEmpty(account)) {
                continue;
            }
            if (alias == null) {
                alias = "";
            }

            map.put(account, alias);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return map;
    }

    /**
     * Removes the account's row entirely and drops it from FriendCache, so a later queryFriend
     * returns null. deleteFriend, by contrast, keeps the row.
     */
    public static void deleteFriendInfo(String account) {
        NimLog.debug(TAG, "deleteFriendInfo, account=" + account);

        String sql = "DELETE from " + TABLE_NAME + " where account='" + SqlEscaper.escape(account) + "'";
        database().execSql(sql);

        NimLog.debug(TAG, "deleteFriendInfo done.");
        FriendCache.remove(account);
    }

    /**
     * Ends the friendship without deleting the row: flag and beflag become '0', and the alias is
     * cleared only when deleteAlias is true. The row stays visible to queryFriend and
     * searchAccountByAlias but is left out of every flag!='0' query. FriendCache drops the account
     * in both cases.
     */
    public static void deleteFriend(String account, boolean deleteAlias) {
        NimLog.debug(TAG, "deleteFriend, account=" + account + ", deleteAlias=" + deleteAlias);

        String sql;
        if (deleteAlias) {
            sql = "UPDATE " + TABLE_NAME + " SET flag='0',beflag='0',alias='' where account='" + SqlEscaper.escape(account) + "'";
        } else {
            sql = "UPDATE " + TABLE_NAME + " SET flag='0',beflag='0' where account='" + SqlEscaper.escape(account) + "'";
        }

        database().execSql(sql);
        NimLog.debug(TAG, "deleteFriend done.");
        FriendCache.remove(account);
    }

    /**
     * Deletes every friend row, then empties FriendCache so no cached entry outlives the table
     * contents.
     */
    public static void clearAll() {
        NimLog.debug(TAG, "clearAll");

        String sql = "DELETE from " + TABLE_NAME;
        database().execSql(sql);

        NimLog.debug(TAG, "clearAll done.");
        FriendCache.clear();
    }

    /**
     * Returns the ten friend columns in one fixed order. saveFriends uses that order for its value
     * rows and fromCursorToFriend for its positional reads. Adding, removing or reordering a
     * column here needs the same change in both places.
     */
    private static String friendColumnStr() {
        StringBuilder sql = new StringBuilder();
        sql.append("account").append(",");
        sql.append("flag").append(",");
        sql.append("beflag").append(",");
        sql.append("source").append(",");
        sql.append("alias").append(",");
        sql.append("bits").append(",");
        sql.append("ex").append(",");
        sql.append("createtime").append(",");
        sql.append("updatetime").append(",");
        sql.append("serverex");

        return sql.toString();
    }

    /**
     * Runs a query with no bound arguments, for SQL that carries its values as literals.
     */
    private static ArrayList<Friend> queryFriends(String sql) {
        return queryFriends(sql, null);
    }

    /**
     * Runs the SQL with optional bound arguments and converts each row through fromCursorToFriend.
     * A null cursor gives an empty list, so callers never receive null.
     */
    private static ArrayList<Friend> queryFriends(String sql, String[] selectionArgs) {
        Cursor cursor = database().query(sql, selectionArgs);
        if (cursor == null) {
            NimLog.debug(TAG, "queryFriends2, cursor is null");
            return new ArrayList<Friend>();
        }

        // getCount sizes the list up front, so it does not grow during iteration.
        ArrayList<Friend> friends = new ArrayList<Friend>(cursor.getCount());
        while (cursor.moveToNext()) {
            Friend friend = fromCursorToFriend(cursor);
            friends.add(friend);
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        NimLog.debug(TAG, "queryFriends2, friends.size()=" + friends.size());
        return friends;
    }

    /**
     * Reads the ten columns by position in friendColumnStr() order, from 0 (account) to 9
     * (serverex). The source value is cast to byte, which keeps only its low 8 bits.
     */
    private static Friend fromCursorToFriend(Cursor cursor) {
        Friend friend = new Friend();
        friend.setAccount(cursor.getString(0));
        friend.setFlag(cursor.getInt(1));
        friend.setBeflag(cursor.getInt(2));
        friend.setSource((byte) cursor.getInt(3));
        friend.setAlias(cursor.getString(4));
        friend.setBits(cursor.getLong(5));
        friend.setExtensionString(cursor.getString(6));
        friend.setCreateTime(cursor.getLong(7));
        friend.setUpdateTime(cursor.getLong(8));
        friend.setServerExtension(cursor.getString(9));

        return friend;
    }

    /**
     * Fetches the database from DatabaseManager on every call instead of caching it, so each
     * operation uses whatever database the manager holds at that moment. The public application
     * overloads pass this SqlDatabase where a DbSession is expected.
     */
    private static SqlDatabase database() {
        return DatabaseManager.getInstance().getDatabase();
    }

    /**
     * Matches alias against the value from SqlEscaper.escapeLike, which is appended with no quotes
     * or wildcards added here. Results are limited to rows whose flag is not '0'. The query uses
     * SELECT *, so the positional mapping in fromCursorToFriend applies.
     */
    public static List<Friend> searchFriendsByKeyword(String keyword) {
        NimLog.debug(TAG, "searchFriendsByKeyword, keyword=" + keyword);

        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
        sql.append(" where flag!='0' and alias like ").append(SqlEscaper.escapeLike(keyword));

        ArrayList<Friend> friends = queryFriends(sql.toString());
        NimLog.debug(TAG, "searchFriendsByKeyword, friends.size()=" + friends.size());
        return friends;
    }

    /**
     * Returns accounts whose alias equals the argument exactly. There is no flag filter, so a
     * contact cleared by deleteFriend that kept its alias still matches. A null cursor gives an
     * empty list.
     */
    public static ArrayList<String> searchAccountByAlias(String alias) {
        NimLog.debug(TAG, "searchAccountByAlias, alias=" + alias);

        StringBuilder sql = new StringBuilder("SELECT account FROM ").append(TABLE_NAME);
        sql.append(" where alias='").append(SqlEscaper.escape(alias)).append("'");

        ArrayList<String> accountList = new ArrayList<String>();
        Cursor cursor = database().rawQuery(sql.toString());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                accountList.add(cursor.getString(0));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        NimLog.debug(TAG, "searchAccountByAlias, accountList.size()=" + accountList.size());
        return accountList;
    }

    /**
     * Substring search over alias, account or both, using bound LIKE patterns. No flag filter is
     * applied, so rows cleared by deleteFriend are included. An exception during the query is
     * logged, and the rows read so far are returned.
     */
    public static List<Friend> searchFriends(String key, boolean searchNick, boolean searchAccid) {
        List<Friend> resultList = new ArrayList<Friend>();
        List<String> stringList = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ");

        // Each enabled field adds one ? and one argument of the form %key%. For key "ab" with both
        // flags set, the clause is (alias LIKE ? OR account LIKE ?) with arguments ["%ab%",
        // "%ab%"]. key is not escaped, so any % or _ inside it acts as a LIKE wildcard.
        if (searchNick && searchAccid) {
            sql.append("(alias LIKE ? OR account LIKE ?)");
            stringList.add("%" + key + "%");
            stringList.add("%" + key + "%");
        } else if (searchNick) {
            sql.append("alias LIKE ?");
            stringList.add("%" + key + "%");
        } else if (searchAccid) {
            sql.append("account LIKE ?");
            stringList.add("%" + key + "%");
        } else {
            // 如果都不搜索，直接返回空列表
            return new ArrayList<>();
        }

        String[] selectionArgs = stringList.toArray(new String[0]);

        Cursor cursor = null;
        try {
            cursor = database().query(sql.toString(), selectionArgs);
            // moveToFirst returns false for an empty result, so the do-while body never runs for
            // zero rows. A null cursor throws here; the catch logs it and the empty list is
            // returned.
            if (cursor.moveToFirst()) {
                do {
                    Friend friend = fromCursorToFriend(cursor);
                    resultList.add(friend);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            NimLog.warn(TAG, "searchFriends " + key + " " + searchNick + " " + searchAccid);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    /**
     * Runs the insert on the shared database and opens a transaction there if none is active.
     */
    public static void insertFriendAddApplication(List<FriendAddApplicationEntity> feList) {
        insertFriendAddApplication(database(), feList);
    }

    /**
     * Inserts one row per non-null entity, built by toValues. A plain insert is used, so what
     * happens when a row already exists depends on the table's constraints. Failures are logged
     * and not thrown, so the caller gets no error signal.
     */
    public static void insertFriendAddApplication(DbSession dbSession, List<FriendAddApplicationEntity> feList) {
        if (CollectionUtils.isEmpty(feList)) {
            NimLog.info(TAG, "insertFriendAddApplication: result list is empty");
            return;
        }

        // inTransaction is true when no transaction is active yet, which means this call owns the
        // transaction and begins, commits and ends it. If the caller already holds a transaction,
        // the inserts join it and the caller decides when it completes.
        boolean inTransaction = !dbSession.isInTransaction();
        try {
            if (inTransaction) {
                dbSession.beginTransaction();
            }

            for (FriendAddApplicationEntity fe : feList) {
                if (fe != null) {
                    ContentValues values = toValues(fe);
                    dbSession.insert("friend_add_application", null, values);
                }
            }

            if (inTransaction) {
                dbSession.commitTransaction();
            }
            NimLog.info(TAG, "insertFriendAddApplication: successfully inserted " + feList.size() + " records");
        } catch (Exception e) {
            NimLog.error(TAG, "insertFriendAddApplication: failed to insert records", e);
        } finally {
            // When this call owns the transaction, execution always reaches rollbackTransaction,
            // after a commit as well as after an exception. What that does in each case is defined
            // by DbSession.
            if (inTransaction) {
                dbSession.rollbackTransaction();
            }
        }
    }

    /**
     * Maps an entity to friend_add_application columns. The entity timestamp becomes create_time,
     * the key used later by deleteFriendAddApplication, updateFriendAddApplicationReadStatus and
     * the status update for rows without a server id. A null status is stored as 0, and read is
     * stored as 1 or 0.
     */
    private static ContentValues toValues(FriendAddApplicationEntity fe) {
        ContentValues values = new ContentValues();
        values.put("server_id", fe.getServerId());
        values.put("applicant_account", fe.getApplicantAccountId());
        values.put("recipient_account", fe.getRecipientAccountId());
        values.put("operator_account", fe.getOperatorAccountId());
        values.put("postscript", fe.getPostscript());
        values.put("create_time", fe.getTimestamp());
        values.put("update_time", fe.getUpdateTimestamp());
        values.put("status", fe.getStatus() != null ? fe.getStatus().getValue() : 0);
        values.put("read", fe.isRead() ? 1 : 0);
        values.put("postscript_history", fe.getPostscriptHistory());
        return values;
    }

    /**
     * Pages applications from the shared database.
     */
    public static List<V2NIMFriendAddApplication> queryFriendAddApplications(V2NIMFriendAddApplicationType type, List<V2NIMFriendAddApplicationStatus> statusList, long nextToken, int limit) {
        return queryFriendAddApplications(database(), type, statusList, nextToken, limit);
    }

    /**
     * Builds an optional status filter, then an optional account filter chosen by type, then
     * newest-first paging. nextToken is used as a row OFFSET and limit as the page size, so the
     * next page starts at the previous token plus limit. Errors are logged and whatever was read
     * is returned. Rows that fail conversion come back as null and are dropped.
     */
    private static List<V2NIMFriendAddApplication> queryFriendAddApplications(DbSession dbSession, V2NIMFriendAddApplicationType type, List<V2NIMFriendAddApplicationStatus> statusList, long nextToken, int limit) {
        List<V2NIMFriendAddApplication> result = new ArrayList<>();

        String sql = "SELECT * FROM friend_add_application";
        List<String> selectionArgs = new ArrayList<>();

        boolean hasWhereCondition = false;

        // A null or empty status list means no status filter. Otherwise one ? is added per status;
        // two statuses give WHERE status IN (?,?).
        if (statusList == null || statusList.isEmpty()) {
            hasWhereCondition = false;
        } else {
            String placeholders = TextUtils.join(",", Collections.nCopies(statusList.size(), "?"));
            sql += " WHERE status IN (" + placeholders + ")";
            hasWhereCondition = true;
            for (V2NIMFriendAddApplicationStatus status : statusList) {
                selectionArgs.add(String.valueOf(status.getValue()));
            }
        }

        // type selects an account condition against the current account from AuthManager2. LEGACY
        // keeps rows whose operator is someone else; rows with a NULL operator_account are also
        // left out, because != against NULL is not true. FROM_SELF keeps rows this account applied
        // for, and TO_SELF keeps rows addressed to it. Any other type, including null, adds
        // nothing. hasWhereCondition decides whether the clause starts with WHERE or AND.
        if (type == V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_LEGACY) {
            if (hasWhereCondition) {
                sql += " AND operator_account !=?";
            } else {
                sql += " WHERE operator_account !=?";
            }
            selectionArgs.add(String.valueOf(AuthManager2.getCurrentAccountId()));
        } else if (type == V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_FROM_SELF) {
            if (hasWhereCondition) {
                sql += " AND applicant_account =?";
            } else {
                sql += " WHERE applicant_account =?";
            }
            selectionArgs.add(String.valueOf(AuthManager2.getCurrentAccountId()));
        } else if (type == V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_TO_SELF) {
            if (hasWhereCondition) {
                sql += " AND recipient_account =?";
            } else {
                sql += " WHERE recipient_account =?";
            }
            selectionArgs.add(String.valueOf(AuthManager2.getCurrentAccountId()));
        }

        // Arguments are added in placeholder order: statuses, then the account, then limit, then
        // offset. For example, one status, TO_SELF, limit 20 and nextToken 40 give WHERE status IN
        // (?) AND recipient_account =? ORDER BY update_time DESC LIMIT ? OFFSET ? with four
        // arguments. That returns the 41st to 60th most recently updated rows.
        sql += " ORDER BY " + "update_time" + " DESC LIMIT ? OFFSET ?";
        selectionArgs.add(String.valueOf(limit));
        selectionArgs.add(String.valueOf(nextToken));

        try {
            // The inner finally closes the cursor even if reading a row throws; the outer catch
            // then logs the error.
            Cursor cursor = dbSession.query(sql, selectionArgs.toArray(new String[0]));
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        FriendAddApplicationEntity fe = fromCursorToFriendAddApplication(cursor);
                        if (fe != null) {
                            result.add(fe);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            NimLog.error(TAG, "queryFriendAddApplications failed", e);
        }

        return result;
    }

    /**
     * Looks up INIT applications for one pair on the shared database.
     */
    public static Map<String, List<FriendAddApplicationEntity>> queryInitFriendAddApplication(FriendAddApplicationEntity initFe) {
        return queryInitFriendAddApplication(database(), initFe);
    }

    /**
     * Finds INIT-status rows for the exact applicant and recipient pair of initFe, grouped under
     * the key applicant_recipient; applicant a and recipient b give "a_b". Every row shares that
     * key, so the map holds at most one entry. A null entity or an empty id gives an empty map. A
     * query error is logged and the rows gathered so far are returned.
     */
    public static Map<String, List<FriendAddApplicationEntity>> queryInitFriendAddApplication(DbSession dbSession, FriendAddApplicationEntity initFe) {
        Map<String, List<FriendAddApplicationEntity>> result = new HashMap<>();

        if (initFe == null) {
            return result;
        }

        String applicantAccountId = initFe.getApplicantAccountId();
        String recipientAccountId = initFe.getRecipientAccountId();

        if (TextUtils.isEmpty(applicantAccountId) || TextUtils.isEmpty(recipientAccountId)) {
            return result;
        }

        String sql = "SELECT * FROM friend_add_application WHERE applicant_account=? AND recipient_account=? AND status=?";

        List<String> args = new ArrayList<>();
        args.add(applicantAccountId);
        args.add(recipientAccountId);
        args.add(String.valueOf(V2NIMFriendAddApplicationStatus.V2NIM_FRIEND_ADD_APPLICATION_STATUS_INIT.getValue()));

        Cursor cursor = null;
        try {
            cursor = dbSession.query(sql, args.toArray(new String[0]));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FriendAddApplicationEntity fe = fromCursorToFriendAddApplication(cursor);
                    if (fe != null) {
                        String key = fe.getApplicantAccountId() + "_" + fe.getRecipientAccountId();
                        List<FriendAddApplicationEntity> feList = result.get(key);
                        if (feList == null) {
                            feList = new ArrayList<>();
                            result.put(key, feList);
                        }

                        feList.add(fe);
                    }
                }
            }
        } catch (Exception e) {
            NimLog.error(TAG, "queryInitFriendAddApplicationsBatch failed", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Looks up INIT applications for many pairs on the shared database.
     */
    public static Map<String, List<FriendAddApplicationEntity>> queryInitFriendAddApplications(List<FriendAddApplicationEntity> applications) {
        return queryInitFriendAddApplications(database(), applications);
    }

    /**
     * Same lookup as queryInitFriendAddApplication, for many pairs at once. Null entries and
     * entries missing either account are dropped first, and the rest are queried 200 at a time.
     */
    public static Map<String, List<FriendAddApplicationEntity>> queryInitFriendAddApplications(DbSession dbSession, List<FriendAddApplicationEntity> applications) {
        Map<String, List<FriendAddApplicationEntity>> result = new HashMap<>();

        if (CollectionUtils.isEmpty(applications)) {
            NimLog.info(TAG, "queryInitFriendAddApplications: applications list is empty");
            return result;
        }

        List<FriendAddApplicationEntity> validApplications = new ArrayList<>();
        for (FriendAddApplicationEntity app : applications) {
            if (app != null && !TextUtils.isEmpty(app.getApplicantAccountId()) && !TextUtils.isEmpty(app.getRecipientAccountId())) {
                validApplications.add(app);
            }
        }

        if (validApplications.isEmpty()) {
            NimLog.info(TAG, "queryInitFriendAddApplications: no valid applications");
            return result;
        }

        int batchSize = 200;
        // Ceiling division: 450 valid applications give (450 + 199) / 200 = 3 batches, covering
        // indices 0-199, 200-399 and 400-449.
        int batches = (validApplications.size() + batchSize - 1) / batchSize;

        for (int i = 0; i < batches; i++) {
            int start = i * batchSize;
            int end = Math.min(start + batchSize, validApplications.size());
            List<FriendAddApplicationEntity> batchList = validApplications.subList(start, end);

            Map<String, List<FriendAddApplicationEntity>> batchResult = queryInitFriendAddApplicationsBatch(dbSession, batchList);
            // putAll merges the per-batch maps. A pair that appears in two batches is fetched by
            // both, and the later list, which holds the same rows, replaces the earlier one. The
            // logged count is the number of distinct pairs found, not the number of rows.
            result.putAll(batchResult);
        }

        NimLog.info(TAG, "queryInitFriendAddApplications: processed " + validApplications.size() +
                " applications in " + batches + " batches, found " + result.size() + " local records");
        return result;
    }

    /**
     * Builds one statement of the form status=? AND ((applicant_account=? AND recipient_account=?)
     * OR ...). A batch of n pairs binds 1 + 2n arguments, which is 401 for a full batch of 200.
     * The batch must be non-empty, since the parentheses need at least one pair.
     */
    private static Map<String, List<FriendAddApplicationEntity>> queryInitFriendAddApplicationsBatch(DbSession dbSession, List<FriendAddApplicationEntity> batchApplications) {
        Map<String, List<FriendAddApplicationEntity>> result = new HashMap<>();

        StringBuilder sql = new StringBuilder();
        List<String> args = new ArrayList<>();
        sql.append("status=? AND (");
        args.add(String.valueOf(V2NIMFriendAddApplicationStatus.V2NIM_FRIEND_ADD_APPLICATION_STATUS_INIT.getValue()));
        // f marks the first pair, so OR is written only between pairs.
        boolean f = true;
        for (V2NIMFriendAddApplication application : batchApplications) {
            if (!f) {
                sql.append(" OR ");
            }
            sql.append("(applicant_account=? AND recipient_account=?)");
            args.add(application.getApplicantAccountId());
            args.add(application.getRecipientAccountId());
            f = false;
        }
        sql.append(")");
        String querySql = "SELECT * FROM friend_add_application WHERE " + sql.toString();

        Cursor cursor = null;
        try {
            cursor = dbSession.query(querySql, args.toArray(new String[0]));

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FriendAddApplicationEntity fe = fromCursorToFriendAddApplication(cursor);
                    if (fe != null) {
                        // Several INIT rows for the same pair are collected in one list under the
                        // applicant_recipient key.
                        String key = fe.getApplicantAccountId() + "_" + fe.getRecipientAccountId();
                        List<FriendAddApplicationEntity> feList = result.get(key);
                        if (feList == null) {
                            feList = new ArrayList<>();
                            result.put(key, feList);
                        }

                        feList.add(fe);
                    }
                }
            }

        } catch (Exception e) {
            NimLog.error(TAG, "queryInitFriendAddApplicationsBatch failed", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Reads columns by name, so it works with SELECT * whatever the column order. Applicant,
     * recipient and status are required; if any of them is absent, the row gives null. Other
     * absent columns default to null, 0 or false. Any exception also gives null, and every caller
     * skips null results.
     */
    private static FriendAddApplicationEntity fromCursorToFriendAddApplication(Cursor cursor) {
        try {
            int serverIdIndex = cursor.getColumnIndex("server_id");
            int applicantIndex = cursor.getColumnIndex("applicant_account");
            int recipientIndex = cursor.getColumnIndex("recipient_account");
            int operatorIndex = cursor.getColumnIndex("operator_account");
            int postscriptIndex = cursor.getColumnIndex("postscript");
            int createTimeIndex = cursor.getColumnIndex("create_time");
            int updateTimeIndex = cursor.getColumnIndex("update_time");
            int statusIndex = cursor.getColumnIndex("status");
            int readIndex = cursor.getColumnIndex("read");
            int postscriptHistoryIndex = cursor.getColumnIndex("postscript_history");

            if (applicantIndex == -1 || recipientIndex == -1 || statusIndex == -1) {
                NimLog.warn(TAG, "fromCursorToFriendAddApplication: missing required columns");
                return null;
            }

            String serverId = serverIdIndex != -1 ? cursor.getString(serverIdIndex) : null;
            String applicantAccountId = cursor.getString(applicantIndex);
            String recipientAccountId = cursor.getString(recipientIndex);
            String operatorAccountId = operatorIndex != -1 ? cursor.getString(operatorIndex) : null;
            String postscript = postscriptIndex != -1 ? cursor.getString(postscriptIndex) : null;
            long createTime = createTimeIndex != -1 ? cursor.getLong(createTimeIndex) : 0;
            long updateTime = updateTimeIndex != -1 ? cursor.getLong(updateTimeIndex) : 0;
            int statusValue = cursor.getInt(statusIndex);
            // read is true only for a stored value of 1; 0 or any other number counts as unread.
            boolean read = readIndex != -1 ? (cursor.getInt(readIndex) == 1) : false;
            String postscriptHistory = postscriptHistoryIndex != -1 ? cursor.getString(postscriptHistoryIndex) : null;

            // A stored status that typeOfValue does not recognise falls back to INIT, so the
            // entity never carries a null status.
            V2NIMFriendAddApplicationStatus status = V2NIMFriendAddApplicationStatus.typeOfValue(statusValue);
            if (status == null) {
                status = V2NIMFriendAddApplicationStatus.V2NIM_FRIEND_ADD_APPLICATION_STATUS_INIT; // 默认值
            }

            FriendAddApplicationEntity fe = new FriendAddApplicationEntity(
                    applicantAccountId,
                    recipientAccountId,
                    operatorAccountId,
                    postscript,
                    status,
                    createTime,
                    read,
                    serverId,
                    -1
            );

            // The constructor does not take the update time or postscript history, so they are set
            // here.
            fe.setUpdateTimestamp(updateTime);
            fe.setPostscriptHistory(postscriptHistory);

            return fe;
        } catch (Exception e) {
            NimLog.error(TAG, "fromCursorToFriendAddApplication failed", e);
            return null;
        }
    }

    /**
     * Deletes the given applications on the shared database.
     */
    public static void deleteFriendAddApplications(List<FriendAddApplicationEntity> applications) {
        deleteFriendAddApplications(database(), applications);
    }

    /**
     * Deletes the applications in batches of 200 through CollectionUtils.forEachBatch. The
     * transaction is opened here only when the session has none. deleteBatchFriendAddApplications
     * catches its own exceptions, so a failed batch is logged there and does not stop later
     * batches or the commit.
     */
    public static void deleteFriendAddApplications(DbSession dbSession, List<FriendAddApplicationEntity> applications) {
        if (CollectionUtils.isEmpty(applications)) {
            NimLog.info(TAG, "deleteFriendAddApplications: applications list is empty");
            return;
        }

        boolean inTransaction = !dbSession.isInTransaction();
        try {
            if (inTransaction) {
                dbSession.beginTransaction();
            }

            CollectionUtils.forEachBatch(applications, 200, batch -> {
                deleteBatchFriendAddApplications(dbSession, batch);
            });

            if (inTransaction) {
                dbSession.commitTransaction();
            }

            NimLog.info(TAG, "deleteFriendAddApplications: successfully processed " + applications.size() + " applications");
        } catch (Exception e) {
            NimLog.error(TAG, "deleteFriendAddApplications failed", e);
        } finally {
            if (inTransaction) {
                dbSession.rollbackTransaction();
            }
        }
    }

    /**
     * Splits non-null entries by whether they carry a server id and deletes each group with its
     * own statement. Null entries are skipped, but the logged count still uses the full input
     * size.
     */
    public static void deleteBatchFriendAddApplications(DbSession dbSession, Collection<FriendAddApplicationEntity> applications) {
        if (CollectionUtils.isEmpty(applications)) {
            NimLog.info(TAG, "deleteBatchFriendAddApplications: applications list is empty");
            return;
        }

        try {
            List<FriendAddApplicationEntity> applicationsWithServerId = new ArrayList<>();
            List<FriendAddApplicationEntity> applicationsWithoutServerId = new ArrayList<>();

            for (FriendAddApplicationEntity application : applications) {
                if (application == null) {
                    continue;
                }

                if (TextUtils.isEmpty(application.getServerId())) {
                    applicationsWithoutServerId.add(application);
                } else {
                    applicationsWithServerId.add(application);
                }
            }

            if (!applicationsWithServerId.isEmpty()) {
                deleteApplicationsWithServerId(dbSession, applicationsWithServerId);
            }

            if (!applicationsWithoutServerId.isEmpty()) {
                deleteApplicationsWithoutServerId(dbSession, applicationsWithoutServerId);
            }

            NimLog.info(TAG, "deleteBatchFriendAddApplications: successfully processed " + applications.size() + " applications");
        } catch (Exception e) {
            NimLog.error(TAG, "deleteBatchFriendAddApplications failed", e);
        }
    }

    /**
     * Deletes rows matching any of the server ids, using (server_id=?) terms joined by OR with one
     * bound argument per application. Three applications give ((server_id=?) OR (server_id=?) OR
     * (server_id=?)).
     */
    private static void deleteApplicationsWithServerId(DbSession dbSession, List<FriendAddApplicationEntity> applications) {
        if (applications.isEmpty()) {
            return;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("(");
        List<String> args = new ArrayList<>();
        boolean f = true;
        for (FriendAddApplicationEntity application : applications) {
            if (!f) {
                sql.append(" OR ");
            }
            sql.append("(server_id=?)");
            args.add(application.getServerId());
            f = false;
        }
        sql.append(")");

        String deleteSql = "DELETE FROM friend_add_application WHERE " + sql.toString();
        dbSession.execSql(deleteSql, args.toArray(new String[0]));

        NimLog.info(TAG, "deleteApplicationsWithServerId: rows for " + applications.size() + " applications");
    }

    /**
     * Entries without a server id are matched on applicant and recipient, limited to rows whose
     * server_id is NULL and whose status is INIT. Rows for the same pair that have a server id or
     * another status are kept. Each entry adds three arguments.
     */
    private static void deleteApplicationsWithoutServerId(DbSession dbSession, List<FriendAddApplicationEntity> applications) {
        if (applications.isEmpty()) {
            return;
        }

        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");

        List<String> whereArgs = new ArrayList<>();
        boolean f = true;
        for (FriendAddApplicationEntity application : applications) {
            if (!f) {
                whereClause.append(" OR ");
            }
            whereClause.append("(applicant_account=? AND recipient_account=? AND server_id IS NULL AND status=?)");
            whereArgs.add(application.getApplicantAccountId());
            whereArgs.add(application.getRecipientAccountId());
            whereArgs.add(String.valueOf(V2NIMFriendAddApplicationStatus.V2NIM_FRIEND_ADD_APPLICATION_STATUS_INIT.getValue()));
            f = false;
        }
        whereClause.append(")");

        String whereClauseStr = "DELETE FROM friend_add_application WHERE " + whereClause.toString();
        dbSession.execSql(whereClauseStr, whereArgs.toArray(new String[0]));

        NimLog.info(TAG, "deleteApplicationsWithoutServerId: deleted for " + applications.size() + " applications");
    }

    /**
     * Deletes one application on the shared database.
     */
    public static void deleteFriendAddApplication(String applicantAccount, String recipientAccount, long createTime) {
        deleteFriendAddApplication(database(), applicantAccount, recipientAccount, createTime);
    }

    /**
     * Deletes the row for the pair with the given create_time, which toValues wrote from the
     * entity timestamp. Empty account ids stop the call with a warning. SQL errors are logged, not
     * thrown.
     */
    public static void deleteFriendAddApplication(DbSession dbSession, String applicantAccount, String recipientAccount, long createTime) {
        if (TextUtils.isEmpty(applicantAccount) || TextUtils.isEmpty(recipientAccount)) {
            NimLog.warn(TAG, "deleteFriendAddApplication: invalid parameters");
            return;
        }

        try {
            String sql = "DELETE FROM friend_add_application WHERE applicant_account=? AND recipient_account=? AND create_time=?";
            List<String> args = new ArrayList<>();
            args.add(applicantAccount);
            args.add(recipientAccount);
            args.add(String.valueOf(createTime));
            dbSession.execSql(sql, args.toArray(new String[0]));

            NimLog.debug(TAG, "deleteFriendAddApplication: deleted record for " + applicantAccount + "_" + recipientAccount);
        } catch (Exception e) {
            NimLog.error(TAG, "deleteFriendAddApplication failed", e);
        }
    }

    /**
     * Deletes one application by server id on the shared database.
     */
    public static void deleteFriendAddApplicationByServerId(String serverId) {
        deleteFriendAddApplicationByServerId(database(), serverId);
    }

    /**
     * Deletes the row with this server id. An empty id is rejected before any SQL runs.
     */
    public static void deleteFriendAddApplicationByServerId(DbSession dbSession, String serverId) {
        if (TextUtils.isEmpty(serverId)) {
            NimLog.warn(TAG, "deleteFriendAddApplicationByServerId: serverId is empty");
            return;
        }

        try {
            String sql = "DELETE FROM friend_add_application WHERE server_id=?";
            dbSession.execSql(sql, new String[]{serverId});

            NimLog.debug(TAG, "deleteFriendAddApplicationByServerId: deleted record with serverId=" + serverId);
        } catch (Exception e) {
            NimLog.error(TAG, "deleteFriendAddApplicationByServerId failed", e);
        }
    }

    /**
     * Deletes applications by server ids on the shared database.
     */
    public static void deleteFriendAddApplicationsByServerIds(List<String> serverIds) {
        deleteFriendAddApplicationsByServerIds(database(), serverIds);
    }

    /**
     * Drops null or empty ids, then deletes the rest 200 at a time with an IN list. The
     * transaction is opened here only when the session has none.
     */
    public static void deleteFriendAddApplicationsByServerIds(DbSession dbSession, List<String> serverIds) {
        if (CollectionUtils.isEmpty(serverIds)) {
            NimLog.info(TAG, "deleteFriendAddApplicationsByServerIds: serverIds list is empty");
            return;
        }

        List<String> validServerIds = new ArrayList<>();
        for (String serverId : serverIds) {
            if (!TextUtils.isEmpty(serverId)) {
                validServerIds.add(serverId);
            }
        }

        if (validServerIds.isEmpty()) {
            NimLog.info(TAG, "deleteFriendAddApplicationsByServerIds: no valid serverIds");
            return;
        }

        boolean inTransaction = !dbSession.isInTransaction();
        try {
            if (inTransaction) {
                dbSession.beginTransaction();
            }

            int batchSize = 200;
            // Ceiling division: 401 ids give (401 + 199) / 200 = 3 batches, of 200, 200 and 1 ids.
            int totalBatches = (validServerIds.size() + batchSize - 1) / batchSize;

            for (int i = 0; i < totalBatches; i++) {
                int fromIndex = i * batchSize;
                int toIndex = Math.min(fromIndex + batchSize, validServerIds.size());
                List<String> batchServerIds = validServerIds.subList(fromIndex, toIndex);

                // deleteBatchByServerIds catches its own errors, so a failing batch is only logged
                // and the loop goes on to the commit.
                deleteBatchByServerIds(dbSession, batchServerIds);
            }

            if (inTransaction) {
                dbSession.commitTransaction();
            }

            NimLog.info(TAG, "deleteFriendAddApplicationsByServerIds: successfully deleted records for " + validServerIds.size() + " serverIds in " + totalBatches + " batches");
        } catch (Exception e) {
            NimLog.error(TAG, "deleteFriendAddApplicationsByServerIds failed", e);
        } finally {
            if (inTransaction) {
                dbSession.rollbackTransaction();
            }
        }
    }

    /**
     * Binds one ? per id; three ids give server_id IN (?,?,?).
     */
    private static void deleteBatchByServerIds(DbSession dbSession, List<String> serverIds) {
        if (CollectionUtils.isEmpty(serverIds)) {
            return;
        }

        try {
            String sql = "DELETE FROM friend_add_application WHERE server_id IN (" + TextUtils.join(",", Collections.nCopies(serverIds.size(), "?")) + ")";
            String[] args = serverIds.toArray(new String[0]);
            dbSession.execSql(sql, args);

            NimLog.info(TAG, "deleteBatchByServerIds: deleted " + serverIds.size() + " records in current batch");
        } catch (Exception e) {
            NimLog.error(TAG, "deleteBatchByServerIds failed for batch size " + serverIds.size(), e);
        }
    }

    /**
     * Clears the table on the shared database.
     */
    public static void clearAllFriendAddApplications() {
        clearAllFriendAddApplications(database());
    }

    /**
     * Deletes every application row. Errors are logged, not thrown.
     */
    public static void clearAllFriendAddApplications(DbSession dbSession) {
        try {
            String sql = "DELETE FROM friend_add_application";
            dbSession.execSql(sql);

            NimLog.info(TAG, "clearAllFriendAddApplications: successfully cleared all friend add application records");
        } catch (Exception e) {
            NimLog.error(TAG, "clearAllFriendAddApplications failed", e);
        }
    }

    /**
     * Runs the conditional clear on the shared database.
     */
    public static void clearFriendAddApplicationsByConditions(Long beforeTimestamp, V2NIMFriendAddApplicationType applicationType, String currentAccountId) {
        clearFriendAddApplicationsByConditions(database(), beforeTimestamp, applicationType, currentAccountId);
    }

    /**
     * Builds a DELETE from up to two conditions: update_time at or before beforeTimestamp, and an
     * account filter. FROM_SELF filters on applicant and TO_SELF on recipient; other types add no
     * account filter. If neither condition applies, every application row is deleted.
     */
    public static void clearFriendAddApplicationsByConditions(DbSession dbSession, Long beforeTimestamp, V2NIMFriendAddApplicationType applicationType, String currentAccountId) {
        if (applicationType == null) {
            NimLog.warn(TAG, "clearFriendAddApplicationsByConditions: applicationType cannot be null");
            return;
        }

        // FROM_SELF and TO_SELF need an account to filter on. Without one they return here instead
        // of falling through to a wider delete.
        if ((applicationType == V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_FROM_SELF ||
                applicationType == V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_TO_SELF) &&
                TextUtils.isEmpty(currentAccountId)) {
            NimLog.warn(TAG, "clearFriendAddApplicationsByConditions: currentAccountId is required for FROM_SELF/TO_SELF type");
            return;
        }

        try {
            StringBuilder whereClause = new StringBuilder();
            List<String> whereArgs = new ArrayList<>();

            // A null or non-positive timestamp turns off the time filter. For example, TO_SELF
            // with 0 deletes every application received by the account, whatever its age.
            if (beforeTimestamp != null && beforeTimestamp > 0) {
                whereClause.append("update_time").append("<=?");
                whereArgs.add(String.valueOf(beforeTimestamp));
            }

            if (applicationType == V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_FROM_SELF) {
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause.append("applicant_account").append("=?");
                whereArgs.add(currentAccountId);
            } else if (applicationType == V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_TO_SELF) {
                if (whereClause.length() > 0) {
                    whereClause.append(" AND ");
                }
                whereClause.append("recipient_account").append("=?");
                whereArgs.add(currentAccountId);
            }

            // Example: TO_SELF, beforeTimestamp 1000 and account a give DELETE ... WHERE
            // update_time<=? AND recipient_account=? with ["1000", "a"].
            if (whereClause.length() > 0) {
                String deleteSql = "DELETE FROM friend_add_application WHERE " + whereClause.toString();
                dbSession.execSql(deleteSql, whereArgs.toArray(new String[0]));
            } else {
                String deleteSql = "DELETE FROM friend_add_application";
                dbSession.execSql(deleteSql);
            }

            NimLog.debug(TAG, "clearFriendAddApplicationsByConditions: successfully cleared records with conditions - beforeTimestamp=" + beforeTimestamp + ", applicationType=" + applicationType + ", currentAccountId=" + currentAccountId);
        } catch (Exception e) {
            NimLog.error(TAG, "clearFriendAddApplicationsByConditions failed", e);
        }
    }

    /**
     * Uses type ALL, so only the time filter applies. A beforeTimestamp of 0 or below removes
     * every application.
     */
    public static void clearFriendAddApplicationsBeforeTime(long beforeTimestamp) {
        clearFriendAddApplicationsByConditions(beforeTimestamp, V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_ALL, null);
    }

    /**
     * Removes every application this account sent, whatever its age. An empty account makes the
     * call return without deleting.
     */
    public static void clearSentFriendAddApplications(String currentAccountId) {
        clearFriendAddApplicationsByConditions(null, V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_FROM_SELF, currentAccountId);
    }

    /**
     * Removes every application addressed to this account, whatever its age. An empty account
     * makes the call return without deleting.
     */
    public static void clearReceivedFriendAddApplications(String currentAccountId) {
        clearFriendAddApplicationsByConditions(null, V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_TO_SELF, currentAccountId);
    }

    /**
     * Removes sent applications with update_time at or before beforeTimestamp. A non-positive
     * timestamp drops the time filter.
     */
    public static void clearSentFriendAddApplicationsBeforeTime(long beforeTimestamp, String currentAccountId) {
        clearFriendAddApplicationsByConditions(beforeTimestamp, V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_FROM_SELF, currentAccountId);
    }

    /**
     * Removes received applications with update_time at or before beforeTimestamp. A non-positive
     * timestamp drops the time filter.
     */
    public static void clearReceivedFriendAddApplicationsBeforeTime(long beforeTimestamp, String currentAccountId) {
        clearFriendAddApplicationsByConditions(beforeTimestamp, V2NIMFriendAddApplicationType.V2NIM_FRIEND_ADD_APPLICATION_TYPE_TO_SELF, currentAccountId);
    }

    /**
     * Checks for application rows on the shared database.
     */
    public static boolean hasFriendAddApplicationRecords() {
        return hasFriendAddApplicationRecords(database());
    }

    /**
     * COUNT(1) without GROUP BY always yields one row, so LIMIT 1 does not change the result. The
     * answer is whether the table has any row at all. A null cursor or an error gives false.
     */
    public static boolean hasFriendAddApplicationRecords(DbSession dbSession) {
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(1) FROM friend_add_application LIMIT 1";
            cursor = dbSession.rawQuery(sql);

            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                return count > 0;
            }

            return false;
        } catch (Exception e) {
            NimLog.error(TAG, "hasFriendAddApplicationRecords failed", e);
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Updates application status on the shared database.
     */
    public static void updateFriendAddApplicationStatus(List<FriendAddApplicationEntity> applications, V2NIMFriendAddApplicationStatus targetStatus) {
        updateFriendAddApplicationStatus(database(), applications, targetStatus);
    }

    /**
     * Sets targetStatus on the given applications in batches of 200. The transaction is opened
     * here only when the session has none. Empty input or a null status returns before any SQL
     * runs. Batch failures are caught inside updateBatchFriendAddApplicationStatus.
     */
    public static void updateFriendAddApplicationStatus(DbSession dbSession, Collection<FriendAddApplicationEntity> applications, V2NIMFriendAddApplicationStatus targetStatus) {
        if (CollectionUtils.isEmpty(applications)) {
            NimLog.info(TAG, "updateFriendAddApplicationStatus: applications list is empty");
            return;
        }

        if (targetStatus == null) {
            NimLog.warn(TAG, "updateFriendAddApplicationStatus: status cannot be null");
            return;
        }

        boolean inTransaction = !dbSession.isInTransaction();
        try {
            if (inTransaction) {
                dbSession.beginTransaction();
            }

            CollectionUtils.forEachBatch(applications, 200, batch -> {
                updateBatchFriendAddApplicationStatus(dbSession, batch, targetStatus);
            });

            if (inTransaction) {
                dbSession.commitTransaction();
            }

            NimLog.info(TAG, "updateFriendAddApplicationStatus: successfully updated status to " + targetStatus + " for " + applications.size() + " applications");
        } catch (Exception e) {
            NimLog.error(TAG, "updateFriendAddApplicationStatus failed", e);
        } finally {
            if (inTransaction) {
                dbSession.rollbackTransaction();
            }
        }
    }

    /**
     * Drops null entries, and logs and drops entries missing either account. The rest are updated
     * in two groups: by server id when one is present, otherwise by the applicant, recipient and
     * create time.
     */
    private static void updateBatchFriendAddApplicationStatus(DbSession dbSession, Collection<FriendAddApplicationEntity> applications, V2NIMFriendAddApplicationStatus targetStatus) {
        if (CollectionUtils.isEmpty(applications)) {
            return;
        }

        try {
            List<FriendAddApplicationEntity> applicationsWithServerId = new ArrayList<>();
            List<FriendAddApplicationEntity> applicationsWithoutServerId = new ArrayList<>();

            for (FriendAddApplicationEntity application : applications) {
                if (application == null) {
                    continue;
                }

                if (TextUtils.isEmpty(application.getApplicantAccountId()) || TextUtils.isEmpty(application.getRecipientAccountId())) {
                    NimLog.error(TAG, "Invalid application data, skipping: " + application);
                    continue;
                }

                if (TextUtils.isEmpty(application.getServerId())) {
                    applicationsWithoutServerId.add(application);
                } else {
                    applicationsWithServerId.add(application);
                }
            }

            if (!applicationsWithServerId.isEmpty()) {
                updateApplicationsWithServerId(dbSession, applicationsWithServerId, targetStatus);
            }

            if (!applicationsWithoutServerId.isEmpty()) {
                updateApplicationsWithoutServerId(dbSession, applicationsWithoutServerId, targetStatus);
            }

            NimLog.info(TAG, "updateBatchFriendAddApplicationStatus: processed " + applications.size() + " applications, target status: " + targetStatus);
        } catch (Exception e) {
            NimLog.error(TAG, "updateBatchFriendAddApplicationStatus failed for batch size " + applications.size(), e);
        }
    }

    /**
     * A single UPDATE sets the status and sets update_time to the current clock for every server
     * id in the OR list. All matched rows get the same update_time value.
     */
    private static void updateApplicationsWithServerId(DbSession dbSession, List<FriendAddApplicationEntity> applications, V2NIMFriendAddApplicationStatus targetStatus) {
        if (applications.isEmpty()) {
            return;
        }

        StringBuilder whereClauseBuilder = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();

        whereClauseBuilder.append("(");
        boolean f = true;
        for (FriendAddApplicationEntity application : applications) {
            if (!f) {
                whereClauseBuilder.append(" OR ");
            }
            whereClauseBuilder.append("server_id=?");
            whereArgs.add(application.getServerId());
            f = false;
        }
        whereClauseBuilder.append(")");

        ContentValues contentValues = new ContentValues();
        contentValues.put("status", targetStatus.getValue());
        contentValues.put("update_time", System.currentTimeMillis());

        long updatedRows = dbSession.update(
                "friend_add_application",
                contentValues,
                whereClauseBuilder.toString(),
                whereArgs.toArray(new String[0])
        );

        NimLog.info(TAG, "updateApplicationsWithServerId: updated " + updatedRows + " rows for " + applications.size() + " applications");
    }

    /**
     * Matches rows by applicant, recipient and create_time, so a positive timestamp is required.
     * Entries without one are logged and skipped.
     */
    private static void updateApplicationsWithoutServerId(DbSession dbSession, List<FriendAddApplicationEntity> applications, V2NIMFriendAddApplicationStatus targetStatus) {
        if (applications.isEmpty()) {
            return;
        }

        StringBuilder whereClauseBuilder = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();

        whereClauseBuilder.append("(");
        boolean f = true;
        for (FriendAddApplicationEntity application : applications) {
            if (application.getTimestamp() <= 0) {
                NimLog.error(TAG, "Invalid timestamp for application without serverId, skipping: " + application);
                continue;
            }
            // f turns false only after a valid entry is written, so a skipped first entry does not
            // leave a leading OR.
            if (!f) {
                whereClauseBuilder.append(" OR ");
            }
            whereClauseBuilder.append("(applicant_account=? AND recipient_account=? AND create_time=?)");
            whereArgs.add(application.getApplicantAccountId());
            whereArgs.add(application.getRecipientAccountId());
            whereArgs.add(String.valueOf(application.getTimestamp()));
            f = false;
        }
        whereClauseBuilder.append(")");

        // When every entry was skipped, no term was written and the clause is just "()". Returning
        // here keeps that clause from reaching the database.
        if (whereArgs.isEmpty()) {
            NimLog.error(TAG, "No valid applications without serverId to update");
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("status", targetStatus.getValue());
        contentValues.put("update_time", System.currentTimeMillis());

        long updatedRows = dbSession.update(
                "friend_add_application",
                contentValues,
                whereClauseBuilder.toString(),
                whereArgs.toArray(new String[0])
        );

        // three selection arguments per valid application
        NimLog.info(TAG, "updateApplicationsWithoutServerId: updated " + updatedRows + " rows for " + (whereArgs.size() / 3) + " valid applications");
    }

    /**
     * Marks applications as expired on the shared database.
     */
    public static void updateFriendAddApplicationStatusToExpired(String currentUserId, Collection<String> friendIds, long expiredTimeThreshold) {
        updateFriendAddApplicationStatusToExpired(database(), currentUserId, friendIds, expiredTimeThreshold);
    }

    /**
     * Changes INIT applications between currentAccount and each friend account to EXPIRED, in both
     * directions, and sets update_time to the current clock. An empty account or an empty friend
     * collection returns without SQL. No transaction is used, so if a batch throws, earlier
     * batches stay applied and later ones do not run.
     */
    private static void updateFriendAddApplicationStatusToExpired(DbSession dbSession, String currentAccount, Collection<String> friendAccounts, long expiredTimeThreshold) {
        if (TextUtils.isEmpty(currentAccount) || CollectionUtils.isEmpty(friendAccounts)) {
            NimLog.debug(TAG, "updateFriendAddApplicationStatusToExpired: invalid parameters");
            return;
        }

        try {
            // Copied into a list so it can be sliced with subList. Duplicate accounts are kept and
            // only repeat OR terms.
            List<String> accountsList = new ArrayList<>(friendAccounts);
            int batchSize = 100;
            // Each batch has 100 accounts with four arguments each, so a full batch binds 1 + 400
            // = 401 arguments. For example, 250 accounts give (250 + 99) / 100 = 3 batches.
            int totalBatches = (accountsList.size() + batchSize - 1) / batchSize;

            long totalUpdated = 0;
            for (int i = 0; i < totalBatches; i++) {
                int start = i * batchSize;
                int end = Math.min(start + batchSize, accountsList.size());
                List<String> batchAccounts = accountsList.subList(start, end);

                StringBuilder sqlBuilder = new StringBuilder();
                List<String> args = new ArrayList<>();
                sqlBuilder.append("status").append("=?");
                args.add(String.valueOf(V2NIMFriendAddApplicationStatus.V2NIM_FRIEND_ADD_APPLICATION_STATUS_INIT.getValue()));

                sqlBuilder.append(" AND (");
                boolean f = true;
                for (String friendAccount : batchAccounts) {
                    if (!f) {
                        sqlBuilder.append(" OR ");
                    }
                    // Each account adds (applicant=me AND recipient=friend) OR (applicant=friend
                    // AND recipient=me). All terms sit inside the parentheses opened after
                    // status=?, so the status condition applies to every term. Arguments are added
                    // in the matching order: me, friend, friend, me.
                    sqlBuilder.append("(").append("applicant_account").append("=? AND ").append("recipient_account").append("=?");
                    sqlBuilder.append(") OR (").append("applicant_account").append("=? AND ").append("recipient_account").append("=?").append(")");
                    args.add(currentAccount);
                    args.add(friendAccount);
                    args.add(friendAccount);
                    args.add(currentAccount);
                    f = false;
                }
                sqlBuilder.append(")");

                ContentValues contentValues = new ContentValues();
                contentValues.put("status", V2NIMFriendAddApplicationStatus.V2NIM_FRIEND_ADD_APPLICATION_STATUS_EXPIRED.getValue());
                contentValues.put("update_time", System.currentTimeMillis());

                long updatedRows = dbSession.update(
                        "friend_add_application",
                        contentValues,
                        sqlBuilder.toString(),
                        args.toArray(new String[0])
                );
                totalUpdated += updatedRows;
                NimLog.info(TAG, "updateFriendAddApplicationStatusToExpired: batch " + (i + 1) + "/" + totalBatches + " updated " + updatedRows + " records");
            }

            NimLog.debug(TAG, "updateFriendAddApplicationStatusToExpired: successfully updated " +
                    totalUpdated + " applications to EXPIRED status for " + accountsList.size() + " friend accounts, processed in " + totalBatches + " batches");
        } catch (Exception e) {
            NimLog.error(TAG, "updateFriendAddApplicationStatusToExpired failed for currentAccount=" + currentAccount + ", friendAccountsCount=" + friendAccounts.size(), e);
        }
    }

    /**
     * Counts unread applications on the shared database.
     */
    public static int queryUnreadFriendAddApplicationCount() {
        return queryUnreadFriendAddApplicationCount(database());
    }

    /**
     * Counts rows whose read column is 0. Returns -1 when the query fails or gives no row, so
     * callers must tell -1 apart from a real count of 0.
     */
    private static int queryUnreadFriendAddApplicationCount(DbSession dbSession) {
        Cursor cursor = null;
        try {
            String sql = "SELECT COUNT(*) FROM friend_add_application WHERE read = ?";
            String[] args = new String[]{"0"};

            cursor = dbSession.query(sql, args);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            NimLog.error(TAG, "queryUnreadFriendAddApplicationCount failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Sets the read flag of one application on the shared database.
     */
    public static void updateFriendAddApplicationReadStatus(String applicantAccountId, String recipientAccountId, long createTime, boolean read) {
        updateFriendAddApplicationReadStatus(database(), applicantAccountId, recipientAccountId, createTime, read);
    }

    /**
     * Sets read on the application identified by applicant, recipient and create_time. update_time
     * is not changed, so marking an application read does not move it in the update_time ordering.
     * Empty ids stop the call with a warning.
     */
    private static void updateFriendAddApplicationReadStatus(DbSession dbSession, String applicantAccountId, String recipientAccountId, long createTime, boolean read) {
        if (TextUtils.isEmpty(applicantAccountId) || TextUtils.isEmpty(recipientAccountId)) {
            NimLog.warn(TAG, "updateFriendAddApplicationReadStatus: invalid parameters");
            return;
        }

        try {
            StringBuilder whereClause = new StringBuilder();
            List<String> whereArgs = new ArrayList<>();

            whereClause.append("(");
            whereClause.append("applicant_account").append("=?");
            whereArgs.add(applicantAccountId);

            whereClause.append(" AND ");
            whereClause.append("recipient_account").append("=?");
            whereArgs.add(recipientAccountId);

            whereClause.append(" AND ");
            whereClause.append("create_time").append("=?");
            whereArgs.add(String.valueOf(createTime));

            whereClause.append(")");

            ContentValues contentValues = new ContentValues();
            contentValues.put("read", read ? 1 : 0);
            dbSession.update("friend_add_application", contentValues, whereClause.toString(), whereArgs.toArray(new String[0]));
        } catch (Exception e) {
            NimLog.error(TAG, "updateFriendAddApplicationReadStatus failed", e);
        }
    }

    /**
     * Sets the read flag of every application on the shared database.
     */
    public static void updateAllFriendAddApplicationReadStatus(boolean read) {
        updateAllFriendAddApplicationReadStatus(database(), read);
    }

    /**
     * Passing null for both the where clause and its arguments updates every application row.
     */
    private static void updateAllFriendAddApplicationReadStatus(DbSession dbSession, boolean read) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("read", read ? 1 : 0);

            dbSession.update("friend_add_application", contentValues, null, null);
        } catch (Exception e) {
            NimLog.error(TAG, "updateAllFriendAddApplicationReadStatus failed", e);
        }
    }
}
