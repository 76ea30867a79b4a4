/*
 * Exposes the mix-push settings and registration calls by handing enabling and registration to
 * MixPushHelper and by reading and writing the no-disturb config cached by TeamTimeUtil. The two
 * setters change that cached NoDisturbConfigImpl in place. They then send a NoDisturbConfigRequest
 * through RequestDispatcher with the current transaction attached, so outcomes are reported on the
 * transaction. Every method typed to return a future returns null. The FCM helpers only inspect
 * intent extras.
 */
package com.netease.nimlib.mixpush.service;

import android.content.Intent;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.NimCore;
import com.netease.nimlib.biz.NoDisturbConfigImpl;
import com.netease.nimlib.biz.TeamTimeUtil;
import com.netease.nimlib.biz.RequestDispatcher;
import com.netease.nimlib.biz.request.settings.NoDisturbConfigRequest;
import com.netease.nimlib.invocation.AbstractService;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.mixpush.MixPushHelper;
import com.netease.nimlib.util.NetworkUtils;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;

public class MixPushServiceImpl extends AbstractService implements MixPushService {

    @Override
    public InvocationFuture<Void> enable(boolean register) {
        MixPushHelper.enable(register, getTransaction());
        return null;
    }

    @Override
    public boolean isEnable() {
        return TeamTimeUtil.isMixPushEnabled();
    }

    @Override
    public InvocationFuture<Void> setPushNoDisturbConfig(boolean open, String startTime, String endTime) {
        // An offline SDK is rejected only when there is also no network, with result code 1. If it
        // is offline but connected, the request is still built and sent.
        if (!NimCore.isOnline()) {
            boolean hasNet = NetworkUtils.isNetworkConnected(NimConfig.getContext());
            if (!hasNet) {
                NimLog.logApi("set noDisturbConfig failed, reason: SDK offline");
                getTransaction().setResultCode(1).reply();
                return null;
            }
        }
        // The shared cached object is mutated before the request is sent, so local reads see the
        // new values before the server answers.
        NoDisturbConfigImpl noDisturbConfig = TeamTimeUtil.getNoDisturbConfig();
        noDisturbConfig.setOpen(open);
        noDisturbConfig.setStartTime(startTime);
        noDisturbConfig.setStopTime(endTime);
        NoDisturbConfigRequest request = new NoDisturbConfigRequest(noDisturbConfig);
        request.setTransaction(getTransaction());
        RequestDispatcher.getInstance().send(request);
        return null;
    }

    @Override
    public InvocationFuture<Void> setPushShowNoDetail(boolean noDetail) {
        // Unlike setPushNoDisturbConfig, this makes no online or network check before sending.
        NoDisturbConfigImpl noDisturbConfig = TeamTimeUtil.getNoDisturbConfig();
        noDisturbConfig.setShowNoDetail(noDetail);
        NoDisturbConfigRequest request = new NoDisturbConfigRequest(noDisturbConfig);
        request.setTransaction(getTransaction());
        RequestDispatcher.getInstance().send(request);
        return null;
    }

    @Override
    public boolean isPushShowNoDetail() {
        return TeamTimeUtil.getNoDisturbConfig().isShowNoDetail();
    }

    @Override
    public NoDisturbConfig getPushNoDisturbConfig() {
        return TeamTimeUtil.getNoDisturbConfig();
    }

    @Override
    public boolean isPushNoDisturbConfigExist() {
        NoDisturbConfigImpl config = TeamTimeUtil.getNoDisturbConfig();
        return config != null && config.exists();
    }

    @Override
    public boolean isFCMIntent(Intent intent) {
        // Both the "nim" and "payload" extras must be present; either one alone is not treated as
        // an FCM intent.
        return intent != null && intent.hasExtra("nim") && intent.hasExtra("payload");
    }

    @Override
    public String parseFCMPayload(Intent intent) {
        // A null intent or an intent without extras yields null instead of throwing.
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        return intent.getExtras().getString("payload");
    }

    @Override
    public InvocationFuture<Void> registerPush(boolean isPrior) {
        // A selected type of 0 is answered with result code 2 and nothing is registered. Any other
        // value is passed on as the push type with enabling set to true.
        int result = MixPushHelper.selectPushType(isPrior);
        if (result == 0) {
            getTransaction().setResultCode(2).reply();
        } else {
            MixPushHelper.enableWithPushType(true, getTransaction(), result);
        }
        return null;
    }
}
