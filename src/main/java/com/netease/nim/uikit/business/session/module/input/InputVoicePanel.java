/*
 * Drives the hold-to-talk button of the chat input. A touch-down on the button runs a chain of
 * checks, and if all of them pass it opens a VoiceDialogFragment under the tag
 * "VoiceDialogFragment". While that fragment exists, every touch on the button is forwarded to it.
 * The fragment reports back either a recorded file, which is sent as an audio message followed by
 * a short send tone, or recognized text, which passes a server-side content check before it is
 * sent as a text message. The fragment tag is the shared state: the touch handler, isRecording and
 * dismissVoiceDialogFragment all find the fragment by that tag.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.Manifest;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.provider.IImToRnProvider;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.PermissionsHelper;
import com.ixtavan.tata.common.utils.PromptDialog;
import com.ixtavan.tata.common.utils.TaTaRNUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.KeyBoardUtil;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.VibratorUtil;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.AINoteHelper;
import com.ixtavan.tata.message.utils.AVCallHelper;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import utils.DefaultUtils;

/**
 * 录制语音框
 */
public class InputVoicePanel  {

    private static final String TAG = "InputPanel";

    // modules
    private final Container container;
    private Dialog voicePermissionDialog;
    // view
    private ImageView sendAudioBtn; // 按住录音按钮

    /**
     * Player for the send tone. Each audio send sets it to a new player, and the player's own
     * completion listener clears it only if it still points at that player.
     */
    private MediaPlayer mSuffixPlayer;

    private boolean mSuffix = true;//是否发送语音时有提示音

    /**
     * Shown while the content check request runs. Its dismiss listener calls
     * TaTaRNUtils.clearRequestMap.
     */
    private PromptDialog promptDialog;

    /**
     * The container supplies the activity, the peer account, the session type and the proxy that
     * sends messages.
     */
    public InputVoicePanel(Container container) {
        this.container = container;
    }

    /**
     * Must run before any touch can be handled, because it binds the button and installs its touch
     * listener.
     */
    public void initViews(View view) {
        sendAudioBtn = view.findViewById(R.id.sendAudioBtn);
        initAudioRecordButton();
    }

    /**
     * Returns true only if RECORD_AUDIO is already granted. Otherwise it starts a request and
     * returns false, so the current press never opens the recorder and the user has to press again
     * after granting.
     */
    private boolean getVoicePermission() {
        boolean requestPermission = PermissionsHelper.getInstance().checkAllGranted(
                new RxPermissions(container.activity),
                Manifest.permission.RECORD_AUDIO);
        Blog.d(TAG, "VoiceDialogFragment.hasRecordVideoPermission:" + requestPermission);
        if (requestPermission) {
            return true;
        }
        // Any exception from the cache or the requests is printed and swallowed, and the result
        // stays false.
        try {
            // While the FIRST_CLICK_MICROPHONE cache entry is empty, it is set and the system
            // permission request is shown, and the RN-side microphone request follows only if that
            // is refused. Once the entry is set, later presses go straight to the RN-side request.
            if (TextUtils.isEmpty(DefaultUtils.INSTANCE.getSpCache("FIRST_CLICK_MICROPHONE"))) {
                DefaultUtils.INSTANCE.saveSpCache("FIRST_CLICK_MICROPHONE", "true");
                PermissionsHelper.getInstance().requestPermission(container.activity, new String[]{Manifest.permission.RECORD_AUDIO}, granted -> {
                    if (!granted) {
                        TaTaRNUtils.requestPermission("microphone", true, rnGranted -> null);
                    }
                    return null;
                }, null, null, null);
            } else {
                TaTaRNUtils.requestPermission("microphone", true , aBoolean -> null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void initAudioRecordButton() {
        // Returning true consumes every event, so the button keeps receiving the move and up
        // events of the same gesture.
        sendAudioBtn.setOnTouchListener((v, event) -> {
            // The down that opens the fragment is not forwarded to it. Only the events after it
            // are, so the fragment follows the rest of the gesture while a down with no fragment
            // starts a new session.
            VoiceDialogFragment fragment =
                    (VoiceDialogFragment) container.activity.getSupportFragmentManager().findFragmentByTag("VoiceDialogFragment");
            if (fragment != null) {
                fragment.handleTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Blog.d(TAG, "VoiceDialogFragment.MotionEvent.ACTION_DOWN.");
                //开启震动
                VibratorUtil.Companion.shortVibrator(container.activity);
                // The vibration above fires before these checks, so a rejected press still
                // vibrates.
                if (checkVoiceEnvironment()) {
                    showVoiceDialogFragment();
                }
            }
            return true;
        });
    }

    /**
     * 检查语音环境
     */
    private boolean checkVoiceEnvironment() {
        // The checks run in order and stop at the first failure: a too-fast repeat press, an open
        // permission dialog, missing permission, a live broadcast, an active audio or video call,
        // then an AI note recording. Only the last three show a toast.
        if (CommonUtilKt.isFastClick()) {
            Blog.d(TAG, "VoiceDialogFragment.isFastClick.");
            return false;
        }
        if (voicePermissionDialog != null && voicePermissionDialog.isShowing()) {
            Blog.d(TAG, "VoiceDialogFragment.voicePermissionDialog show.");
            return false;
        }
        if (!getVoicePermission()) {
            Blog.d(TAG, "VoiceDialogFragment.No permission.");
            return false;
        }
        if (isLiving()) {
            Blog.d(TAG, "VoiceDialogFragment.isInLiving.");
            CommonUtilKt.showTextToast("当前正在直播，无法发送语音消息，您可以通过文字进行交流", false);
            return false;
        }
        if (AVCallHelper.getInstance().isInAVCalling()) {
            Blog.d(TAG, "VoiceDialogFragment.isInAVCalling.");
            CommonUtilKt.showTextToast(R.string.common_microphone_cannot_use, false);
            return false;
        }
        if (AINoteHelper.isRecording()) {
            Blog.d(TAG, "ainote.isRecording.");
            CommonUtilKt.showTextToast(R.string.common_microphone_cannot_use, false);
            return false;
        }
        return true;
    }

    /**
     * Resolves the provider through ARouter on every call and asks it whether a live broadcast is
     * running.
     */
    private boolean isLiving() {
        return ((IImToRnProvider) ARouter.getInstance().build("/app/imToRn").navigation()).isLiving();
    }

    /**
     * 展示录音页面并设置回调事件
     */
    private void showVoiceDialogFragment() {
        Blog.d(TAG, "VoiceDialogFragment.show.");
        // The peer account goes to the fragment as the "account" argument. The listener is
        // attached before show, so the fragment's results reach this panel.
        final VoiceDialogFragment voiceDialogFragment = VoiceDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("account", container.account);
        voiceDialogFragment.setArguments(bundle);
        voiceDialogFragment.setOnVoiceDialogListener(new VoiceDialogFragment.OnVoiceDialogListener() {
            @Override
            public void onSendVoiceFileMsg(File audioFile, int audioFileLength) {
                sendVoiceFileMsg(audioFile, audioFileLength);
            }

            @Override
            public void onSendVoiceTextMsg(String voiceText) {
                netRequestMsgSecCheckHaveRisky(voiceText);
            }
        });
        // Every lookup in this class relies on this tag.
        voiceDialogFragment.show(container.activity.getSupportFragmentManager(), "VoiceDialogFragment");
    }

    /**
     * Saves the file's absolute path into the message extension before sending, then plays the
     * send tone. audioFileLength is given to the builder as the duration, which the log line also
     * labels it as.
     */
    private void sendVoiceFileMsg(File audioFile, int audioFileLength) {
        IMMessage audioMessage = MessageBuilder.createAudioMessage(container.account, container.sessionType, audioFile, audioFileLength);
        MessageHelper.saveLocalPathToExtension(audioMessage, audioFile.getAbsolutePath());
        container.proxy.sendMessageAndAddToPanel(audioMessage);

        voiceSendMusic();
        Blog.d(TAG, "sendVoiceFileMsg.audioFile:" + audioFile.getPath() + " duration:" + audioFileLength + " audioFileLength:" + audioFile.length());
    }

    /**
     * Empty text or no network stops here. When DefaultUtils.isKeFu holds for null or for the peer
     * account, the text is sent unchanged. Otherwise the RN side first decides whether sending is
     * allowed, and then the text is posted to the server for a sensitive-number check while a
     * prompt dialog is shown.
     */
    private void netRequestMsgSecCheckHaveRisky(final String content) {
        if (TextUtils.isEmpty(content)) {
            Blog.d(TAG, "content is empty");
            return;
        }
        if (!NetUtil.INSTANCE.isConnected()) {
            CommonUtilKt.showTextToast("网络请求失败，请稍后再试", false);
            return;
        }
        if (DefaultUtils.INSTANCE.isKeFu(null) || DefaultUtils.INSTANCE.isKeFu(container.account)) {
            sendVoiceTextMsg(content);
        } else {
            TaTaRNUtils.checkImSendPermission("voiceText", aBoolean -> {
                // When sending is not allowed, only the keyboard is hidden. Nothing is sent and no
                // message appears here.
                if (!aBoolean) {
                    KeyBoardUtil.INSTANCE.hideKeyBoard(container.activity);
                    return null;
                }
                promptDialog = DialogUtils.createPromptDialog(container.activity, "", true);
                promptDialog.show();
                promptDialog.setOnDismissListener(dialog -> {
                    Blog.d(TAG, "promptDialog dismiss");
                    TaTaRNUtils.clearRequestMap();
                });
                HashMap<String,Object> params = new HashMap<>();
                params.put("content", content);
                TaTaRNUtils.reqNetworkNew( "/tata-server/text/sensitive/number/replace", "post", params, new Function2<Object, Map<String,?>, Unit>() {
                    @Override
                    public Unit invoke(Object error, Map<String,?> params) {
                        // The dialog is closed on every response, which also triggers
                        // clearRequestMap through its dismiss listener.
                        if (promptDialog != null) {
                            promptDialog.dismiss();
                        }
                        // An error takes precedence over the payload. A null payload with no error
                        // does nothing beyond closing the dialog.
                        if (error != null) {
                            CommonUtilKt.showTextToast("网络请求失败，请稍后再试", false);
                        } else if (params != null) {
                            Boolean success = (Boolean) params.get("success");
                            String replaceContent = (String) params.get("content");
                            // A missing or false "success" counts as failure. On success the text
                            // returned by the server is sent, or the text passed in if none came back.
                            if (success != null && success) {
                                sendVoiceTextMsg(TextUtils.isEmpty(replaceContent) ? content : replaceContent);
                            } else {
                                CommonUtilKt.showTextToast("请输入合规内容", false);
                            }
                        }
                        return null;
                    }
                });
                return null;
            });
        }
    }

    /**
     * Recognized speech is sent as an ordinary text message with no extension data, through the
     * same proxy as audio.
     */
    private void sendVoiceTextMsg(String voiceText) {
        IMMessage audioMessage = MessageBuilder.createTextMessage(container.account, container.sessionType, voiceText);
        container.proxy.sendMessageAndAddToPanel(audioMessage);
        Blog.d(TAG, "sendVoiceTextMsg.");
    }

    /**
     * Does nothing when mSuffix is false. Each call creates a new player, so back-to-back sends
     * can overlap tones. Each player releases itself on completion, and the field is nulled only
     * if it still refers to that player, so a newer player's reference is kept.
     */
    private void voiceSendMusic() {
        if (mSuffix) {
            mSuffixPlayer = MediaPlayer.create(container.activity, R.raw.voice_message_send_finished);
            mSuffixPlayer.setLooping(false);
            mSuffixPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mSuffixPlayer.setOnCompletionListener(mp -> {
                mp.release();
                if (mSuffixPlayer == mp) {
                    mSuffixPlayer = null;
                }
            });
            mSuffixPlayer.start();
        }
    }

    /** 是否正在录制 */
    public boolean isRecording() {
        // Recording is judged by whether the fragment exists under its tag, not by any recorder
        // state.
        VoiceDialogFragment voiceDialogFragment =
                (VoiceDialogFragment) container.activity.getSupportFragmentManager().findFragmentByTag("VoiceDialogFragment");
        return voiceDialogFragment != null;
    }

    /**
     * Closing the fragment here keeps the recorder from outliving the panel.
     */
    public void onDestroy() {
        Blog.d(TAG, "VoiceDialogFragment.Need onDestroy.");
        //销毁时关闭录制窗口
        dismissVoiceDialogFragment();
    }

    public void onPause() {
    }

    /**
     * dismissAllowingStateLoss avoids the exception a plain dismiss throws after the activity has
     * saved its state, as can happen during destruction.
     */
    public void dismissVoiceDialogFragment() {
        VoiceDialogFragment voiceDialogFragment =
                (VoiceDialogFragment) container.activity.getSupportFragmentManager().findFragmentByTag("VoiceDialogFragment");
        if (voiceDialogFragment != null) {
            voiceDialogFragment.dismissAllowingStateLoss();
        }
    }



}
