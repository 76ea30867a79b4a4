/*
 * Resolves display names, avatars, company labels and status flags for IM accounts. It reads from
 * the UIKit user-info and contact providers, a remark cache, a remark map and the signed-in user's
 * profile in AuthManager. Name lookups try their sources in a fixed order and return the first
 * non-empty value, ending in "" or, for replies, the account itself. Most per-account lookups cast
 * the provider result to SessionListBean to reach fields such as the HR status, display number and
 * company data. The company checks compare the current user's company type and id with a
 * contact's, mixing a type-pair test, a same-id test, an external-contact lookup and a self check.
 */
package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.ixtavan.tata.common.user.AuthManager;
import com.ixtavan.tata.common.user.RemarkPersonBean;
import com.ixtavan.tata.common.utils.ResignationUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.data.vo.RedPacketDetail;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.vision.util.VisionManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

import utils.DefaultUtils;
import utils.RemarkInfo;

public class UserInfoHelper {

    /**
     * 获取聊天界面标题
     */
    public static String getUserTitleName(String id) {
        // Defaults to P2P, so the id is resolved as a user account through getUserDisplayName.
        return getUserTitleName(id, SessionTypeEnum.P2P);
    }

    /**
     * 获取聊天界面标题
     */
    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        // Only P2P and Team are handled; any other session type, including null, yields "".
        if (sessionType == SessionTypeEnum.P2P) {
            return getUserDisplayName(id);
        } else if (sessionType == SessionTypeEnum.Team) {
            return TeamHelper.getTeamName(id);
        }
        return "";
    }

    /**
     * 获取用户显示名称，优先显示好友备注，其余显示个人资料里的昵称。
     */
    public static String getUserDisplayName(String account) {
        // A contact alias takes priority over the profile nickname; an empty alias falls through
        // to getUserName.
        String alias = NimUIKit.getContactProvider().getAlias(account);
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        return getUserName(account);
    }

    /**
     * 获取用户昵称，显示个人资料里的昵称。
     * 如果查询不到昵称，显示缓存中的备注，否则返回''
     */
    public static String getUserName(String account) {
        // The order is profile name, then remark cache, then "". For example, with no profile name
        // and a cached remark "A", the result is "A".
        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }
        RemarkInfo remarkInfo = DefaultUtils.INSTANCE.remarkCache().get(account);
        if (remarkInfo != null && !TextUtils.isEmpty(remarkInfo.getRemark())) {
            return remarkInfo.getRemark();
        }
        return "";
    }

    /**
     * 获取用户真实姓名，显示个人资料里的名字。
     */
    public static String getUserRealName(String account) {
        // Unlike getUserName, there is no remark-cache fallback here.
        SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }

        return "";
    }

    /**
     * 获取我的名字
     */
    public static String getMyselfRealName() {

        // When the provider has no name for the own account, the display name from the AuthManager
        // profile is used instead.
        String selfName = UserInfoHelper.getUserRealName(NimUIKit.getAccount());
        if (TextUtils.isEmpty(selfName)) {
            selfName = AuthManager.getInstance().getCurrentUserInfo().getDisplayName();
        }
        return selfName;
    }

    public static String getMyselfAvatar() {
        // Follows the same pattern for the avatar: the provider is tried first, then the
        // AuthManager profile.
        SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(NimUIKit.getAccount());
        if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
            return user.getAvatar();
        }
        return AuthManager.getInstance().getCurrentUserInfo().getAvatar();
    }

    /**
     * 如果是自己，那么显示传入的名字，否则显示用户显示名称
     */
    public static String getUserDisplayNameEx(String account, String mName) {
        // A null account returns early, before equals is called. For the own account, the caller's
        // mName is returned unchanged, without any lookup.
        if (account == null) {
            return "";
        }
        if (account.equals(NimUIKit.getAccount())) {
            return mName;
        }
        return getUserDisplayName(account);
    }

    /**
     * 获取用户个性签名
     */
    public static String getUserDisplaySignature(String account) {
        SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (user != null && !TextUtils.isEmpty(user.getSignature())) {
            return user.getSignature();
        }
        return "";
    }

    public static String getUserDisplayNumber(String account) {
        SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (user != null && !TextUtils.isEmpty(user.getDisplayNumber())) {
            return user.getDisplayNumber();
        }
        return "";
    }

    /**
     * The lookup order is: remark by display number, then team nickname (Team sessions only), then
     * profile name, then the raw account.
     */
    public static String getUserDisplayNameForReply(String account, SessionTypeEnum sessionType, String sessionId) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        // Remarks are keyed by display number rather than account, so the provider lookup inside
        // getUserDisplayNumber runs first.
        RemarkPersonBean personBean = AuthManager.getInstance().getRemarkHashMap().get(getUserDisplayNumber(account));
        if (personBean != null && !TextUtils.isEmpty(personBean.getRemarkName())) {
            return personBean.getRemarkName();
        }
        String displayName = null;
        // For non-Team sessions, displayName stays null and the code falls through to the profile
        // name.
        if (sessionType == SessionTypeEnum.Team) {
            displayName = TeamHelper.getTeamNick(sessionId, account);
        }
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        UserInfo uInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (uInfo != null && !TextUtils.isEmpty(uInfo.getName())) {
            return uInfo.getName();
        }
        // The account string is the last resort, so a non-empty account never produces an empty
        // result.
        return account;
    }

    /**
     * 获取水印内容
     **/
    public static String getWaterMarkContent() {
        SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(NimUIKit.getAccount());
        if (user == null) {
            return "";
        }
        // The domain and display number are joined with one space; a missing own profile yields
        // "".
        return user.getDomain() + " " + user.getDisplayNumber();
    }

    /**
     * 获取用户Hr状态
     */
    public static String getUserHrStatus(String account) {
        if (TextUtils.isEmpty(account)) {
            return "";
        }
        // Returns "" for an empty account, a missing user or an empty status, so callers always
        // receive a non-null string.
        SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (user != null) {
            if (TextUtils.isEmpty(user.getHrStatus())) {
                return "";
            } else {
                return user.getHrStatus();
            }
        }
        return "";
    }

    /**
     * 获取用户徽章
     *
     * @return 徽章集合
     */
    public static List<Integer> getUserMedalList(String account) {
        // Returns null rather than an empty list when the account is empty or the user is not
        // found.
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (user != null) {
            return user.getMedals();
        }
        return null;
    }

    /**
     * 根据account，判断用户是否离职
     */
    public static boolean isUserResignationByAccount(String account) {
        // An unknown user contributes "" as its status, and that string is then judged by
        // ResignationUtils.
        return ResignationUtils.INSTANCE.isUserResignationByStatusStr(getUserHrStatus(account));
    }

    /**
     * 根据消息实体，判断用户是否离职
     */
    public static boolean isUserResignationByMsg(IMMessage message) {
        // Only P2P sessions are checked, using the session id as the peer account; team sessions
        // always give false.
        return SessionTypeEnum.P2P == message.getSessionType() && isUserResignationByAccount(message.getSessionId());
    }

    /**
     * 根据hr用户状态，判断用户是否离职
     */
    public static boolean isUserResignationByHrStatus(String hrStatus) {
        return ResignationUtils.INSTANCE.isUserResignationByStatusStr(hrStatus);
    }

    public static boolean isUserActiveStatusByAccount(String account) {
        SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (user != null) {
            // An account missing from the provider counts as inactive.
            return user.isActiveState();
        }
        return false;
    }

    /**
     * 根据account，判断用户是否真实存在
     */
    private static boolean isPerson(String account) {
        SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (user != null)
            return user.isPerson();
        return false;
    }

    /**
     * 根据消息实体，判断用户是否真实存在
     */
    public static boolean isSessionWithPerson(IMMessage message) {
        // A null message or a non-P2P session gives false without any lookup.
        if (message != null && SessionTypeEnum.P2P == message.getSessionType())
            return isPerson(message.getSessionId());
        return false;
    }


    public static String getUserNameEx(String account) {
        // Uses the same remark-first step as getUserDisplayNameForReply. On a miss it falls back
        // to getUserName, not to the team nickname or the account.
        RemarkPersonBean remarkPersonBean = AuthManager.getInstance().getRemarkHashMap().get(getUserDisplayNumber(account));
        if (remarkPersonBean != null && !TextUtils.isEmpty(remarkPersonBean.getRemarkName())) {
            return remarkPersonBean.getRemarkName();
        }
        return getUserName(account);
    }

    public static boolean isInGaoTuGroup(int contactCompanyType) {
        // Reads the current user's type and applies the type-pair test. For example, mine 2 and
        // contact 1 gives true; mine 1 and contact 3 gives false.
        int myCompanyType = AuthManager.getInstance().getCurrentUserInfo().getCompanyType();
        // 用户和他人的公司类型都为1或2
        return ((myCompanyType == 1 || myCompanyType == 2) && (contactCompanyType == 1 || contactCompanyType == 2));
    }

    public static boolean isFriendship(String contactId) {
        // The session held by VisionManager counts as a friend without a provider lookup.
        // contactId must not be null, because equals is called on it.
        if (contactId.equals(VisionManager.Companion.getInstance().getSessionId())) {
            return true;
        } else {
            SessionListBean contactBean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(contactId);
            if (contactBean == null) {
                return false;
            }

            // A contact missing from the provider returns false before the four-way check runs.
            return isFriendship(contactId, contactBean.getCompanyType(), contactBean.getCompanyId(), contactBean.getDisplayNumber());
        }
    }

    public static boolean isFriendship(String actualFriendID, int contactCompanyType, int contactCompanyId, String displayNumber) {
        int myCompanyType = AuthManager.getInstance().getCurrentUserInfo().getCompanyType();
        int myCompanyId = AuthManager.getInstance().getCurrentUserInfo().getCompanyId();
        // True if any one holds: both company types are 1 or 2; the ids match and neither type is
        // 4; the display number is an external contact; or the id is the own account.
        return isInGaoTuGroup(myCompanyType, contactCompanyType) || isSameCompany(myCompanyType, contactCompanyType, myCompanyId, contactCompanyId) || AuthManager.getInstance().isExternalContact(displayNumber) || actualFriendID.equals(NimUIKit.getAccount());
    }

    /**
     * 获取用户其所属公司的简称
     */
    public static String getCompanyShortName(String contactId) {
        SessionListBean contactBean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(contactId);
        if (contactBean == null) {
            return "";
        }

        // Non-person entries never get a company label.
        if (!contactBean.isPerson()) {
            return "";
        }

        // The short name is returned only for contacts outside my company. A contact in the same
        // company, or the own account, gets "".
        boolean isSameCompany = isSameCompanyPerson(contactId, contactBean.getCompanyType(), contactBean.getCompanyId());

        if (!isSameCompany) {
            return contactBean.getCompanyShortName();
        }

        return "";
    }

    /**
     * 是否与我同一公司
     */
    public static boolean isSameCompanyPerson(String contactId, int contactCompanyType, int contactCompanyId) {
        int myCompanyType = AuthManager.getInstance().getCurrentUserInfo().getCompanyType();
        int myCompanyId = AuthManager.getInstance().getCurrentUserInfo().getCompanyId();

        Blog.v("isSameCompanyPerson", "myCompanyType:" + myCompanyType + " myCompanyId:" + myCompanyId +
                " contactId:" + contactId + " contactCompanyType:" + contactCompanyType +
                " contactCompanyId:" + contactCompanyId);
        return isInGaoTuGroup(myCompanyType, contactCompanyType) || isSameCompany(myCompanyType, contactCompanyType,
                myCompanyId, contactCompanyId) || contactId.equals(NimUIKit.getAccount());
    }

    public static boolean isSameCompanyPersonNoCheckAccount(int contactCompanyType, int contactCompanyId) {
        int myCompanyType = AuthManager.getInstance().getCurrentUserInfo().getCompanyType();
        int myCompanyId = AuthManager.getInstance().getCurrentUserInfo().getCompanyId();

        return isInGaoTuGroup(myCompanyType, contactCompanyType) || isSameCompany(myCompanyType, contactCompanyType,
                myCompanyId, contactCompanyId);
    }

    public static String getCompanyShortName(RedPacketDetail info) {
        int myCompanyType = AuthManager.getInstance().getCurrentUserInfo().getCompanyType();
        int myCompanyId = AuthManager.getInstance().getCurrentUserInfo().getCompanyId();

        int contactCompanyType = info.getCompanyType();
        int contactCompanyId = info.getCompanyId();

        // Applies the same test as isSameCompanyPerson, but self is detected by comparing display
        // numbers instead of accounts.
        boolean isSameCompany = isInGaoTuGroup(myCompanyType, contactCompanyType) || isSameCompany(myCompanyType, contactCompanyType,
                myCompanyId, contactCompanyId) || TextUtils.equals(info.getDisplayNumber(), AuthManager.getInstance().getCurrentUserInfo().getDisplayNumber());

        if (!isSameCompany) {
            return info.getCompanyShortName();
        }

        return "";
    }

    public static boolean isMyCompanyPersonal() {
        return AuthManager.getInstance().getCurrentUserInfo().getCompanyType() == 4;
    }

    public static boolean isMyCompanyGaoTu() {
        return isCompanyGaoTu(AuthManager.getInstance().getCurrentUserInfo().getCompanyType());
    }

    public static String getMyAccount() {
        // Reads the IM code from the AuthManager profile rather than from NimUIKit.getAccount.
        return AuthManager.getInstance().getCurrentUserInfo().getImCode();
    }

    public static boolean isCompanyGaoTu(int type) {
        int myCompanyType = type;
        return (myCompanyType == 1 || myCompanyType == 2);
    }

    public static boolean isInGaoTuGroup(int myCompanyType, int contactCompanyType) {
        // 用户和他人的公司类型都为1或2
        return ((myCompanyType == 1 || myCompanyType == 2) && (contactCompanyType == 1 || contactCompanyType == 2));
    }

    public static boolean isSameCompany(int myCompanyType, int contactCompanyType, int myCompanyId, int contactCompanyId) {
        // Type 4 on either side rules out a match even when the ids agree. For example, mine 4
        // with id 7 and contact 4 with id 7 gives false; mine 3 with id 7 and contact 5 with id 7
        // gives true.
        return myCompanyType != 4 && contactCompanyType != 4 && myCompanyId == contactCompanyId;
    }
}
