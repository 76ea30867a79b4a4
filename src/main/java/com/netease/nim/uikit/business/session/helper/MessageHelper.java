/*
 * Provides static helpers that chat screens call on an IMMessage. These include predicates that
 * classify a message by type and attachment class, rules for which actions a message allows, and
 * readers and writers of flags kept in its local and remote extension maps. The local-extension
 * setters read the map, create one when it is absent, put or remove a key and hand the map back
 * with setLocalExtension; several also persist the change with updateIMMessage. createMultiRetweet
 * serialises a batch of messages to a file, can RC4-encrypt it, uploads it and passes the built
 * message to a callback. Revocation replaces a recalled message with a local tip message and posts
 * an EventBus event.
 */
package com.netease.nim.uikit.business.session.helper;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.common.event.MessageRevokeEvent;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.RockUtils;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.ClipboardUtil;
import com.ixtavan.tata.library.utils.FileUtil;
import com.ixtavan.tata.library.utils.MD5;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.AllMemberTeamHelper;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.demo.config.preference.UserPreferences;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.AIDayWorkAttachment;
import com.netease.nim.demo.session.extension.AINoteAttachment;
import com.netease.nim.demo.session.extension.AIResponseAttachment;
import com.netease.nim.demo.session.extension.AVCallCreateAttachment;
import com.netease.nim.demo.session.extension.AVCallP2PAttachment;
import com.netease.nim.demo.session.extension.AVCallTeamAttachment;
import com.netease.nim.demo.session.extension.CallbackNotificationAttachment;
import com.netease.nim.demo.session.extension.ConsultantCardAttachment;
import com.netease.nim.demo.session.extension.CustomAttachment;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.demo.session.extension.FlowerMallAttachment;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.LongTextAttachment;
import com.netease.nim.demo.session.extension.MarkdownAttachment;
import com.netease.nim.demo.session.extension.MomentsAttachment;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.demo.session.extension.NameCardAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.demo.session.extension.ReactiveCardAttachment;
import com.netease.nim.demo.session.extension.RedPacketAttachment;
import com.netease.nim.demo.session.extension.RedPacketOpenedAttachment;
import com.netease.nim.demo.session.extension.RtcCallCreateAttachment;
import com.netease.nim.demo.session.extension.RtcCallNotAvailableAttachment;
import com.netease.nim.demo.session.extension.RtcCallP2PEndAttachment;
import com.netease.nim.demo.session.extension.RtcCallShareMeetingAttachment;
import com.netease.nim.demo.session.extension.RtcMeetingRecordAttachment;
import com.netease.nim.demo.session.extension.ScheduleAttachment;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.demo.session.extension.ServiceNumMessageBean;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.demo.session.extension.SysCardAttachment;
import com.netease.nim.demo.session.extension.TextWarnAttachment;
import com.netease.nim.demo.session.extension.TodoAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.CreateMessageCallback;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.wrapper.MessageRevokeTip;
import com.netease.nim.uikit.business.ait.AitManager;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentUtils;
import com.netease.nim.uikit.business.session.quickcomment.data.AllMemberEmoji;
import com.netease.nim.uikit.business.session.span.AitClickSkipSpan;
import com.netease.nim.uikit.business.session.viewholder.enums.Reason;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.util.MergeUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MsgThreadOption;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.QuickCommentOption;
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.netease.nimlib.sdk.superteam.SuperTeam;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.greenrobot.eventbus.EventBus;

import silent_reply.SilentReplyResponse;

/**
 * Most members are static; the singleton from getInstance is needed only for the instance methods,
 * such as onRevokeMessage and getCheckedItems.
 */
public class MessageHelper {

    public static String TAG = "MessageHelper";
    /**
     * Maximum number of characters kept from each message digest placed in a multi-retweet
     * summary; longer digests are cut, not rejected.
     */
    private static final int SHOW_TIP_MAX_LENGTH = 100;

    /**
     * Holder idiom: the JVM creates the instance when InstanceHolder is first loaded, which
     * happens on the first getInstance call, and class initialisation makes that creation happen
     * once even across threads.
     */
    static class InstanceHolder {
        static final MessageHelper instance = new MessageHelper();
    }

    public static MessageHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 撤回消息
     */
    public void onRevokeMessage(IMMessage message, String errorMsg, boolean force) {
        // A null message produces no tip message and no revoke event.
        if (message == null) {
            return;
        }
        // A missing sender is only logged; the tip is still built and gets a null from-account
        // below.
        if (message.getFromAccount() == null) {
            Blog.w(TAG, "onRevokeMessage msg sessionId:" + message.getSessionId()
                    + " uuid:" + message.getUuid() + "serverId" + message.getServerId()
                    + "time:" + message.getTime());
        }

        // The tip is created in the same session as the revoked message, so it appears in that
        // conversation in its place.
        IMMessage tipMessage = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
        String tip = getRevokeTipContent(force, message, errorMsg);
        tipMessage.setContent(tip);
        tipMessage.setFromAccount(message.getFromAccount());
        // The local extension marks the tip as a revoke tip (isRevokeMessage reads this key) and
        // may carry the original content for re-editing.
        tipMessage.setLocalExtension(getRevokeMsgLocalExtension(force, errorMsg, message));
        CustomMessageConfig customConfig = new CustomMessageConfig();
        // A revoke tip must not raise the session's unread count.
        customConfig.enableUnreadCount = false;
        tipMessage.setConfig(customConfig);
        tipMessage.setStatus(MsgStatusEnum.success);
        // Saving with the revoked message's own time places the tip where the original sat in the
        // timeline; the true argument asks the SDK to notify observers so open chat views pick it
        // up.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(tipMessage, true, message.getTime());

        // Listeners match the removed item by client uuid, so without one there is nothing to post
        // and the case is only logged.
        if (message.getUuid() != null) {
            EventBus.getDefault().post(new MessageRevokeEvent(message.getUuid()));
        } else {
            Blog.e(TAG, "onRevokeMessage uuid is empty, serverId = " + message.getServerId());
        }
    }

    /**
     * Builds the map stored on the revoke tip. Original content is kept only for a non-forced
     * revoke where the account passed in errorMsg equals both the current account and the sender,
     * that is, when the user recalls their own message.
     */
    private Map<String, Object> getRevokeMsgLocalExtension(boolean force, String errorMsg, IMMessage message) {
        Map<String, Object> localExtension = new HashMap<>();
        localExtension.put("isRevokeMessage", true);
        // Example: the user recalls their own text, force false and errorMsg equal to their
        // account, so originalContent is saved; an admin recall (force true) or a recall by
        // someone else saves no original data.
        if (!force && NimUIKit.getAccount().equals(errorMsg) && TextUtils.equals(message.getFromAccount(), errorMsg)) {
            if (message.getMsgType() == MsgTypeEnum.text) {
                localExtension.put("originalContent", message.getContent());//保存原始消息
            }

            // Picture-with-text messages keep their attachment JSON so the composition can be
            // restored; the null check covers a custom message without an attachment.
            if (MessageHelper.isPictureWithTextMessage(message)) {
                PicturesWithTextAttachment pictureWithTextAttachment = (PicturesWithTextAttachment) message.getAttachment();
                if (pictureWithTextAttachment != null) {
                    String pictureWithTextInfo = pictureWithTextAttachment.toJson(false);
                    localExtension.put("originalPicWithTextInfo", pictureWithTextInfo);//保存原始消息
                }
            }
            if (isMsgImage(message)) {
                ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
                // Image messages store the image info produced by RevokeImageHelper instead of raw
                // content, which is empty for images.
                localExtension.put("originalPicInfo", RevokeImageHelper.getInstance().covertRevokeImageInfo(imageAttachment));
            }
            if (isLongTextMessage(message)) {
                LongTextAttachment longTextAttachment = (LongTextAttachment) message.getAttachment();
                // Long text keeps only its document id, not the text itself.
                localExtension.put("original_long_text_document_id", longTextAttachment.getLongTextData().getDocumentId());
            }
        }
        // A thread root records its own uuid, while a reply records its root's client id when one
        // is set, so the tip stays linked to the same thread.
        if (message.isThread()) {
            localExtension.put("threadMsgUuid", message.getUuid());
        } else {
            MsgThreadOption threadOption = message.getThreadOption();
            String threadUuid = threadOption.getThreadMsgIdClient();
            if (!TextUtils.isEmpty(threadUuid)) {
                localExtension.put("threadMsgUuid", threadUuid);
            }
        }
        return localExtension;
    }

    /**
     * A forced revoke is worded by the revoker's team role; otherwise MessageRevokeTip builds the
     * text from the message and errorMsg.
     */
    private String getRevokeTipContent(boolean force, IMMessage message, String errorMsg) {
        if (force) {
            return getForceRevokeTipContent(message.getSessionId(), errorMsg);
        }
        return MessageRevokeTip.getRevokeTipContent(message, errorMsg);
    }

    // 管理员撤回提示
    private String getForceRevokeTipContent(String sessionId, String account) {
        // 管理员/群主
        if (TeamHelper.isTeamOwner(sessionId, account)) {
            return NimUIKit.getContext().getString(R.string.message_team_owner_revoked_message);
        } else {
            return NimUIKit.getContext().getString(R.string.message_team_manager_revoked_message);
        }
    }

    /**
     * 获取被选中的消息
     */
    public LinkedList<IMMessage> getCheckedItems(List<IMMessage> list) {
        // isChecked returns a Boolean, so null counts as unchecked; the order of the input list is
        // kept in the result.
        LinkedList<IMMessage> result = new LinkedList<>();
        for (IMMessage m : list) {
            if (m.isChecked() != null && m.isChecked()) {
                result.add(m);
            }
        }
        return result;
    }

    /**
     * 创建合并转发消息
     * <p>
     * 原理：将所有被转发的消息序列化成一个文件并上传，将该文件的url及md5填到消息上
     *
     * @param toBeSent          被转发的消息列表集合
     * @param enableEncryption  是否使用RC4加密序列化后的消息，为true则加密
     */
    public static void createMultiRetweet(final List<IMMessage> toBeSent, boolean enableEncryption, final CreateMessageCallback callback) {
        // An empty list returns at once and the callback is never invoked, so callers must not
        // wait on it in that case.
        if (toBeSent.isEmpty()) {
            return;
        }

        // a) 将消息列表序列化成字符串
        String fileDetail = MessageBuilder.createForwardMessageListFileDetail(toBeSent);
        byte[] fileData = fileDetail.getBytes();
        final byte[] secretKey;

        // b) 将字符串转换成文件并上传
        if (enableEncryption) {
            // A fresh key is generated per forward and later stored in the attachment, so the
            // receiver can decrypt the downloaded file.
            secretKey = genRC4Key();
            final byte[] encryptedData = encryptByRC4(fileData, secretKey);

            // 检查RC4加密是否成功
            boolean rc4Failed = false;
            // encryptByRC4 returns the very array it was given when encryption fails, so a
            // reference comparison detects failure; the attachment then records that the file is
            // not encrypted.
            if (encryptedData == fileData) {
                rc4Failed = true;
                Blog.d(TAG, "failed to encrypt file with RC4");
            }

            final boolean isSuccessfullyEncrypted = !rc4Failed;

            // The file name is TAG followed by the current millisecond count, for example
            // MessageHelper plus a thirteen-digit number, which separates files made in different
            // milliseconds.
            String fileName = TAG + System.currentTimeMillis();
            final String path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_FILE);
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 将序列化后的数据写入本地文件
            final File file = new File(dir, fileName);
            Blog.d(TAG, "createMultiRetweet: file=" + file);
            FileOutputStream out = null;
            // The inner catch handles a failed write and the outer finally closes the stream
            // whether or not the write succeeded; closeQuietly is given null when the stream could
            // not be opened.
            try {
                try {
                    out = new FileOutputStream(file);
                    out.write(encryptedData);
                } catch (IOException e) {
                    e.printStackTrace();
                    Blog.d(TAG, "createMultiRetweet: write data fail e=" + e.getMessage());
                    // After a failed write the file is deleted and onException is called; the
                    // exists check below then falls through to the failure toast as well.
                    file.delete();
                    callback.onException(e);
                }
            } finally {
                FileUtil.closeQuietly(out);
            }

            // c) 上传该文件，拿到url和md5
            if (file.exists() && file.length() > 0) {
                NIMClient.getService(NosService.class).upload(file, "image/jpeg").setCallback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        Blog.d(TAG, "NosService.upload/onSuccess, url=" + url);
                        // The temporary file is deleted as soon as the upload answers, in this and
                        // both failure callbacks, so the local copy does not outlive the upload.
                        file.delete();
                        // An empty url returns without calling the callback.
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }

                        // d) 组装消息并return
                        final IMMessage firstMsg = toBeSent.get(0);
                        final SessionTypeEnum sessionType = firstMsg.getSessionType();
                        final String sessionId = firstMsg.getSessionId();

                        String title = null;
                        // Example: for a P2P session the title reads "<my name>与<peer name>的消息记录";
                        // for a team it is "<team name>的消息记录". A null name lookup is concatenated
                        // as the text "null".
                        switch (sessionType) {
                            case P2P:
                                String myNickname = NimUIKit.getUserInfoProvider().getUserInfo(NimUIKit.getAccount()).getName();
                                title = myNickname + "与" + MessageHelper.getStoredNameFromSessionId(sessionId, SessionTypeEnum.P2P) + "的消息记录";
                                break;
                            case Team:
                            case SUPER_TEAM:
                                title = MessageHelper.getStoredNameFromSessionId(sessionId, sessionType) + "的消息记录";
                                break;
                        }

                        // Session types other than P2P, Team and SUPER_TEAM fall back to the raw
                        // session id as title.
                        if (title == null) {
                            title = sessionId;
                        }

                        //获取发件人与消息摘要
                        List<String> senders = new ArrayList<>();
                        List<String> summary = new ArrayList<>();
                        // Only the first four messages feed the preview: forwarding ten messages
                        // gives four senders and four summaries, and forwarding two gives two.
                        final int count = Math.min(toBeSent.size(), 4);
                        for (int i = 0; i < count; i++) {
                            String senderName = MessageHelper.getStoredNameFromSessionId(toBeSent.get(i).getFromAccount(), SessionTypeEnum.P2P);
                            String messageSummary = MessageHelper.getMsgDigestInSession(toBeSent.get(i));

                            if (senderName == null) {
                                senderName = "";
                            }

                            if (messageSummary == null) {
                                messageSummary = "";
                            }

                            senders.add(senderName);

                            // Example: a 150-character digest is cut to its first 100 characters;
                            // a 40-character one is kept whole.
                            if (messageSummary.length() > SHOW_TIP_MAX_LENGTH) {
                                messageSummary = messageSummary.substring(0, SHOW_TIP_MAX_LENGTH);
                            }

                            summary.add(messageSummary);
                        }

                        // The MD5 is taken over the encrypted bytes, which are exactly what was
                        // uploaded, so a receiver can verify the downloaded file before
                        // decrypting; the key is passed as a String built from its bytes.
                        MultiRetweetAttachment attachment = new MultiRetweetAttachment(sessionId, title, url, MD5.getMD5(encryptedData), false,
                                isSuccessfullyEncrypted, new String(secretKey), senders, summary);
                        String content = DemoCache.getContext().getString(R.string.msg_type_multi_retweet);

                        CustomMessageConfig config = new CustomMessageConfig();
                        IMMessage msg = MessageBuilder.createCustomMessage(
                                firstMsg.getSessionId(),
                                sessionType,
                                content,
                                attachment,
                                config);
                        // The push text is the same localised type label as the message content.
                        msg.setPushContent(content);

                        callback.onFinished(msg);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Upload failures pass the SDK error code through to the caller unchanged.
                        Blog.d(TAG, "NosService.upload/onFailed, code=" + code);
                        file.delete();
                        callback.onFailed(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Blog.d(TAG, "NosService.upload/onException, exception=" + exception.getMessage());
                        file.delete();
                        callback.onException(exception);
                    }
                });
            } else {
                // Reached when the write failed or produced an empty file; the user only sees a
                // toast here.
                ToastUtils.showToast("转发失败");
            }
        } else {
            // Without encryption the key is an empty array; it is not used afterwards, since the
            // attachment below gets an empty string and a false encryption flag.
            secretKey = new byte[0];

            String fileName = TAG + System.currentTimeMillis();
            final String path = StorageUtil.getDirectoryByDirType(StorageType.TYPE_FILE);
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 将序列化后的数据写入本地文件
            final File file = new File(dir, fileName);
            Blog.d(TAG, "createMultiRetweet: file=" + file);
            FileOutputStream out = null;
            try {
                try {
                    out = new FileOutputStream(file);
                    // The plain serialised bytes are written; the rest of this branch mirrors the
                    // encrypted branch except for the hash input and key.
                    out.write(fileData);
                } catch (IOException e) {
                    e.printStackTrace();
                    Blog.d(TAG, "createMultiRetweet: write data fail e=" + e.getMessage());
                    file.delete();
                    callback.onException(e);
                }
            } finally {
                FileUtil.closeQuietly(out);
            }

            // c) 上传该文件，拿到url和md5
            if (file.exists() && file.length() > 0) {
                NIMClient.getService(NosService.class).upload(file, "image/jpeg").setCallback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String url) {
                        Blog.d(TAG, "NosService.upload/onSuccess, url=" + url);
                        file.delete();
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }

                        // d) 组装消息并return
                        final IMMessage firstMsg = toBeSent.get(0);
                        final SessionTypeEnum sessionType = firstMsg.getSessionType();
                        final String sessionId = firstMsg.getSessionId();

                        String title = null;
                        switch (sessionType) {
                            case P2P:
                                String myNickname = NimUIKit.getUserInfoProvider().getUserInfo(NimUIKit.getAccount()).getName();
                                title = myNickname + "与" + MessageHelper.getStoredNameFromSessionId(sessionId, SessionTypeEnum.P2P) + "的消息记录";
                                break;
                            case Team:
                            case SUPER_TEAM:
                                title = MessageHelper.getStoredNameFromSessionId(sessionId, sessionType) + "的消息记录";
                                break;
                        }

                        if (title == null) {
                            title = sessionId;
                        }

                        //获取发件人与消息摘要
                        List<String> senders = new ArrayList<>();
                        List<String> summary = new ArrayList<>();
                        final int count = Math.min(toBeSent.size(), 4);
                        for (int i = 0; i < count; i++) {
                            String senderName = MessageHelper.getStoredNameFromSessionId(toBeSent.get(i).getFromAccount(), SessionTypeEnum.P2P);
                            String messageSummary = MessageHelper.getMsgDigestInSession(toBeSent.get(i));

                            if (senderName == null) {
                                senderName = "";
                            }

                            if (messageSummary == null) {
                                messageSummary = "";
                            }

                            senders.add(senderName);

                            if (messageSummary.length() > SHOW_TIP_MAX_LENGTH) {
                                messageSummary = messageSummary.substring(0, SHOW_TIP_MAX_LENGTH);
                            }

                            summary.add(messageSummary);
                        }

                        // The MD5 covers the plain file bytes, matching what was uploaded in this
                        // branch.
                        MultiRetweetAttachment attachment = new MultiRetweetAttachment(sessionId, title, url, MD5.getMD5(fileData), false,
                                false, "", senders, summary);
                        String content = DemoCache.getContext().getString(R.string.msg_type_multi_retweet);

                        CustomMessageConfig config = new CustomMessageConfig();
                        IMMessage msg = MessageBuilder.createCustomMessage(
                                firstMsg.getSessionId(),
                                sessionType,
                                content,
                                attachment,
                                config);
                        msg.setPushContent(content);

                        callback.onFinished(msg);
                    }

                    @Override
                    public void onFailed(int code) {
                        Blog.d(TAG, "NosService.upload/onFailed, code=" + code);
                        file.delete();
                        callback.onFailed(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Blog.d(TAG, "NosService.upload/onException, exception=" + exception.getMessage());
                        file.delete();
                        callback.onException(exception);
                    }
                });
            } else {
                ToastUtils.showToast("转发失败");
            }
        }
    }

    /**
     * 检查消息是否为合并转发消息
     *
     * @param msg 要检查的消息
     * @return true表示包含多个转发消息
     */
    public static boolean isMultiRetweet(final IMMessage msg) {
        // Only custom messages can carry a MultiRetweetAttachment; null and every other type
        // return false.
        if (msg != null && msg.getMsgType() == MsgTypeEnum.custom) {
            return msg.getAttachment() instanceof MultiRetweetAttachment;
        } else {
            return false;
        }
    }

    /**
     * 获取sessionId对应的name
     *
     * @param sessionId       会话的sessionId
     * @param sessionTypeEnum 会话类型
     * @return 可能返回null
     */
    public static String getStoredNameFromSessionId(String sessionId, SessionTypeEnum sessionTypeEnum) {
        // Returns null when the provider has no entry for the id or the session type has no case,
        // for example SessionTypeEnum.None.
        String name = null;
        switch (sessionTypeEnum) {
            case P2P:
                // The user provider is assumed to return SessionListBean instances; any other type
                // would fail this cast.
                SessionListBean user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(sessionId);
                if (user == null) {
                    return null;
                }

                name = user.getName();
                break;
            case Team:
                Team team = NimUIKit.getTeamProvider().getTeamById(sessionId);
                if (team == null) {
                    return null;
                }

                name = team.getName();
                break;
            case SUPER_TEAM:
                SuperTeam superTeam = NimUIKit.getSuperTeamProvider().getTeamById(sessionId);
                if (superTeam == null) {
                    return null;
                }

                name = superTeam.getName();
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * 生成随机的RC4 key
     */
    public static byte[] genRC4Key() {
        // num + lowCase
        final byte[] dict = new byte[] {
                0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
                0x61, 0x62, 0x63, 0x64, 0x65, 0x66};

        // The generator is seeded with 32 bytes from SecureRandom.getSeed before producing the 16
        // key bytes.
        SecureRandom random = new SecureRandom(SecureRandom.getSeed(32));
        byte[] randomKey = new byte[16];

        random.nextBytes(randomKey);
        // Each random byte is reduced to an index from 0 to 15: Java's remainder keeps the sign,
        // so -7 % 16 is -7 and abs gives 7, selecting dict[7]. The key therefore has 16 bytes,
        // each taken from dict.
        for (int i = 0; i < randomKey.length; i++) {
            randomKey[i] = dict[Math.abs(randomKey[i] % 16)];
        }

        return randomKey;
    }

    /**
     * 使用RC4 key加密数据
     *
     * @param srcData   明文
     * @param rc4Key    RC4 key
     *
     * @return 密文byte数组，加密失败返回原文
     */
    public static byte[] encryptByRC4(final byte[] srcData, final byte[] rc4Key) {
        // On success the ciphertext has the same length as the input, since RC4 is a stream
        // cipher.
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            SecretKey key = new RC4SecretKey(rc4Key);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(srcData);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            // Failure returns the input array itself, not a copy; createMultiRetweet relies on
            // this reference equality to tell that encryption failed.
            return srcData;
        }
    }

    /**
     * 使用RC4 key解密数据
     *
     * @param encryptedData 密文数据
     * @param rc4Key        RC4 key
     *
     * @return 返回明文，解密失败返回null
     */
    public static byte[] decryptByRC4(final byte[] encryptedData, final byte[] rc4Key) {
        // Unlike encryptByRC4, failure here returns null rather than the input, so callers must
        // null-check the result.
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            SecretKey key = new RC4SecretKey(rc4Key);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(encryptedData);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adapts SecretKeySpec to the SecretKey interface that Cipher.init expects, delegating all
     * three accessors to the wrapped spec with the algorithm name RC4.
     */
    private static class RC4SecretKey implements SecretKey {
        private SecretKeySpec spec;

        private RC4SecretKey(final byte[] rc4Key) {
            spec = new SecretKeySpec(rc4Key, "RC4");
        }

        @Override
        public String getAlgorithm() {
            return spec.getAlgorithm();
        }

        @Override
        public String getFormat() {
            return spec.getFormat();
        }

        @Override
        public byte[] getEncoded() {
            return spec.getEncoded();
        }
    }

    /**
     * Returns true when the message exceeds a size limit, so the caller should stop the action;
     * the alert is shown only when popToast is true. Messages other than picture-with-text, image
     * and file always pass.
     */
    public static boolean checkFileIMMessageSizeLimit(Activity activity, IMMessage imMessage, boolean popToast, String sessionId) {
        long size = 0;

        if (isPictureWithTextMessage(imMessage)) {
            PicturesWithTextAttachment pictureWithTextAttachment =
                    (PicturesWithTextAttachment) imMessage.getAttachment();
             ArrayList<PicturesWithTextMessageBean.PicturesMessageBean>  pictures =
                     pictureWithTextAttachment.getPicturesMessageBeans();
            if (pictures != null && !pictures.isEmpty()) {
                for (int i = 0; i < pictures.size(); i++) {
                    // 图片上限20MB
                    if (pictures.get(i).body.getFileSize() > 20971520L) {
                        showCheckFileLimitAlertDialog(activity, "图片超限", popToast);
                        return true;
                    }
                }
            }
        } else if (imMessage.getMsgType() == MsgTypeEnum.image) {
            // For single images the comparison is >=, so an image of exactly 20971520 bytes
            // already counts as over the limit.
            size = ((ImageAttachment) imMessage.getAttachment()).getSize();
            if (size >= 20971520L) {
                showCheckFileLimitAlertDialog(activity, "图片超限", popToast);
                return true;
            }
        } else if (imMessage.getMsgType() == MsgTypeEnum.file) {
            // Files are limited per session by FileSizeLimitHelper rather than by a fixed
            // constant.
            FileAttachment fileAttachment = (FileAttachment) imMessage.getAttachment();

            // An uploaded file is measured by the size stored in its attachment; a file not yet
            // uploaded is measured on disk. With neither a url nor a path, or with a missing local
            // file, the file passes.
            if (!TextUtils.isEmpty(fileAttachment.getUrl())) {
                size = fileAttachment.getSize();
                if (size > FileSizeLimitHelper.getFileSizeLimit(sessionId)) {
                    showCheckFileLimitAlertDialog(activity, "文件超限", popToast);
                    return true;
                }
            } else if (!TextUtils.isEmpty(fileAttachment.getPath())) {
                File file = new File(fileAttachment.getPath());
                if (file.exists()) {
                    size = file.length();
                    if (size > FileSizeLimitHelper.getFileSizeLimit(sessionId)) {
                        showCheckFileLimitAlertDialog(activity, "文件超限", popToast);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The title is the only text besides the fixed button label; the click listener only reports
     * the click to the tracker.
     */
    private static void showCheckFileLimitAlertDialog(Activity activity, String title, boolean popToast) {
        if (popToast) {
            DialogUtils.INSTANCE.showAlertDialog(activity, v -> Tracker.onClick(v), title, true, "我知道了");
        }
    }

    /**
     * Marks the message for display in the forward dialog; the flag is kept only on this object
     * and not saved with updateIMMessage.
     */
    public static void setMessageShowForwardDialogLocalExtension(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            localExtension = new HashMap<>();
        }
        localExtension.put("isSetToForwardDialog", true);
        message.setLocalExtension(localExtension);
    }

    /**
     * Tests for the key's presence, not its value, so a flag stored as false would still count as
     * set.
     */
    public static boolean isShowInForwardDialog(IMMessage message) {
        return (message != null && message.getLocalExtension() != null && message.getLocalExtension().containsKey("isSetToForwardDialog"));
    }

    public static void removeShowInForwardDialogLocalExtension(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null && localExtension.containsKey("isSetToForwardDialog")) {
            localExtension.remove("isSetToForwardDialog");
            message.setLocalExtension(localExtension);
        }
    }

    /**
     * Clears the quick-comment data on this object only; unlike the save methods below, it does
     * not persist the change.
     */
    public static void cleanQuickCommentLocalExtension(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null && localExtension.containsKey("quickComment")) {
            localExtension.remove("quickComment");
            message.setLocalExtension(localExtension);
        }
    }

    /**
     * In-memory flag read by isForwardMessage; presence of the key is what matters.
     */
    public static void setMessageForwardLocalExtension(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            localExtension = new HashMap<>();
        }
        localExtension.put("isForwardMessage", true);
        message.setLocalExtension(localExtension);
    }

    public static boolean isForwardMessage(IMMessage message) {
        return (message != null && message.getLocalExtension() != null && message.getLocalExtension().containsKey("isForwardMessage"));
    }

    /**
     * Flag read by isOnlyShowThisPic, stored in memory only.
     */
    public static void setOnlyShowThisPicLocalExtension(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            localExtension = new HashMap<>();
        }
        localExtension.put("onlyShowThisPic", true);
        message.setLocalExtension(localExtension);
    }

    public static boolean isOnlyShowThisPic(IMMessage message) {
        return (message != null && message.getLocalExtension() != null && message.getLocalExtension().containsKey("onlyShowThisPic"));
    }

    public static boolean isMsgImage(IMMessage message) {
        return (message != null && message.getMsgType() == MsgTypeEnum.image);
    }

    public static boolean isMsgVideo(IMMessage message) {
        return (message != null && message.getMsgType() == MsgTypeEnum.video);
    }

    public static boolean isPictureWithTextMessage(IMMessage message) {
        return (message != null && message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() instanceof PicturesWithTextAttachment);
    }


    /**
     * This and several neighbouring predicates call message.getMsgType without a null check, so
     * callers must pass a non-null message; the ones that test message != null return false for
     * null.
     */
    public static boolean isCollectEmoticonMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof EmoticonAttachment);
    }

    public static boolean isMarkdownMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof MarkdownAttachment);
    }

    public static boolean isNameCardMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof NameCardAttachment);
    }

    public static boolean isTodoMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof TodoAttachment);
    }

    public static boolean isRtcMeetingRecordMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof RtcMeetingRecordAttachment);
    }

    /**
     * Covers both the older AV call creation attachment and the RTC creation attachment.
     */
    public static boolean isAVCallCreateMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && ((message.getAttachment() instanceof AVCallCreateAttachment)
                || (message.getAttachment() instanceof RtcCallCreateAttachment));
    }

    public static boolean isRtcShareMeetingMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof RtcCallShareMeetingAttachment);
    }

    public static boolean isScheduleMessage(IMMessage message) {
        return message != null && (message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof ScheduleAttachment));
    }

    public static boolean isMomentsMessage(IMMessage message) {
        return message != null && (message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof MomentsAttachment));
    }

    /**
     * True for any custom message, whatever its attachment.
     */
    public static boolean isCustomMessage(IMMessage message) {
        return message != null && message.getMsgType() == MsgTypeEnum.custom;
    }

    public static boolean isAIResponseMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof AIResponseAttachment);
    }

    public static boolean isAINoteMessage(IMMessage message) {
        return message != null && (message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof AINoteAttachment));
    }

    public static boolean isFlowerMallMessage(IMMessage message) {
        return message != null && (message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof FlowerMallAttachment));
    }

    public static boolean isLongTextMessage(IMMessage message) {
        return message != null && (message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof LongTextAttachment));
    }

    public static boolean isAIDayWorkMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof AIDayWorkAttachment);
    }

    public static void removeForwardMessageLocalExtension(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null && localExtension.containsKey("isForwardMessage")) {
            localExtension.remove("isForwardMessage");
            message.setLocalExtension(localExtension);
        }
    }

    /**
     * Returns an empty string, not null, when no path is stored.
     */
    public static String getLocalPathFromExtension(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null && localExtension.containsKey("localPath")) {
            return (String) localExtension.get("localPath");
        }
        return "";
    }

    /**
     * Persists via updateIMMessage, so the path survives reloading the message from the local
     * database.
     */
    public static void saveLocalPathToExtension(IMMessage message, String path) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            localExtension = new HashMap<>();
        }
        localExtension.put("localPath", path);
        message.setLocalExtension(localExtension);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * Per-item variant: position 2 reads the key "localPath_2", which lets a message with several
     * pictures store one path each.
     */
    public static String getLocalPathFromExtension(IMMessage message, int position) {
        Map localExtension = message.getLocalExtension();
        if (localExtension != null && localExtension.containsKey("localPath_" + position)) {
            return (String) localExtension.get("localPath_" + position);
        }
        return "";
    }

    /**
     * Uses the same "localPath_" plus position key as the reader above and persists it.
     */
    public static void saveLocalPathToExtension(IMMessage message, int position, String path) {
        Map localExtension = message.getLocalExtension();
        if (localExtension == null) {
            localExtension = new HashMap();
        }
        localExtension.put("localPath_" + position, path);
        message.setLocalExtension(localExtension);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }


    /**
     * True for a tip carrying the isRevokeMessage flag written by onRevokeMessage, or for any
     * message the SDK reports as deleted.
     */
    public static boolean isRevokeMessage(IMMessage msg) {
        return (msg != null && MsgTypeEnum.tip == msg.getMsgType() && msg.getLocalExtension() != null && msg.getLocalExtension().get(
                "isRevokeMessage") != null) || (msg != null && msg.isDeleted());
    }

    /**
     * Requires a tip message whose local extension has a non-null isAddExternalMessage value.
     */
    public static boolean isAddExternalMessage(IMMessage msg) {
        return (msg != null && MsgTypeEnum.tip == msg.getMsgType()
                && msg.getLocalExtension() != null && msg.getLocalExtension().get("isAddExternalMessage") != null);
    }

    /**
     * Unlike isRevokeMessage, this checks only the extension flag, so it does not require a tip
     * message and ignores the deleted state.
     */
    public static boolean isRevokeMessageForPointList(IMMessage msg) {
        return (msg != null && msg.getLocalExtension() != null && msg.getLocalExtension().get("isRevokeMessage") != null);
    }


    public static boolean isLinkMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof LinkAttachment);
    }

    public static boolean isRedPacketOpenMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof RedPacketOpenedAttachment);
    }

    public static boolean isRedPacketMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof RedPacketAttachment);
    }

    public static boolean isStickerMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof StickerAttachment);
    }

    public static boolean isSystemCardMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof SysCardAttachment);
    }
    /**
     * Only custom messages are checked; a null attachment casts fine and then matches none of the
     * classes.
     */
    public static boolean isAVCallMessage(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.custom) {
            return isAVCallMessage((CustomAttachment) message.getAttachment());
        }
        return false;
    }

    /**
     * Covers both creation and end or status attachments of the AV and RTC call families; null
     * returns false.
     */
    public static boolean isAVCallMessage(MsgAttachment attachment) {
        return ((attachment instanceof AVCallCreateAttachment) ||
                (attachment instanceof AVCallTeamAttachment) ||
                (attachment instanceof AVCallP2PAttachment) ||
                (attachment instanceof RtcCallCreateAttachment) ||
                (attachment instanceof RtcCallP2PEndAttachment) ||
                (attachment instanceof RtcCallNotAvailableAttachment));
    }

    /**
     * 检测能否撤回
     */
    public static boolean checkTimeRevoke(IMMessage msg) {
        // 24 × 60 × 60 × 1000 is 86,400,000 ms: a message sent 23 hours ago can still be recalled,
        // one sent 25 hours ago cannot.
        return (System.currentTimeMillis() - msg.getTime()) < 24 * 60 * 60 * 1000L;
    }

    public static boolean isServiceNumIMMessage(IMMessage imMessage) {
        return (imMessage.getMsgType() == MsgTypeEnum.custom && (imMessage.getAttachment() instanceof ServiceNumAttachment));
    }

    public static boolean isSysCardIMMessage(IMMessage imMessage) {
        return (imMessage.getMsgType() == MsgTypeEnum.custom && (imMessage.getAttachment() instanceof SysCardAttachment));
    }

    public static boolean isReactiveCardIMMessage(IMMessage imMessage) {
        return (imMessage.getMsgType() == MsgTypeEnum.custom && (imMessage.getAttachment() instanceof ReactiveCardAttachment));
    }

    /**
     * Incoming direction alone is not enough; a message synced from the user's own other device is
     * excluded by comparing the sender with the current account.
     */
    public static boolean isReceivedMessage(IMMessage message) {
        return message.getDirect() == MsgDirectionEnum.In && !TextUtils.equals(message.getFromAccount(), NimUIKit.getAccount());
    }

    /**
     * Builds a throwaway ImageAttachment only to let the SDK derive the thumbnail url from the
     * original url.
     */
    public static String getThumbUrlByOriginUrl(String originUrl) {
        ImageAttachment attachment = new ImageAttachment();
        attachment.setUrl(originUrl);
        return attachment.getThumbUrl();
    }

    /**
     * A file counts as downloaded when StorageUtil returns a non-empty read path for the url's
     * cache name.
     */
    public static boolean isOriPicDownLoaded(String originUrl) {
        String oriPicReadPath = getOriPicReadPath(originUrl);
        return !TextUtils.isEmpty(oriPicReadPath);
    }

    public static boolean isThumbPicDownLoaded(String originUrl) {
        String thumbPicReadPath = getThumbPicReadPath(originUrl);
        return !TextUtils.isEmpty(thumbPicReadPath);
    }

    public static boolean isVideoDownLoaded(String originUrl) {
        String videoReadPath = getVideoReadPath(originUrl);
        return !TextUtils.isEmpty(videoReadPath);
    }

    /**
     * The cache file name is the MD5 of the url, so the same url always maps to the same file
     * within a storage type.
     */
    public static String getOriPicReadPath(String originUrl) {
        return StorageUtil.getReadPath(MD5.getStringMD5(originUrl), StorageType.TYPE_IMAGE);
    }

    public static String getThumbPicReadPath(String originUrl) {
        return StorageUtil.getReadPath(MD5.getStringMD5(originUrl), StorageType.TYPE_THUMB_IMAGE);
    }

    public static String getVideoReadPath(String originUrl) {
        return StorageUtil.getReadPath(MD5.getStringMD5(originUrl), StorageType.TYPE_VIDEO);
    }

    /**
     * Returns null for an empty url, while the thumbnail and video variants below return an empty
     * string.
     */
    public static String getOriPicWritePath(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return null;
        }
        return StorageUtil.getWritePath(MD5.getStringMD5(originUrl), StorageType.TYPE_IMAGE);
    }

    public static String getThumbPicWritePath(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }
        return StorageUtil.getWritePath(MD5.getStringMD5(originUrl), StorageType.TYPE_THUMB_IMAGE);
    }

    public static String getVideoWritePath(String originUrl) {
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }
        return StorageUtil.getWritePath(MD5.getStringMD5(originUrl), StorageType.TYPE_VIDEO);
    }

    public interface ThumbPicLocalPathCallBack {
        void onResult(String localPath);
    }

    /**
     * Resolves a local thumbnail path for an original image url, using the cached file when
     * present and downloading it otherwise.
     */
    public static void loadThumbPic(final String originUrl, final ThumbPicLocalPathCallBack callBack) {
        final String thumbPicUlr = getThumbUrlByOriginUrl(originUrl);
        // The derived thumbnail url is the cache key for the check, the read path and the write
        // path, so all three refer to the same file.
        if (isThumbPicDownLoaded(getThumbUrlByOriginUrl(originUrl))) {
            callBack.onResult(getThumbPicReadPath(thumbPicUlr));
        } else {
            NIMClient.getService(NosService.class).download(thumbPicUlr, null, getThumbPicWritePath(thumbPicUlr)).setCallback(new RequestCallbackWrapper() {
                @Override
                public void onResult(int i, Object o, Throwable throwable) {
                    // The callback runs only on success; a failed download never calls it.
                    if (i == ResponseCode.RES_SUCCESS) {
                        callBack.onResult(getThumbPicReadPath(thumbPicUlr));
                    }
                }
            });
        }
    }

    /**
     * getStatus, getAttachStatus, getSessionType and getMsgType are dereferenced, so all must be
     * non-null.
     */
    public static void printIMMessage(String tag, IMMessage imMessage) {
        Blog.i(tag, " getFromAccount:" + imMessage.getFromAccount() +
                " getSessionId:" + imMessage.getSessionId() +
                " getDirect:" + imMessage.getDirect() +
                " getStatus:" + imMessage.getStatus().name() +
                " getAttachStatus:" + imMessage.getAttachStatus().name() +
                " getSessionType:" + imMessage.getSessionType().name() +
                " getMsgType:" + imMessage.getMsgType().name() +
                " getTime:" + TimeUtil.getDatetime(imMessage.getTime()));
    }

    public static void printIMMessage(String tag, List<IMMessage> imMessages) {
        for (IMMessage imMessage : imMessages) {
            printIMMessage(tag, imMessage);
        }
    }

    /**
     * Produces a one-line preview: text as is, other standard types as localised labels, custom
     * messages through their attachment's getDigest, and an empty string for null.
     */
    public static String getMsgDigestInSession(IMMessage message) {
        if (message == null) {
            return "";
        }

        String content = "";
        switch (message.getMsgType()) {
            case text:
                content = message.getContent();
                break;
            case image:
                content = NimUIKit.getContext().getString(R.string.nim_status_bar_image_message);
                break;
            case video:
                content = NimUIKit.getContext().getString(R.string.nim_status_bar_video_message);
                break;
            case audio:
                content = NimUIKit.getContext().getString(R.string.nim_status_bar_audio_message);
                break;
            case file:
                // A file preview appends the display name after the label and a space when the
                // attachment is a FileAttachment.
                if (message.getAttachment() instanceof FileAttachment) {
                    FileAttachment attachment = (FileAttachment) message.getAttachment();
                    content = NimUIKit.getContext().getString(R.string.nim_status_bar_file_message) + " "
                            + attachment.getDisplayName();
                } else {
                    content = NimUIKit.getContext().getString(R.string.nim_status_bar_file_message);
                }
                break;
            case custom:
                if (message.getAttachment() != null) {
                    // Custom attachments are assumed to extend CustomAttachment; the digest may be
                    // null, which createMultiRetweet replaces with an empty string.
                    content = ((CustomAttachment) message.getAttachment()).getDigest();
                } else {
                    content = NimUIKit.getContext().getString(R.string.message_unknown_msg_type);
                }
                break;
            default:
                content = NimUIKit.getContext().getString(R.string.message_unknown_msg_type);
                break;
        }

        return content;
    }

    public interface QueryOneMessageCallBack {
        void onResult(IMMessage message);
    }

    // 使用文档的msgId去本地拉取消息
    public static IMMessage queryOneMessageFromLocal(String msgUuid) {
        // String.valueOf turns a null uuid into the text "null", which simply finds no message.
        ArrayList<String> uuids = new ArrayList<>(Collections.singletonList(String.valueOf(msgUuid)));

        // The blocking query runs on the caller's thread; only the first hit is returned, or null
        // when none is found.
        List<IMMessage> queryList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        if (queryList != null && !queryList.isEmpty()) {

            return queryList.get(0);
        }
        return null;
    }

    // 使用文档的msgId去拉取消息,优先去本地拉取再去云端拉取
    public static void queryOneMessageFromLocalAndServer(String msgUuid, String sessionId, SessionTypeEnum sessionType, long time, QueryOneMessageCallBack callBack) {
        // Looks in the local database first and asks the server only when nothing is found
        // locally.
        ArrayList<String> uuids = new ArrayList<>(Collections.singletonList(String.valueOf(msgUuid)));

        List<IMMessage> queryList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        if (queryList != null && !queryList.isEmpty()) {
            if (callBack != null) {
                callBack.onResult(queryList.get(0));
            }
        } else {
            // The anchor sits 1 ms before the target time and the pull ends 1 ms after it,
            // fetching at most 100 newer messages without persisting them, so the window is a few
            // milliseconds wide around the message.
            IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, time - 1);

            NIMClient.getService(MsgService.class).pullMessageHistoryEx(anchor, time + 1,
                    100, QueryDirectionEnum.QUERY_NEW, false).
                    setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                        @Override
                        public void onResult(int code, List<IMMessage> msgList, Throwable throwable) {
                            IMMessage msg = null;
                            if (code == ResponseCode.RES_SUCCESS && msgList != null && !msgList.isEmpty()) {
                                // The loop keeps scanning after a match, so if several entries had
                                // the same uuid the last one wins.
                                for (IMMessage msgItem : msgList) {
                                    if (TextUtils.equals(msgItem.getUuid(), msgUuid)) {
                                        msg = msgItem;
                                    }
                                }
                            }
                            // The callback receives null when the pull failed or no message in the
                            // window matched.
                            if (callBack != null) {
                                callBack.onResult(msg);
                            }
                        }
                    });
        }
    }

    /**
     * 将快捷评论列表按时间排序后保存至ext中，列表为空时清除该字段
     */
    public static void saveQuickCommentToLocalExtension(IMMessage message, QuickCommentOptionWrapper quickCommentOptionWrapper) {
        // Null input of either kind is ignored without changing the message.
        if (quickCommentOptionWrapper == null || message == null) {
            return;
        }

        if (!TextUtils.equals(quickCommentOptionWrapper.getKey().getUuid(), message.getUuid())) {
            // 评论所属消息与当前消息不一致时忽略
            return;
        }

        List<QuickCommentOption> quickCommentList = quickCommentOptionWrapper.getQuickCommentList();

        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            // A new map is a TreeMap, so keys added afterwards stay sorted by name.
            localExtension = new TreeMap<>();
        }
        if (quickCommentList != null && quickCommentList.size() > 0) {
            // Sorting by time ascending orders the comments oldest first; this sorts the list
            // returned by the wrapper in place.
            Collections.sort(quickCommentList, (o1, o2) -> Long.compare(o1.getTime(), o2.getTime()));
            localExtension.put("quickComment", JSONObject.toJSONString(quickCommentList));
        } else {
            // An empty or null comment list removes the field, so isHasQuickCommentData then
            // reports no data.
            localExtension.remove("quickComment");
        }
        message.setLocalExtension(localExtension);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * 使用string保存快捷评论
     *
     * @param message 需要添加数据的IMMessage
     * @param value   可以为空字符串，即调用清除字段方法
     */
    public static void saveQuickCommentToLocalExtension(IMMessage message, String value) {
        // The value is stored unparsed; the other overloads store JSON lists under the same key.
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            localExtension = new TreeMap<>();
        }
        localExtension.put("quickComment", value);
        message.setLocalExtension(localExtension);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * 将统计数据保存至ext中
     */
    public static void saveAllMemberQuickCommentToLocalExtension(IMMessage message, List<AllMemberEmoji> emojiList) {
        // Unlike the sibling overloads, a null message is logged before returning.
        if (message == null) {
            Blog.e("QUICK_COMMENT", "saveAllMemberQuickComment message == null");
            return;
        }
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            localExtension = new TreeMap<>();
        }
        // Gson serialises the AllMemberEmoji list under the shared quickComment key, replacing
        // whatever was stored there.
        if (emojiList != null && emojiList.size() > 0) {
            Gson gson = new Gson();
            String quickCommentJson = gson.toJson(emojiList);
            Blog.d("QUICK_COMMENT", "saveAllMemberQuickCommentToLocalExtension str:" + quickCommentJson);
            localExtension.put("quickComment", quickCommentJson);
        } else {
            localExtension.remove("quickComment");
        }
        message.setLocalExtension(localExtension);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
        Blog.d("QUICK_COMMENT", "saveAllMemberQuickComment finish:" + message.getServerId() + " " + message.getUuid());
    }

    /**
     * 从服务器端拿到统计数据，保存到ext中
     */
    public static void saveServerToLocalExtensionWithListMerge(IMMessage message, SilentReplyResponse.StatisticsInfo statisticsInfo) {
        // Combines server statistics with entries cached by server id in
        // QuickCommentUtils.hashMap, then stores the result on the message.
        List<AllMemberEmoji> allMemberEmojiList = new ArrayList<>();
        //无感知回执，merge合并缓存中的数据
        if (QuickCommentUtils.hashMap.containsKey(String.valueOf(message.getServerId()))) {
            // The merged list is written back to the cache, so later calls merge against the
            // updated data.
            allMemberEmojiList = MergeUtil.getInstance().merge(statisticsInfo.getEmojiListList(),
                    Objects.requireNonNull(QuickCommentUtils.hashMap.get(String.valueOf(message.getServerId()))));
            QuickCommentUtils.hashMap.put(String.valueOf(message.getServerId()), allMemberEmojiList);
        } else {
            // Without a cached entry the server list is copied as is; null items are skipped, and
            // the log line is emitted on every step with the text built so far.
            List<SilentReplyResponse.EmojiInfo> emojiList = statisticsInfo.getEmojiListList();
            StringBuilder ss = new StringBuilder();
            for (int i = 0; i < emojiList.size(); i++) {
                SilentReplyResponse.EmojiInfo emojiInfo = emojiList.get(i);
                if (emojiInfo != null) {
                    String emojiId = emojiInfo.getEmojiId();
                    int count = emojiInfo.getCount();
                    int isReply = emojiInfo.getIsReply();
                    allMemberEmojiList.add(new AllMemberEmoji(emojiId, count, isReply));
                    ss.append(emojiId).append(":").append(count).append(":").append(isReply).append(";\n");
                    Blog.d(TAG, "statisticsInfo: " + statisticsInfo.getMessageClientId() + " " + ss);
                }
            }
        }
        saveAllMemberQuickCommentToLocalExtension(message, allMemberEmojiList);
    }

    /**
     * 判断ext是否有数据，有，返回true，没有返回false
     */
    public static boolean isHasQuickCommentData(IMMessage message) {
        // Data is present only when the stored value parses as a JSON array with at least one
        // element.
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null && localExtension.containsKey("quickComment")) {

            Object quickComment = localExtension.get("quickComment");
            if (quickComment == null) {
                return false;
            }

            ArrayList<AllMemberEmoji> arrayList = null;
            try {
                // A parse failure is swallowed and leaves the list null, which yields false.
                arrayList = JSONObject.parseObject(quickComment.toString(), ArrayList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (arrayList == null || arrayList.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when the message is not found locally, so callers cannot tell a missing message
     * from a zero time.
     */
    public static long getMessageTimeByUuid(String uuid) {
        ArrayList<String> uuids = new ArrayList<>(Collections.singletonList(String.valueOf(uuid)));

        List<IMMessage> queryList = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
        if (queryList != null && !queryList.isEmpty()) {

            return queryList.get(0).getTime();
        }
        return 0;
    }

    /**
     * 追加强提醒字段
     */
    public static void appendTeamMemberPush(IMMessage message) {
        // A reply forces a push to the author of the replied message and records the reply ids in
        // the remote extension.
        MsgThreadOption threadOption = message.getThreadOption();
        if (threadOption != null) {
            String replyMsgFromAccount = threadOption.getReplyMsgFromAccount();
            if (!TextUtils.isEmpty(replyMsgFromAccount)) { // 回复消息时强提醒被回复者
                MemberPushOption memberPushOption = new MemberPushOption();
                memberPushOption.setForcePush(true);
                memberPushOption.setForcePushList(new ArrayList<>(Collections.singletonList(replyMsgFromAccount)));
                memberPushOption.setForcePushContent(getForcePushContent(message));
                appendReplyRemoteExtension(message, threadOption);
                message.setMemberPushOption(memberPushOption);
            }
        }

        // 普通消息可以@指定成员和所有人
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        // The mention map is read from the remote extension with unchecked casts; any type
        // mismatch is caught below and the mention push is skipped.
        if (remoteExtension != null) {
            try {
                MemberPushOption memberPushOption = new MemberPushOption();

                boolean needForcePush = false;
                // Expected shape: mention holds a mentions list whose entries carry a type of
                // "all" or "person" and, for person, an account.
                Map<String, Object> metionMap = (HashMap) remoteExtension.get("mention");
                List<String> accounts = new ArrayList<>(); //@的成员列表
                if (metionMap != null) {
                    ArrayList<HashMap> mentions = (ArrayList<HashMap>) metionMap.get("mentions");

                    if (mentions != null && !mentions.isEmpty()) {
                        needForcePush = true;

                        for (HashMap singleMention : mentions) {
                            String type = (String) singleMention.get("type");
                            // Once "all" is seen the list becomes null and the loop stops, so
                            // accounts collected before it are discarded; a null force-push list
                            // is how an everyone mention is expressed.
                            if ("all".equals(type)) {
                                accounts = null; // @所有人时设为null
                                break;
                            } else if ("person".equals(type)) {
                                String account = (String) singleMention.get("account");
                                accounts.add(account);
                            }
                        }
                    }
                }

                // When mentions exist, this option replaces any set by the reply branch above:
                // replying to A while mentioning B ends with a force-push list of only B.
                if (needForcePush) {
                    memberPushOption.setForcePush(true);
                    memberPushOption.setForcePushContent(getForcePushContent(message));
                    memberPushOption.setForcePushList(accounts);
                    message.setMemberPushOption(memberPushOption);
                }
            } catch (ClassCastException e) {
                Blog.e(TAG, "appendTeamMemberPush ClassCastException");
            }
        }
    }

    /**
     * Prepares the send config: nickname push is turned off for all messages.
     */
    public static void appendCustomConfigInSession(IMMessage message) {
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        config.enablePushNick = false; //关闭昵称推送

        // In the user's own session push and unread counting are turned off; every other session
        // requests read receipts through setMsgAck.
        if (SessionHelper.isMyselfSession(message.getSessionId())) {
            config.enablePush = false; //关闭推送
            config.enableUnreadCount = false; //关闭未读数
        } else {
            message.setMsgAck();
        }

        // This can also turn push off, even in sessions that kept it on above.
        if (AllMemberTeamHelper.getInstance().isNeedConfigUnPushOfRedPaketMsg(message)) {
            config.enablePush = false;
        }
        message.setConfig(config);
    }

    /**
     * 将被回复消息及根消息的服务端id和时间写入远程扩展字段
     */
    private static void appendReplyRemoteExtension(IMMessage message, MsgThreadOption threadOption) {
        // Writes the replied message's and the thread root's server ids and times under replyMsg,
        // merging into any existing remote extension.
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension == null) {
            remoteExtension = new HashMap<>();
        }
        Map<String, Object> replyMessageMap = new HashMap<>();
        replyMessageMap.put("sId", threadOption.getReplyMsgIdServer());
        replyMessageMap.put("time", threadOption.getReplyMsgTime());
        replyMessageMap.put("rootSId", threadOption.getThreadMsgIdServer());
        replyMessageMap.put("rootTime", threadOption.getThreadMsgTime());
        remoteExtension.put("replyMsg", replyMessageMap);
        message.setRemoteExtension(remoteExtension);
    }

    /**
     * Example: with the provider returning "Alice: hi" the result is the localised mention-you
     * text followed directly by "Alice: hi"; without a provider it is the mention text alone.
     */
    private static String getForcePushContent(IMMessage message) {
        String nick = "";
        CustomPushContentProvider pushProvider = NimUIKitImpl.getCustomPushContentProvider();
        if (pushProvider != null) {
            nick = pushProvider.getPushContent(message);
        }
        return String.format("%s%s", NimUIKit.getContext().getString(R.string.message_mention_you), nick);
    }

    /**
     * 设置自定义推送文案和推送负载
     */
    public static void appendPushConfig(IMMessage message) {
        // Without a provider the message keeps its current push settings.
        CustomPushContentProvider pushProvider = NimUIKitImpl.getCustomPushContentProvider();
        if (pushProvider == null) {
            return;
        }
        String content = pushProvider.getPushContent(message);
        Map<String, Object> payload = pushProvider.getPushPayload(message);
        // Empty content and null payload leave the existing values, so the provider can override
        // just one of them.
        if (!TextUtils.isEmpty(content)) {
            message.setPushContent(content);
        }
        if (payload != null) {
            message.setPushPayload(payload);
        }
    }

    /**
     * Decides whether the reply action is offered for a message.
     */
    public static boolean isSupportReply(IMMessage focusMessage) {
        if (focusMessage == null) {
            return false;
        }

        // Messages still sending or failed, system-type messages, red packets, calls, AI
        // responses, AI day-work cards and callback notifications cannot be replied to.
        if (focusMessage.getStatus() == MsgStatusEnum.sending
                || focusMessage.getStatus() == MsgStatusEnum.fail
                || focusMessage.getMsgType() == MsgTypeEnum.tip
                || focusMessage.getMsgType() == MsgTypeEnum.notification
                || focusMessage.getMsgType() == MsgTypeEnum.undef
                || isRedPacketMessage(focusMessage)
                || isAVCallMessage(focusMessage)
                || isAIResponseMessage(focusMessage) || isAIDayWorkMessage(focusMessage)
                || focusMessage.getAttachment() instanceof CallbackNotificationAttachment) {
            return false;
        }

        // In P2P an unknown peer is allowed; system accounts other than the file transfer helper
        // and service accounts are not.
        if (SessionTypeEnum.P2P == focusMessage.getSessionType()) {
            SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(focusMessage.getSessionId());
            if (userInfo == null) {
                return true;
            }
            return !SessionHelper.isSystemNumberButNotFileTransferHelper(userInfo) && !userInfo.isServiceNum();
        } else {

            // In all-member teams only owners and managers may reply; other group sessions allow
            // everyone.
            if (isAllMembersTeam(focusMessage.getSessionId())) {

                return TeamHelper.isTeamOwnerOrManager(focusMessage.getSessionId(), NimUIKit.getAccount());
            }
            return true;
        }
    }

    /**
     * Copy is allowed for text, picture-with-text with non-empty text, links, markdown, and robot
     * messages not sent by the robot; focusMessage must be non-null.
     */
    public static boolean isSupportCopy(IMMessage focusMessage, MsgTypeEnum msgType) {
        if (msgType == MsgTypeEnum.text
                //图文消息只需要判断没有内容不支持复制
                || (isPictureWithTextMessage(focusMessage) && !((PicturesWithTextAttachment) focusMessage.getAttachment()).checkMessageTextEmpty())
                || isLinkMessage(focusMessage) || isMarkdownMessage(focusMessage) || (msgType == MsgTypeEnum.robot
                && focusMessage.getAttachment() != null && !((RobotAttachment) focusMessage.getAttachment()).isRobotSend())) {
            return true;
        }
        return false;
    }

    /**
     * Swipe-reply requires the reply rules plus the type and call checks listed here.
     */
    public static boolean isSupportSwipeReply(IMMessage focusMessage) {
        if (focusMessage == null) {
            return false;
        }

        return isSupportReply(focusMessage) && MsgTypeEnum.tip != focusMessage.getMsgType()
                && MsgTypeEnum.notification != focusMessage.getMsgType()
                && !isAVCallMessage(focusMessage);
    }

    /**
     * Forwarding is blocked only for audio, messages still sending and red packets; focusMessage
     * must be non-null.
     */
    public static boolean isSupportForward(IMMessage focusMessage, MsgTypeEnum msgType) {
        if (msgType == MsgTypeEnum.audio
                || focusMessage.getStatus() == MsgStatusEnum.sending
                || focusMessage.getAttachment() instanceof RedPacketAttachment) {
            return false;
        }
        return true;
    }

    /**
     * 是否满足创建日程的条件
     *
     * @return true 满足
     */
    public static boolean isSupportCreateSchedule(IMMessage imMessage) {
        // Plain media and text types qualify by type alone; custom messages qualify only for the
        // listed attachment kinds.
        if (imMessage == null) {
            return false;
        }

        MsgTypeEnum type = imMessage.getMsgType();
        return type == MsgTypeEnum.text || type == MsgTypeEnum.image || type == MsgTypeEnum.file || type == MsgTypeEnum.audio
                || type == MsgTypeEnum.video
                || isPictureWithTextMessage(imMessage)
                || isLinkMessage(imMessage)
                || isTodoMessage(imMessage)
                || isRtcMeetingRecordMessage(imMessage)
                || isRtcShareMeetingMessage(imMessage)
                || isScheduleMessage(imMessage)
                || isMomentsMessage(imMessage)
                || isFlowerMallMessage(imMessage)
                || isLongTextMessage(imMessage);
    }

    /**
     * Returns the text with a clickable span over each valid mention range; on null content an
     * empty builder is returned.
     */
    public static SpannableStringBuilder getContentWithAitColor(String content, IMMessage message) {
        if (content == null) {
            Log.w(TAG, "getContentWithAitColor text=null");
            return new SpannableStringBuilder("");
        }

        // Replacing each \r with \n swaps one character for one, so the length and mention offsets
        // stay aligned with the original content.
        String text = content.replaceAll("\r", "\n");
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        try {
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension != null) {

                Map<String, Object> metionMap = (HashMap) remoteExtension.get("mention");
                if (metionMap != null) {
                    ArrayList<HashMap> mentions = (ArrayList<HashMap>) metionMap.get("mentions");
                    if (mentions != null) {
                        for (HashMap singleMention : mentions) {
                            ArrayList<Integer> range = (ArrayList<Integer>) singleMention.get("range");
                            // A range outside the text is reported and skipped while other
                            // mentions are still processed.
                            if (checkRangeValid(range, text.length())) {
                                Object object = singleMention.get("account");
                                String type = (String) singleMention.get("type");
                                String aitAccount = "";
                                if (object instanceof String) {
                                    aitAccount = (String) object;
                                } else {
                                    Blog.e(TAG, "aitAccount error!uuid:" + message.getUuid() + " serverId:" + message.getServerId());
                                }
                                // INCLUSIVE_INCLUSIVE makes the span grow with text typed at
                                // either edge; a non-String account still gets a span with an
                                // empty account.
                                sb.setSpan(new AitClickSkipSpan(aitAccount, type), range.get(0), range.get(1), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            } else {
                                // Logs the message's identifiers, content and remote extension for
                                // diagnosis.
                                reportMsgRemoteExtension(message);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the casts or setSpan ends processing; spans already set remain on
            // the returned builder.
            e.printStackTrace();
            reportMsgRemoteExtension(message);
        }
        return sb;
    }

    private static void reportMsgRemoteExtension(IMMessage message) {
        String errorMessage = "getContentWithAitColor invalid," +
                "sessionID=" + message.getSessionId() + "," +
                "serverID=" + message.getServerId() + "," +
                "content=" + message.getContent() + "," +
                "remoteExtension=" + message.getRemoteExtension();
        Blog.e(TAG, "reportMsgRemoteExtension :" + errorMessage);
    }

    private static boolean checkRangeValid(ArrayList<Integer> range, int length) {
        return range != null && range.size() == 2 && range.get(0) >= 0
                && range.get(0) <= length && range.get(1) >= 0 && range.get(1) <= length;
    }

    /**
     * Rewrites a text message as a robot message when the chat is with a robot or a robot is
     * mentioned; the original message is returned unchanged otherwise.
     */
    public static IMMessage changeToRobotMsg(IMMessage message, String sessionId, AitManager aitManager) {
        if (aitManager == null) {
            return message;
        }
        if (message.getMsgType() == MsgTypeEnum.robot) {
            return message;
        }

        //机器人单聊
        if (isChatWithRobot(sessionId)) {
            if (message.getMsgType() == MsgTypeEnum.text && message.getContent() != null) {
                // An empty text is replaced by a single space before building the robot message,
                // and the session id is used as the robot account.
                String text = message.getContent().equals("") ? " " : message.getContent();
                message = MessageBuilder.createRobotMessage(
                        message.getSessionId(),
                        message.getSessionType(),
                        message.getSessionId(),
                        text, "01",
                        text,
                        null,
                        null
                );
            }
        } else {

            // In a group the mentioned robot decides the target; with no robot mentioned the
            // message is left as it is.
            String robotId = aitManager.getAitRobot();
            if (TextUtils.isEmpty(robotId)) {
                return message;
            }
            String rawContent = message.getContent();
            // The raw text keeps the mention while the robot receives the text with the robot
            // mention removed, or a single space when nothing else remains.
            String content = aitManager.removeRobotAitString(rawContent, robotId);
            content = content.equals("") ? " " : content;
            message = MessageBuilder.createRobotMessage(
                    message.getSessionId(),
                    message.getSessionType(),
                    robotId,
                    rawContent,
                    "01",
                    content,
                    null,
                    null
            );
        }
        return message;
    }

    public static boolean isChatWithRobot(String sessionId) {
        return NimUIKitImpl.getRobotInfoProvider().getRobotByAccount(sessionId) != null;
    }

    /**
     * Stores the message locally as failed without raising the unread count; the false argument
     * asks the SDK not to notify observers.
     */
    public static void saveFailMessageToLocal(IMMessage message) {
        CustomMessageConfig config = message.getConfig();
        if (config == null) {
            config = new CustomMessageConfig();
        }
        config.enableUnreadCount = false; //关闭未读数
        message.setConfig(config);

        message.setStatus(MsgStatusEnum.fail);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false);
    }


    /**
     * Precondition: the message must carry a PicturesWithTextAttachment, as the cast is unchecked.
     */
    public static boolean canResendTextWithPictures(IMMessage message) {
        PicturesWithTextAttachment   attachment = (PicturesWithTextAttachment) message.getAttachment();
        return attachment.checkMessageBeanCanResend(message);
    }

    /**
     * 是否是音视频小助手，不同运行环境下小助手账号不同
     */
    public static boolean isAudioVideoAssistantSession(String sessionId) {
        // The assistant account differs by AppConfig.currentEnv; values other than 3, 2 and 1 use
        // the last id.
        if (AppConfig.currentEnv == 3) {
            return "e2867dfed8ee4d6599c861b4ee320936".equals(sessionId);
        } else if (AppConfig.currentEnv == 2) {
            return "4b601e8a444c4bdfa99f443570ef9cb0".equals(sessionId);
        } else if (AppConfig.currentEnv == 1) {
            return "200729bceab347f4868dfed66e3ea10c".equals(sessionId);
        } else {
            return "2a1b6c5735074052abaad3c8dcab723d".equals(sessionId);
        }
    }

    /**
     * A session is an all-member team when RockUtils finds a team object for the id.
     */
    public static boolean isAllMembersTeam(String sessionId) {
        return RockUtils.getGoTuTeamById(sessionId) != null;
    }

    /**
     * Passing NONE re-enables notifications for every session; ALL suppresses them for all
     * sessions.
     */
    public static void enableMsgNotification(Boolean able) {
        Blog.d(TAG, "enableMsgNotification:" + able);
        if (able) {//打开
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        } else {//关闭
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_ALL, SessionTypeEnum.None);
        }
    }


    /**
     * Creates a success-state tip with unread counting off and saves it with notification, so open
     * chat views show it immediately.
     */
    public static IMMessage createTipMessageSaveToLocal(String sessionId, SessionTypeEnum sessionType, String content) {
        IMMessage tipMessage = MessageBuilder.createTipMessage(sessionId, sessionType);
        tipMessage.setContent(content);
        tipMessage.setStatus(MsgStatusEnum.success);

        CustomMessageConfig customConfig = new CustomMessageConfig();
        customConfig.enableUnreadCount = false;
        tipMessage.setConfig(customConfig);

        NIMClient.getService(MsgService.class).saveMessageToLocal(tipMessage, true);
        return tipMessage;
    }

    /**
     * Tags the message with the resignation flag string "true", then saves it locally as a failed
     * message.
     */
    public static void appendResignationLocalExtensionAndSave(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            localExtension = new HashMap<>();
        }
        localExtension.put("resignation_fail_message_key", "true");

        message.setLocalExtension(localExtension);
        saveFailMessageToLocal(message);
    }

    // 云信消息，哪些不需要展示
    public static boolean shouldIgnore(IMMessage message) {
        // The flag from UserPreferences switches all filtering; when it is off, or the message has
        // no attachment, nothing is ignored.
        boolean ignoreEnable = UserPreferences.getMsgIgnore();
        if (ignoreEnable && message.getAttachment() != null) {
            // 全员群不展示群通知
            if (allMemberTeamShouldIgnore(message)) {
                return true;
            }

            // 与自己无关的红包领取通知不提示
            if (message.getAttachment() instanceof RedPacketOpenedAttachment) {
                // A red-packet-opened notice is shown only when it belongs to the current account.
                return !((RedPacketOpenedAttachment) message.getAttachment()).belongTo(DemoCache.getAccount());
            }

            // 群通知
            if (message.getAttachment() instanceof NotificationAttachment) {
                NotificationAttachment notificationAttachment = (NotificationAttachment) message.getAttachment();

                // 自己的群角色
                String sessionId = message.getSessionId();
                // The viewer's role is null when they are not a known member, which the checks
                // below treat as neither owner nor manager.
                TeamMember self = NimUIKit.getTeamProvider().getTeamMember(sessionId, NimUIKit.getAccount());
                TeamMemberType selfType = self != null ? self.getType() : null;

                // 客户端类型为32的通知：更新群、退群不提示，移交群主仅新群主提示
                if (message.getFromClientType() == 32) {
                    if (notificationAttachment.getType() == NotificationType.UpdateTeam) {
                        return true;
                    }

                    if (notificationAttachment.getType() == NotificationType.LeaveTeam) {
                        return true;
                    }

                    if (notificationAttachment.getType() == NotificationType.TransferOwner) {
                        for (String target : ((MemberChangeAttachment) message.getAttachment()).getTargets()) {
                            if (TextUtils.equals(target, NimUIKit.getAccount())) {
                                // 被移交群主要提示
                                return false;
                            }
                        }
                        return true;
                    }
                }

                // 只有自己、群主和管理员需要显示退群通知
                if (notificationAttachment.getType() == NotificationType.LeaveTeam) {
                    if (!TextUtils.equals(NimUIKit.getAccount(), message.getFromAccount()) &&
                            TeamMemberType.Owner != selfType && TeamMemberType.Manager != selfType) {
                        return true;
                    }
                }

                // 踢人：自己被踢提示，其他人被踢仅群主和管理员提示
                if (notificationAttachment.getType() == NotificationType.KickMember) {
                    // 我被踢提示
                    for (String target : ((MemberChangeAttachment) notificationAttachment).getTargets()) {
                        // Being kicked yourself is always shown; otherwise kick notices reach only
                        // owners and managers.
                        if (target.equals(NimUIKit.getAccount())) {
                            return false;
                        }
                    }

                    // 非群主和管理员不提示
                    if (TeamMemberType.Owner != selfType && TeamMemberType.Manager != selfType) {
                        return true;
                    }
                }

                // 移除管理员，都不提示
                if (notificationAttachment.getType() == NotificationType.RemoveTeamManager) {
                    // Removal of a manager is hidden for everyone.
                    return true;
                }

                // 更新群时只更新了扩展字段，不提示
                if (notificationAttachment.getType() == NotificationType.UpdateTeam) {
                    // Example: an update whose only changed field is Extension is hidden; one that
                    // also changes the name is shown.
                    Set<TeamFieldEnum> set = ((UpdateTeamAttachment) notificationAttachment).getUpdatedFields().keySet();
                    if (set.size() == 1 && set.contains(TeamFieldEnum.Extension)) {
                        return true;
                    }
                }
            } else if (message.getAttachment() instanceof AVCallP2PAttachment) {

                // 自己移除的不提示
                AVCallP2PAttachment p2PAttachment = (AVCallP2PAttachment) message.getAttachment();
                // A call ended by the user's own removal is hidden.
                if (p2PAttachment.getReasonCode() == Reason.CallEndTypeSelfRemoved.getType()) {
                    return true;
                }

                // 发起方取消、超时或对方忙时，接收方不是自己也提示
                int reasonTypeValue = p2PAttachment.getReasonCode();
                // For cancel, responder timeout, responder busy or sponsor timeout the call notice
                // is shown even when someone else is the receiver; in any other case a notice for
                // another receiver is hidden.
                if (!TextUtils.equals(p2PAttachment.getReceiveId(), NimUIKit.getAccount())) {
                    if (reasonTypeValue == Reason.CallEndTypeSponsorCancel.getType()
                            || reasonTypeValue == Reason.CallEndTypeResponderTimeout.getType()
                            || reasonTypeValue == Reason.CallEndTypeResponderBusy.getType()
                            || reasonTypeValue == Reason.CallEndTypeSponsorTimeout.getType()) {
                        return false;
                    }
                }

                // 接收方不是自己则不提示
                return !TextUtils.equals(p2PAttachment.getReceiveId(), NimUIKit.getAccount());
            } else if (message.getAttachment() instanceof AVCallTeamAttachment) {

                // 自己移除的不提示，接收方不是自己则不提示
                AVCallTeamAttachment teamAttachment = (AVCallTeamAttachment) message.getAttachment();
                // Team calls follow the same rule without the reason exceptions: hidden when
                // self-removed or when the receiver is someone else.
                if (teamAttachment.getReasonCode() == Reason.CallEndTypeSelfRemoved.getType()) {
                    return true;
                }
                return !TextUtils.equals(teamAttachment.getReceiveId(), NimUIKit.getAccount());
            } else if (message.getAttachment() instanceof AVCallCreateAttachment || message.getAttachment() instanceof RtcCallCreateAttachment) {

                // 音视频会议 拨打 提醒  会议助手 则显示
                return !isAudioVideoAssistantSession(message.getFromAccount());
            }
        }
        // Reached for other attachment kinds and for notifications that no rule hid; call-creation
        // notices return earlier and are shown only when they come from the audio/video assistant
        // account.
        return false;
    }

    /**
     * Only notification attachments are subject to the all-member-team rule.
     */
    private static boolean allMemberTeamShouldIgnore(IMMessage message) {
        if (message.getAttachment() instanceof NotificationAttachment) {
            return isAllMembersTeam(message);
        }

        return false;
    }

    /**
     * Requires a plain Team session; super teams never count as all-member teams here.
     */
    public static boolean isAllMembersTeam(IMMessage message) {
        return message.getSessionType() == SessionTypeEnum.Team &&
                isAllMembersTeam(message.getSessionId());
    }

    /**
     * Stores the flag as the string "true" and persists it; removeCompressFlagLocalExtension
     * undoes it.
     */
    public static void updateCompressFlagLocalExtension(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            localExtension = new HashMap<>();
        }
        localExtension.put("flag_compression", "true");
        message.setLocalExtension(localExtension);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * Persists only when the key was present, avoiding needless database writes.
     */
    public static void removeCompressFlagLocalExtension(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            return;
        }

        if (localExtension.containsKey("flag_compression")) {
            localExtension.remove("flag_compression");
            message.setLocalExtension(localExtension);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
        }
    }

    public static boolean isFileOrVideoMessage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.file
                || message.getMsgType() == MsgTypeEnum.video;
    }

    public static boolean isFileMessage(IMMessage message) {
        return message != null && message.getMsgType() == MsgTypeEnum.file;
    }

    /**
     * A read receipt is displayed only for successfully sent outgoing messages that are not
     * system, revoke, call or red-packet-opened messages.
     */
    public static boolean shouldDisplayReceipt(IMMessage message) {
        return message != null && message.getDirect() == MsgDirectionEnum.Out
                && message.getStatus() == MsgStatusEnum.success
                && message.getMsgType() != MsgTypeEnum.notification
                && message.getMsgType() != MsgTypeEnum.tip
                && !isRevokeMessage(message)
                && !isAVCallMessage(message)
                && !isRedPacketOpenMessage(message);
    }

    /**
     * The toast is shown before copying; picture-with-text text, link urls and markdown bodies
     * replace the plain content when present.
     */
    public static void onCopyMessageItem(IMMessage message) {
        ToastUtils.showToast(NimUIKit.getContext(), NimUIKit.getContext().getResources().getString(R.string.message_copy_clipboard));

        String content = message.getContent();
        if (isPictureWithTextMessage(message) && !((PicturesWithTextAttachment) message.getAttachment()).checkMessageTextEmpty()) {
            //图文消息如果有文本采用文本复制
            content = ((PicturesWithTextAttachment) message.getAttachment()).getInputTextMessageBean().getBody();
        } else if (isLinkMessage(message)) {
            LinkAttachment linkAttachment = (LinkAttachment) message.getAttachment();
            ServiceNumMessageBean.PicturesMessageBean singleLink = linkAttachment.getPicturesMessageBean();
            // A link carrying a service-number code copies its post url; otherwise the original
            // link is copied.
            content = TextUtils.isEmpty(singleLink.getServiceNumberImCode()) ? singleLink.getOriginalLink() : singleLink.getPostUrl();
        } else if (isMarkdownMessage(message)) {
            content = ((MarkdownAttachment) message.getAttachment()).getMarkdownBody();
        }

        ClipboardUtil.clipboardCopyText(NimUIKit.getContext(), content);
    }


    /**
     * Pointing is limited to non-all-member group messages that were sent or read and whose type
     * passes canPoint.
     */
    public static boolean isSupportPoint(IMMessage message) {
        return message != null && message.getSessionType() == SessionTypeEnum.Team && !isAllMembersTeam(message.getSessionId())
                && (message.getStatus() == MsgStatusEnum.success || message.getStatus() == MsgStatusEnum.read) && canPoint(message);
    }

    /**
     * The message type value is logged on every call; text, media and file types and the listed
     * custom kinds qualify.
     */
    private static boolean canPoint(IMMessage message) {
        MsgTypeEnum msgType = message.getMsgType();

        Blog.d("MsgTypeEnum", "" + msgType.getValue());
        return msgType == MsgTypeEnum.text
                || msgType == MsgTypeEnum.image
                || msgType == MsgTypeEnum.audio
                || msgType == MsgTypeEnum.video
                || msgType == MsgTypeEnum.file
                || isLinkMessage(message)
                || isStickerMessage(message)
                || isCollectEmoticonMessage(message)
                || isPictureWithTextMessage(message)
                || MessageHelper.isMultiRetweet(message)
                || isMarkdownMessage(message)
                || isNameCardMessage(message)
                || isRtcShareMeetingMessage(message)
                || MessageHelper.isTodoMessage(message)
                || isRtcMeetingRecordMessage(message)
                || isScheduleMessage(message)
                || isMomentsMessage(message)
                || isAINoteMessage(message)
                || isFlowerMallMessage(message)
                || isLongTextMessage(message);
    }

    /**
     * Collecting accepts everything canPoint accepts plus service-number messages, in any session
     * type.
     */
    public static boolean isSupportCollect(IMMessage message) {
        return message != null
                && (message.getStatus() == MsgStatusEnum.success || message.getStatus() == MsgStatusEnum.read)
                && (canPoint(message) || MessageHelper.isServiceNumIMMessage(message));
    }

    /**
     * Multi-select uses exactly the rules of isSystemLikeMessageForSelect.
     */
    public static boolean isSupportSelectMore(IMMessage message) {
        return isSystemLikeMessageForSelect(message);
    }

    /**
     * Despite the name, returns true when the message can be selected: false for system-type, red
     * packet, system card, call and reactive card messages, and for file-helper messages that are
     * not sent by the user.
     */
    public static boolean isSystemLikeMessageForSelect(IMMessage message) {
        if (message == null) {
            return false;
        }

        if (message.getMsgType() == MsgTypeEnum.tip
                || message.getMsgType() == MsgTypeEnum.notification
                || isRedPacketMessage(message)
                || isRedPacketOpenMessage(message)
                || isSysCardIMMessage(message)
                || isAVCallMessage(message)
                || isReactiveCardIMMessage(message)) {
            return false;
        }

        // fileTransferMessageOut restricts the file transfer helper session to the user's own sent
        // messages.
        if (!fileTransferMessageOut(message)) {
            return false;
        }

        return true;
    }

    /**
     * Deletion adds four exclusions to the selection rule: revoked, still sending, text warning
     * and callback notification messages.
     */
    public static boolean isSupportDelete(IMMessage message) {
        if (isSystemLikeMessageForSelect(message)) {

            if (isRevokeMessage(message)) {
                return false;
            }

            if (message.getStatus() == MsgStatusEnum.sending) {
                return false;
            }

            if (isTextWornMessage(message)) {
                return false;
            }

            if (isCallbackNotificationMessage(message)) {
                return false;
            }

            return true;
        }
        return false;
    }

    public static boolean isTextWornMessage(IMMessage message) {
        return message != null && message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof TextWarnAttachment);
    }

    public static boolean isCallbackNotificationMessage(IMMessage message) {
        return message != null && message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof CallbackNotificationAttachment);
    }

    public static boolean isConsultantCardMessage(IMMessage message) {
        return message != null && message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof ConsultantCardAttachment);
    }

    /**
     * Virtual messages are recognised by the fixed uuid prefix or by either of two local extension
     * keys.
     */
    public static boolean isLocalVirtualMessage(IMMessage message) {
        if (message == null) {
            return false;
        }
        String uuid = message.getUuid();
        if (uuid != null && uuid.startsWith("tata-local-greeting-v1-")) {
            return true;
        }
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            return false;
        }
        // String.valueOf makes "1" and the number 1 both match, while a missing key gives "null"
        // and fails.
        return "1".equals(String.valueOf(localExtension.get("tataGreetingVirtual")))
                || localExtension.get("tataVirtualMsg") != null;
    }

    /**
     * Any session other than the file transfer helper passes; in that helper only outgoing sent or
     * read messages pass.
     */
    public static boolean fileTransferMessageOut(IMMessage message) {
        if (!SessionHelper.isFileTransferHelper(message.getSessionId())) {
            return true;
        }

        return message.getDirect() == MsgDirectionEnum.Out && (message.getStatus() == MsgStatusEnum.success || message.getStatus() == MsgStatusEnum.read);
    }

    /**
     * Needs the message's own ack request plus the general team-ack rules.
     */
    public static boolean isNeedSendTeamAckNormal(IMMessage imMessage) {
        return imMessage != null && imMessage.needMsgAck() && isNeedSendAck(imMessage);
    }

    /**
     * Receipts are fetched only for own sent team messages in teams the user can manage, and only
     * when the message is newer than both given times.
     */
    public static boolean needToGetCustomReceipt(IMMessage message, long mMaxReadTime, long needGetCustomReceiptTime) {
        return message.getDirect() == MsgDirectionEnum.Out
                && isNeedSendAck(message)
                && TeamHelper.isEnableManageTeamMySelf(message.getSessionId())
                && message.getTime() > mMaxReadTime && message.getTime() > needGetCustomReceiptTime;
    }


    /**
     * Acks apply only to sent or read team messages that are not system, revoke, call or
     * red-packet-opened messages.
     */
    public static boolean isNeedSendAck(IMMessage message) {
        return message != null
                && (message.getStatus() == MsgStatusEnum.success || message.getStatus() == MsgStatusEnum.read)
                && message.getSessionType() == SessionTypeEnum.Team
                && message.getMsgType() != MsgTypeEnum.notification
                && message.getMsgType() != MsgTypeEnum.tip
                && !isRevokeMessage(message)
                && !isAVCallMessage(message)
                && !isRedPacketOpenMessage(message);
    }

    /**
     * Marks the message as not original in its remote extension; the map is set on the object only
     * and nothing is persisted here.
     */
    public static void setOrigRemoteExtension(IMMessage message) {
        if (message == null) {
            return;
        }

        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension == null) {
            remoteExtension = new HashMap<>();
        }

        remoteExtension.put("isOrigin", false);
        message.setRemoteExtension(remoteExtension);
    }

    /**
     * Stores the Boolean as given, null included, and persists it.
     */
    public static void saveThreadHasReplyLocalExtension(IMMessage message, Boolean hasReply) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension == null) {
            localExtension = new HashMap<>();

        }

        localExtension.put("thread_count_message_key", hasReply);
        message.setLocalExtension(localExtension);
        NIMClient.getService(MsgService.class).updateIMMessage(message);
    }

    /**
     * Changes only the in-memory message; unlike saveThreadHasReplyLocalExtension it does not call
     * updateIMMessage.
     */
    public static void cleanThreadHasReplyLocalExtension(IMMessage message) {
        Map<String, Object> localExtension = message.getLocalExtension();
        if (localExtension != null && localExtension.containsKey("thread_count_message_key")) {
            localExtension.remove("thread_count_message_key");
            message.setLocalExtension(localExtension);
        }
    }

    // 默认返回false
    public static boolean getThreadHasReplyLocalExtension(IMMessage message) {
        // Anything other than a Boolean under the key, including a missing key, reads as false.
        if (message == null || message.getLocalExtension() == null) {
            return false;
        }
        Object hasReply = message.getLocalExtension().get("thread_count_message_key");
        if (hasReply instanceof Boolean) {
            return (boolean) hasReply;
        }
        return false;
    }

    //获取该条消息是否有回复
    public static Observable<Boolean> queryAndSaveMsgReplyInThreadTalk(List<IMMessage> list) {
        // Copies the list so later changes to the caller's list do not affect the background scan.
        final List<IMMessage> messageList = new ArrayList<>(list);
        // fromCallable defers the work until subscription; it runs on the io scheduler and the
        // result is delivered on the main thread.
        return Observable.fromCallable(() -> {
            boolean needRefresh = false;
            for (IMMessage message : messageList) {
                if (message.getMsgType() != MsgTypeEnum.notification && message.getMsgType() != MsgTypeEnum.tip) {

                    boolean hasReply = NIMClient.getService(MsgService.class).
                            queryReplyCountInThreadTalkBlock(message) > 0;

                    // Only changed flags are written, and any change makes the result true so the
                    // caller knows to refresh.
                    if (hasReply != (getThreadHasReplyLocalExtension(message))) {
                        saveThreadHasReplyLocalExtension(message, hasReply);
                        needRefresh = true;
                    }
                }
            }
            // The 300 ms timeout emits an error if the blocking queries take longer; flags already
            // saved before then stay saved.
            return needRefresh;
        }).timeout(300L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
