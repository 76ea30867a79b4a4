/*
 * Implements message mute, push-to-mobile and do-not-disturb settings for V2 callers. The
 * synchronous getters read local state and return directly, without a login check: the
 * conversation cache, team member bits from the team or super-team database, user mute data and
 * stored DND data. The setters check login and parameters, then build a request (team mute bits,
 * P2P mute flag, push-mobile packet or DND data). They dispatch it asynchronously through
 * RequestDispatcher with a callback from createCallback(). Team mute settings share one bit field
 * per team, which both the team setter and getter interpret through TeamMuteUtil's all-muted and
 * normal-muted flags.
 */
package com.netease.nimlib.v2.localconversation;

import android.text.TextUtils;

import com.netease.nimlib.AuthManager2;
import com.netease.nimlib.biz.DndConfigData;
import com.netease.nimlib.biz.RequestDispatcher;
import com.netease.nimlib.biz.TeamTimeUtil;
import com.netease.nimlib.biz.request.superteam.SuperTeamMuteRequest;
import com.netease.nimlib.biz.request.team.TeamMuteRequest;
import com.netease.nimlib.biz.request.setting.DndConfigRequest;
import com.netease.nimlib.biz.request.setting.P2PMuteRequest;
import com.netease.nimlib.biz.request.setting.PushMobileRequest;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.packet.property.NotificationPacket;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.conversation.model.V2NIMConversation;
import com.netease.nimlib.sdk.v2.setting.V2NIMDndConfig;
import com.netease.nimlib.sdk.v2.setting.V2NIMSettingListener;
import com.netease.nimlib.sdk.v2.setting.V2NIMSettingService;
import com.netease.nimlib.sdk.v2.setting.enums.V2NIMP2PMessageMuteMode;
import com.netease.nimlib.sdk.v2.setting.enums.V2NIMTeamMessageMuteMode;
import com.netease.nimlib.sdk.v2.team.enums.V2NIMTeamType;
import com.netease.nimlib.superteam.SuperTeamDBHelper;
import com.netease.nimlib.team.TeamDBHelper;
import com.netease.nimlib.team.TeamMuteUtil;
import com.netease.nimlib.user.UserDBHelper;
import com.netease.nimlib.user.UserMuteUtil;
import com.netease.nimlib.v2.conversation.cache.ConversationCache;
import com.netease.nimlib.v2.notification2.SettingNotificationCenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设置相关服务实现类
 */
public class SettingServiceImpl extends BaseV2Service implements V2NIMSettingService {

    @Override
    public boolean getConversationMuteStatus(String conversationId) {
        // An id missing from the cache yields false, the same answer as an unmuted conversation,
        // so callers cannot tell the two apart from the return value.
        V2NIMConversation v2NIMConversation = ConversationCache.getInstance().getConversation(conversationId);
        if (v2NIMConversation == null) {
            NimLog.warn("V2NIMSettingService", "getConversationMuteStatus v2NIMConversation is null");
            return false;
        }
        return v2NIMConversation.isMute();
    }

    @Override
    public void setTeamMessageMuteMode(String teamId, V2NIMTeamType teamType, V2NIMTeamMessageMuteMode muteMode, V2NIMSuccessCallback<Void> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (!checkLoggedIn("setTeamMessageMuteMode")) {
            return;
        }
        // checkTeamParams logs the exact reason, while the caller only receives the generic
        // invalid-parameter code and description.
        if (!checkTeamParams(teamId, teamType, "setTeamMessageMuteMode")) {
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getDescription());
            return;
        }
        if (muteMode == null) {
            NimLog.warn("V2NIMSettingService", "setTeamMessageMuteMode muteMode is null");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getDescription());
            return;
        }

        // The team's stored bits are the starting point, so the new value is derived from its
        // current state rather than built from zero. Super teams and normal teams are read through
        // different helpers.
        long teamBits;
        if (teamType == V2NIMTeamType.V2NIM_TEAM_TYPE_SUPER) {
            teamBits = SuperTeamDBHelper.getMemberBits(teamId);
        } else {
            teamBits = TeamDBHelper.getMemberBits(teamId);
        }

        // OFF passes false to both setters, NORMAL_ON passes true only to setNormalMuted, and ON
        // passes true only to setAllMuted. A mode matching none of the three sends the stored bits
        // unchanged.
        if (muteMode == V2NIMTeamMessageMuteMode.V2NIM_TEAM_MESSAGE_MUTE_MODE_OFF) {
            teamBits = TeamMuteUtil.setAllMuted(teamBits, false);
            teamBits = TeamMuteUtil.setNormalMuted(teamBits, false);
        } else if (muteMode == V2NIMTeamMessageMuteMode.V2NIM_TEAM_MESSAGE_MUTE_MODE_NORMAL_ON) {
            teamBits = TeamMuteUtil.setAllMuted(teamBits, false);
            teamBits = TeamMuteUtil.setNormalMuted(teamBits, true);
        } else if (muteMode == V2NIMTeamMessageMuteMode.V2NIM_TEAM_MESSAGE_MUTE_MODE_ON) {
            teamBits = TeamMuteUtil.setAllMuted(teamBits, true);
            teamBits = TeamMuteUtil.setNormalMuted(teamBits, false);
        }

        // Both team kinds fill the packet with the same keys, holding the team id and the new
        // bits. Only the request class differs, and SuperTeamMuteRequest is typed as a
        // TeamMuteRequest, so one dispatch path serves both.
        NotificationPacket message = new NotificationPacket();
        TeamMuteRequest teamMuteRequest;
        if (teamType == V2NIMTeamType.V2NIM_TEAM_TYPE_SUPER) {
            message.putString(1, teamId);
            message.putLong(7, teamBits);
            teamMuteRequest = new SuperTeamMuteRequest(message, null);
        } else {
            message.putString(1, teamId);
            message.putLong(7, teamBits);
            teamMuteRequest = new TeamMuteRequest(message, null);
        }
        teamMuteRequest.setAsync(true);
        teamMuteRequest.setCallback(createCallback());
        RequestDispatcher.getInstance().dispatch(teamMuteRequest);
    }

    @Override
    public V2NIMTeamMessageMuteMode getTeamMessageMuteMode(String teamId, V2NIMTeamType teamType) {

        long teamBits;
        // There is no parameter check here: a null teamType is not SUPER, so it falls through to
        // the normal team database.
        if (teamType == V2NIMTeamType.V2NIM_TEAM_TYPE_SUPER) {
            teamBits = SuperTeamDBHelper.getMemberBits(teamId);
        } else {
            teamBits = TeamDBHelper.getMemberBits(teamId);
        }
        // The all-muted flag is tested first, so it wins when both flags are set. Bits with both
        // flags give ON, only the normal flag gives NORMAL_ON, and neither gives OFF.
        return TeamMuteUtil.isAllMuted(teamBits) ? V2NIMTeamMessageMuteMode.V2NIM_TEAM_MESSAGE_MUTE_MODE_ON
                : TeamMuteUtil.isNormalMuted(teamBits) ? V2NIMTeamMessageMuteMode.V2NIM_TEAM_MESSAGE_MUTE_MODE_NORMAL_ON
                : V2NIMTeamMessageMuteMode.V2NIM_TEAM_MESSAGE_MUTE_MODE_OFF;
    }

    @Override
    public void getAllTeamMessageMuteMode(V2NIMTeamType teamType, V2NIMSuccessCallback<Map<String, V2NIMTeamMessageMuteMode>> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (!checkLoggedIn("getAllTeamMessageMuteMode")) {
            return;
        }
        // Null and INVALID are rejected with separate messages. Every other type except SUPER
        // reads the normal team table.
        if (teamType == null) {
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "teamType is null");
            return;
        }
        if (teamType == V2NIMTeamType.V2NIM_TEAM_TYPE_INVALID) {
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "teamType is invalid");
            return;
        } else {
            Map<String, V2NIMTeamMessageMuteMode> result;
            if (teamType == V2NIMTeamType.V2NIM_TEAM_TYPE_SUPER) {
                result = SuperTeamDBHelper.getAllMyMemberBits();
            } else {
                result = TeamDBHelper.getAllMyMemberBits();
            }
            // The helper already returns modes rather than raw bits, so its map is passed on as
            // is.
            notifySuccess(result);
        }
    }

    @Override
    public void setP2PMessageMuteMode(String accountId, V2NIMP2PMessageMuteMode muteMode, V2NIMSuccessCallback<Void> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (!checkLoggedIn("setP2PMessageMuteMode")) {
            return;
        }
        // Unlike the team setter, failures here are sent through a fresh callback from
        // createCallback(), with a message naming the bad value.
        if (TextUtils.isEmpty(accountId)) {
            createCallback().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "accountId isEmpty: " + accountId).send();
            return;
        }
        if (muteMode == null) {
            createCallback().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "muteMode is null").send();
            return;
        }

        // Muting one's own account is rejected locally, before any request is built.
        if (TextUtils.equals(accountId, AuthManager2.getCurrentAccountId())) {
            createCallback().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "set mute mode on self:" + accountId).send();
            return;
        }

        // Only MODE_ON maps to true; any other mode, including OFF, sends false.
        P2PMuteRequest p2PMuteRequest = new P2PMuteRequest(muteMode == V2NIMP2PMessageMuteMode.V2NIM_P2P_MESSAGE_MUTE_MODE_ON, accountId);
        p2PMuteRequest.setAsync(true);
        p2PMuteRequest.setCallback(createCallback());
        RequestDispatcher.getInstance().dispatch(p2PMuteRequest);
    }

    @Override
    public V2NIMP2PMessageMuteMode getP2PMessageMuteMode(String accountId) {
        // There is no login or empty-id check. The result is the inverse of
        // UserMuteUtil.isNotMuted for the given account.
        return UserMuteUtil.isNotMuted(accountId) ? V2NIMP2PMessageMuteMode.V2NIM_P2P_MESSAGE_MUTE_MODE_OFF : V2NIMP2PMessageMuteMode.V2NIM_P2P_MESSAGE_MUTE_MODE_ON;
    }

    @Override
    public void getP2PMessageMuteList(V2NIMSuccessCallback<List<String>> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (!checkLoggedIn("getP2PMessageMuteList")) {
            return;
        }
        // The list is read from the local user database, not from a request, and is sent on the
        // result path without further checks.
        ArrayList<String> muteList = UserDBHelper.getMuteList();
        createCallback().setResult(muteList).send();
    }

    @Override
    public void setPushMobileOnDesktopOnline(boolean enabled, V2NIMSuccessCallback<Void> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (!checkLoggedIn("setPushMobileOnDesktopOnline")) {
            return;
        }
        NotificationPacket message = new NotificationPacket();
        // Enabled true puts 2 under key 1, and false puts 1. The getter below reads a stored flag
        // rather than this packet.
        message.putInt(1, enabled ? 2 : 1);
        PushMobileRequest pushMobileRequest = new PushMobileRequest(message);
        pushMobileRequest.setCallback(createCallback());
        pushMobileRequest.setAsync(true);
        RequestDispatcher.getInstance().dispatch(pushMobileRequest);
    }

    @Override
    public boolean getPushMobileOnDesktopOnline() {
        // Inverts the stored off flag, so this returns true whenever TeamTimeUtil does not report
        // push-to-mobile as off.
        return !TeamTimeUtil.isPushMobileOnDesktopOff();
    }

    @Override
    public void setDndConfig(V2NIMDndConfig v2NIMDndConfig, V2NIMSuccessCallback<Void> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (!checkLoggedIn("setDndConfig")) {
            return;
        }
        // The null check precedes isValid(), so the validity test never runs on null. Both
        // failures report the invalid-parameter code.
        if (v2NIMDndConfig == null) {
            createCallback().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "config is null: " + v2NIMDndConfig).send();
            return;
        }
        if (!v2NIMDndConfig.isValid()) {
            createCallback().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "config is valid: " + v2NIMDndConfig).send();
            return;
        }
        // The V2 config is converted to DndConfigData before the request is built, and
        // getDndConfig converts stored data back with toV2().
        DndConfigData dndConfigData = DndConfigData.fromV2(v2NIMDndConfig);
        DndConfigRequest dndConfigRequest = new DndConfigRequest(dndConfigData);
        dndConfigRequest.setCallback(createCallback());
        dndConfigRequest.setAsync(true);
        RequestDispatcher.getInstance().dispatch(dndConfigRequest);
    }

    @Override
    public V2NIMDndConfig getDndConfig() {
        DndConfigData dndConfigData = TeamTimeUtil.getDndConfigData();
        // Returns null rather than a default config when no DND data is stored.
        return dndConfigData == null ? null : dndConfigData.toV2();
    }

    @Override
    public void addSettingListener(V2NIMSettingListener v2NIMSettingListener) {
        // Unlike the passthrough listener methods, there is no login, V2 mode or null check here;
        // the listener goes straight to SettingNotificationCenter.
        SettingNotificationCenter.addListener(v2NIMSettingListener);
    }

    @Override
    public void removeSettingListener(V2NIMSettingListener v2NIMSettingListener) {
        SettingNotificationCenter.removeListener(v2NIMSettingListener);
    }

    /**
     * Returns true only for a non-empty decimal team id greater than zero and a team type that is
     * neither null nor INVALID. For example, "0" and "-3" fail the range test, "12a" or a number
     * beyond the long range throws and fails, and "1024" with a normal team type passes.
     */
    private boolean checkTeamParams(String teamId, V2NIMTeamType type, String funcName) {
        if (TextUtils.isEmpty(teamId)) {
            NimLog.warn("V2NIMSettingService", funcName + " teamId is null or empty");
            return false;
        }
        try {
            long lTeamId = Long.parseLong(teamId);
            if (!(lTeamId > 0)) {
                NimLog.warn("V2NIMSettingService", funcName + " teamId <= 0");
                return false;
            }
        } catch (Exception e) {
            NimLog.warn("V2NIMSettingService", funcName + " teamId is not long");
            return false;
        }
        if (type == null || type == V2NIMTeamType.V2NIM_TEAM_TYPE_INVALID) {
            NimLog.warn("V2NIMSettingService", funcName + " teamType is null or invalid");
            return false;
        }

        return true;
    }
}
