/*
 * Holds the per-chat context that session modules share: the hosting activity, the chat account,
 * the session type, the message proxy and a send flag. Both constructors store these final values
 * and then read the team's robot count, so a Team session has its count as soon as the object
 * exists. Callers can swap in service-number-switch and voice-play-pattern handlers and replace a
 * list of forced-push mention records; these start as handlers that do nothing and an empty list.
 * Two helpers derive data from the session: a JSON participant list for one-to-one chats, and the
 * visible text of a message.
 */
package com.netease.nim.uikit.business.session.module;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ixtavan.tata.common.flutter.todo.TodoParticipant;
import com.ixtavan.tata.common.user.AuthManager;
import com.ixtavan.tata.common.user.CurrentUserInfo;
import com.ixtavan.tata.common.utils.ResignationUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.data.vo.TeamExtension;
import com.google.gson.Gson;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.TeamMemberAitHelper;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面容器
 */

public class Container {

    public final FragmentActivity activity;
    public final String account;    // 聊天窗口id，如果是P2P，帐号即为聊天对象帐号
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy; // 消息发送接收
    /**
     * False when built with the four-argument constructor; only the five-argument constructor sets
     * it from its argument.
     */
    public final boolean proxySend;
    /**
     * Filled by getRobotCountInTeam during construction; stays 0 for non-team sessions, or when
     * the team extension or its robot record is missing.
     */
    public int robotCountInTeam; //群里机器人个数
    /**
     * Starts as an empty list, so getForcePushInfo returns a list before any setter call; the
     * setter replaces the reference rather than merging into it.
     */
    private List<TeamMemberAitHelper.AitMessageInfo> forcePushInfo = new ArrayList<>();
    /**
     * Defaults to a handler that does nothing, so callers can invoke the module before a real one
     * is set; the voice-play-pattern module below follows the same pattern.
     */
    private ServiceNumSwitchModule serviceNumSwitchModule = isChecked -> {
    };

    private VoicePlayPatternModule voicePlayPatternModule = (isSpeaker, isPlaying) -> {
    };

    public Container(FragmentActivity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
        this.proxySend = false;
        // Must run after account and sessionType are assigned, since it reads both.
        getRobotCountInTeam();
    }

    public Container(FragmentActivity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy, boolean proxySend) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
        this.proxySend = proxySend;
        getRobotCountInTeam();
    }

    public ServiceNumSwitchModule getServiceNumSwitchModule() {
        return serviceNumSwitchModule;
    }

    public void setServiceNumSwitchModule(ServiceNumSwitchModule serviceNumSwitchModule) {
        this.serviceNumSwitchModule = serviceNumSwitchModule;
    }

    public void setVoicePlayPatternModule(VoicePlayPatternModule voicePlayPatternModule){
        this.voicePlayPatternModule =voicePlayPatternModule;
    }

    public VoicePlayPatternModule getVoicePlayPatternModule(){
        return voicePlayPatternModule;
    }

    public List<TeamMemberAitHelper.AitMessageInfo> getForcePushInfo() {
        return forcePushInfo;
    }

    public void setForcePushInfo(List<TeamMemberAitHelper.AitMessageInfo> forcePushInfo) {
        this.forcePushInfo = forcePushInfo;
    }

    /**
     * Despite the getter-like name it returns nothing: it writes robotCountInTeam from the team
     * extension looked up by account.
     */
    private void getRobotCountInTeam() {
        if (SessionTypeEnum.Team == sessionType) {
            TeamExtension teamExtension = TeamHelper.getTeamExtension(account);
            if (teamExtension != null && teamExtension.getTeamRobotMemberDto() != null) {
                this.robotCountInTeam = teamExtension.getTeamRobotMemberDto().getTeamRobotCount();
            }
        }
    }

    /**
     * Builds a JSON array of two participants, the current user first and the chat partner second,
     * for one-to-one chats only; any other session type returns the empty initial value. Each
     * guard below logs and returns an empty string instead of building a partial list.
     */
    public String getParticipantsJson() {
        String json = "";
        if (SessionTypeEnum.P2P == sessionType) {
            // The cast assumes the user info provider returns SessionListBean instances for this
            // account.
            SessionListBean chatPartnerUserInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
            if (chatPartnerUserInfo == null) {
                Blog.e("getParticipantsJson", "chatPartnerUserInfo == null");
                return "";
            }

            CurrentUserInfo myUserInfo = AuthManager.getInstance().getCurrentUserInfo();
            // Both IM codes are required because the next two checks compare and classify them.
            if (TextUtils.isEmpty(chatPartnerUserInfo.getImCode()) || TextUtils.isEmpty(myUserInfo.getImCode())) {
                Blog.e("getParticipantsJson", "chatPartnerUserInfo:" + chatPartnerUserInfo.getImCode() + " myUserInfo:" + myUserInfo.getImCode());
                return "";
            }

            // A chat with oneself gives no participants: when the partner's code equals the
            // current user's code, the result is empty.
            if (chatPartnerUserInfo.getImCode().equals(myUserInfo.getImCode())) {
                Blog.e("getParticipantsJson", "Create schedule form myself.");
                return "";
            }

            // The file transfer helper session also yields an empty string.
            if (SessionHelper.isFileTransferHelper(chatPartnerUserInfo.getImCode())) {
                Blog.e("getParticipantsJson", "Create schedule form fileTransferHelper.");
                return "";
            }

            // A partner whose HR status string marks them as resigned yields an empty string as
            // well.
            if (ResignationUtils.INSTANCE.isUserResignationByStatusStr(chatPartnerUserInfo.getHrStatus())) {
                Blog.e("getParticipantsJson", "Create schedule form resignation.");
                return "";
            }

            // Sized for exactly the two entries added below.
            List<TodoParticipant> todoParticipantList = new ArrayList<>(2);
            // Differs from the partner entry in the name source (display name here, getName
            // there), in the seventh argument (a fixed literal here, the partner's HR status
            // there) and in the last two arguments (1 here, 0 there).
            TodoParticipant todoParticipantMe = new TodoParticipant(
                    myUserInfo.getDisplayNumber(),
                    myUserInfo.getImCode(),
                    myUserInfo.getDisplayName(),
                    myUserInfo.getAvatar(),
                    myUserInfo.getDepartmentPathName(),
                    0,
                    "A",
                    0,
                    myUserInfo.getCompanyId(),
                    myUserInfo.getCompanyType(),
                    myUserInfo.getCompanyShortName(),
                    1,
                    1
            );
            todoParticipantList.add(todoParticipantMe);

            TodoParticipant todoParticipant = new TodoParticipant(
                    chatPartnerUserInfo.getDisplayNumber(),
                    chatPartnerUserInfo.getImCode(),
                    chatPartnerUserInfo.getName(),
                    chatPartnerUserInfo.getAvatar(),
                    chatPartnerUserInfo.getDepartmentPathName(),
                    0,
                    chatPartnerUserInfo.getHrStatus(),
                    0,
                    chatPartnerUserInfo.getCompanyId(),
                    chatPartnerUserInfo.getCompanyType(),
                    chatPartnerUserInfo.getCompanyShortName(),
                    0,
                    0
            );
            todoParticipantList.add(todoParticipant);
            // Gson serialises the list as an array in insertion order, so the current user's
            // object is always first.
            json = new Gson().toJson(todoParticipantList);
        }
        return json;
    }

    /**
     * Returns the visible text of a message: the raw content for text messages, the typed body for
     * picture-with-text messages, and the session digest for moments or long-text messages. Any
     * other type, or a picture-with-text message without an attachment or body, gives an empty
     * string.
     */
    public String getIMMessageContent(IMMessage imMessage) {
        if (imMessage.getMsgType() == MsgTypeEnum.text) {
            return imMessage.getContent();
        }
        if (MessageHelper.isPictureWithTextMessage(imMessage)) {
            // The cast relies on isPictureWithTextMessage having confirmed what kind of message
            // this is.
            PicturesWithTextAttachment picturesWithTextAttachment = (PicturesWithTextAttachment) imMessage.getAttachment();
            if (picturesWithTextAttachment != null) {
                PicturesWithTextMessageBean.TextMessageBean textMessageBean = picturesWithTextAttachment.getInputTextMessageBean();
                if (textMessageBean != null) {
                    return textMessageBean.getBody();
                }
            }
        } else if(MessageHelper.isMomentsMessage(imMessage) || MessageHelper.isLongTextMessage(imMessage)){
            return MessageHelper.getMsgDigestInSession(imMessage);
        }
        return "";
    }
}
