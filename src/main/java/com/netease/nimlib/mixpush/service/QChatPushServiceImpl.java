/*
 * Serves QChat push settings. Writes go through the QChat plugin's IQChatInteract, looked up from
 * InteractManager on every call. Each write packs its arguments into a QChatPushConfigParam and
 * passes it with the current transaction to updatePushConfig. When the plugin is not registered,
 * writes reply with result code 2. Reads use the settings cached by
 * TeamTimeUtil.getQChatPushSettings() and do not touch the plugin. Enabling is delegated to
 * QChatPushHelper, and every future-typed method returns null.
 */
package com.netease.nimlib.mixpush.service;

import com.netease.nimlib.biz.NoDisturbConfigImpl;
import com.netease.nimlib.biz.TeamTimeUtil;
import com.netease.nimlib.invocation.AbstractService;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.mixpush.QChatPushHelper;
import com.netease.nimlib.plugin.interact.IQChatInteract;
import com.netease.nimlib.plugin.interact.InteractManager;
import com.netease.nimlib.qchat.model.QChatPushSettings;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.mixpush.QChatPushService;
import com.netease.nimlib.sdk.qchat.enums.QChatPushMsgType;
import com.netease.nimlib.sdk.qchat.model.QChatPushConfig;
import com.netease.nimlib.sdk.qchat.param.QChatPushConfigParam;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;

/**
 * QChat推送配置设置服务实现类<br/>
 */
public class QChatPushServiceImpl extends AbstractService implements QChatPushService {

    @Override
    public InvocationFuture<Void> enable(boolean register) {
        QChatPushHelper.enable(register, getTransaction());
        return null;
    }

    @Override
    public boolean isEnable() {
        return TeamTimeUtil.isQChatPushEnabled();
    }

    @Override
    public InvocationFuture<Void> setPushNoDisturbConfig(boolean open, String startTime, String endTime) {
        // The lookup returns null when no QChat plugin is registered. That case is answered with
        // code 2 instead of a crash.
        IQChatInteract qChatInteract = (IQChatInteract) InteractManager.getInstance().get(IQChatInteract.class);
        if (qChatInteract == null) {
            NimLog.logApi("no plugin qchat dependencies");
            getTransaction().setResultCode(2).reply();
            return null;
        }
        // The three-argument constructor carries only the no-disturb switch and its time window.
        QChatPushConfigParam param = new QChatPushConfigParam(open, startTime, endTime);
        qChatInteract.updatePushConfig(getTransaction(), param);
        return null;
    }

    @Override
    public InvocationFuture<Void> setPushShowNoDetail(boolean noDetail) {
        IQChatInteract qChatInteract = (IQChatInteract) InteractManager.getInstance().get(IQChatInteract.class);
        if (qChatInteract == null) {
            NimLog.logApi("no plugin qchat dependencies");
            getTransaction().setResultCode(2).reply();
            return null;
        }
        // The single-boolean constructor carries only the show-no-detail flag.
        QChatPushConfigParam param = new QChatPushConfigParam(noDetail);
        qChatInteract.updatePushConfig(getTransaction(), param);
        return null;
    }

    @Override
    public InvocationFuture<Void> setPushMsgType(QChatPushMsgType msgType) {
        IQChatInteract qChatInteract = (IQChatInteract) InteractManager.getInstance().get(IQChatInteract.class);
        if (qChatInteract == null) {
            NimLog.logApi("no plugin qchat dependencies");
            getTransaction().setResultCode(2).reply();
            return null;
        }
        // The plugin check runs first, so a null type with no plugin reports 2, not 414.
        if (msgType == null) {
            getTransaction().setResultCode(414).reply();
            return null;
        }
        QChatPushConfigParam param = new QChatPushConfigParam(msgType);
        qChatInteract.updatePushConfig(getTransaction(), param);
        return null;
    }

    @Override
    public InvocationFuture<Void> setPushConfig(QChatPushConfigParam param) {
        IQChatInteract qChatInteract = (IQChatInteract) InteractManager.getInstance().get(IQChatInteract.class);
        if (qChatInteract == null) {
            NimLog.logApi("no plugin qchat dependencies");
            getTransaction().setResultCode(2).reply();
            return null;
        }
        // As in setPushMsgType, a missing parameter is rejected with code 414 only after the
        // plugin is known to exist.
        if (param == null) {
            getTransaction().setResultCode(414).reply();
            return null;
        }
        qChatInteract.updatePushConfig(getTransaction(), param);
        return null;
    }

    @Override
    public boolean isPushShowNoDetail() {
        return TeamTimeUtil.getQChatPushSettings().isPushShowNoDetail();
    }

    @Override
    public NoDisturbConfig getPushNoDisturbConfig() {
        // The result is a new NoDisturbConfigImpl filled from the QChat settings, so changing the
        // returned object does not alter the cached settings.
        QChatPushSettings settings = TeamTimeUtil.getQChatPushSettings();
        NoDisturbConfigImpl config = new NoDisturbConfigImpl();
        config.setOpen(settings.isNoDisturbOpen());
        config.setStartTime(settings.getStartTimeString());
        config.setStopTime(settings.getStopTimeString());
        config.setExists(settings.isConfigExist());
        return config;
    }

    @Override
    public QChatPushMsgType getPushMsgType() {
        return TeamTimeUtil.getQChatPushSettings().getPushMsgType();
    }

    @Override
    public QChatPushConfig getPushConfig() {
        // Unlike getPushNoDisturbConfig, this returns the cached settings object itself, typed as
        // QChatPushConfig.
        return TeamTimeUtil.getQChatPushSettings();
    }

    @Override
    public boolean isPushConfigExist() {
        QChatPushSettings config = TeamTimeUtil.getQChatPushSettings();
        // A null settings object counts as no config.
        return config != null && config.isConfigExist();
    }
}
