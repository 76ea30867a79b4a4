/*
 * Prepares outgoing IM messages by type and then hands them to the NIM MsgService.
 * Picture-with-text messages are either sent as they are or have their images uploaded again.
 * Non-video files first look up a server copy by MD5 so they can reuse its URL. Videos, and files
 * that still have no URL, are saved locally as "sending" and queued in the single shared
 * TaskQueue, where videos are compressed with FFmpeg first. Every message path ends in the private
 * sendMessage, which blocks P2P messages to non-friends, and then in sendMessageByYX, which
 * attaches anti-spam options by session role and does the bookkeeping after a send. The same queue
 * also runs standalone video-compression tasks, which report progress through callbacks and
 * EventBus events.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixtavan.tata.common.data.VideoCompressCallBack;
import com.ixtavan.tata.common.data.vo.SendMsgToUnActivatedRequest;
import com.ixtavan.tata.common.flutter.moments.MomentsCompressEvent;
import com.ixtavan.tata.common.flutter.moments.MomentsCompressType;
import com.ixtavan.tata.common.manager.Hubble;
import com.ixtavan.tata.library.task.queue.Task;
import com.ixtavan.tata.library.task.queue.TaskQueue;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.FileUtil;
import com.ixtavan.tata.library.utils.MD5;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.repo.ChatApiRepository;
import com.ixtavan.tata.message.utils.AllMemberTeamHelper;
import com.ixtavan.tata.message.utils.PicAndTextMsgSendingManager;
import com.bjhl.hubble.sdk.model.EventType;
import com.blankj.utilcode.util.GsonUtils;
import com.netease.nim.demo.file.browser.FileInfo;
import com.netease.nim.demo.file.browser.FileRepository;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.demo.session.extension.TextWarnAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.AntiSpamHelper;
import com.netease.nim.uikit.business.session.helper.CompressVideoCallback;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.UploadVideoHelper;
import com.netease.nim.uikit.business.session.helper.VideoCompressHelper;
import com.netease.nim.uikit.business.session.module.input.SendCountManager;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.VideoUtils;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.NIMAntiSpamOption;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DefaultUtils;

/**
 * Process-wide singleton whose only instance state is taskQueue. Every task offered by any caller
 * therefore shares one queue and one key space: message UUIDs, "moments_" keys and caller-supplied
 * task keys.
 */
public class MessageSender {

    /**
     * processTask and cancelVideoCompress both build the key as this prefix plus the video path,
     * so "/sdcard/a.mp4" becomes "moments_/sdcard/a.mp4". The two must keep the same format or
     * cancelling will not find the task.
     */
    private static final String MOMENTS_KEY = "moments_";
    private static final String TAG = "MessageSender";
    /**
     * Holds file-send, video-send and compression tasks together. get, remove and the progress
     * lookups all find a task by its id string.
     */
    private final TaskQueue<Task> taskQueue = TaskQueue.createQueue();

    private static volatile MessageSender instance;

    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly
     * constructed instance, and the second null check inside the lock stops two racing threads
     * from creating two senders.
     */
    public static MessageSender getInstance() {
        if (instance == null) {
            synchronized (MessageSender.class) {
                if (instance == null) {
                    instance = new MessageSender();
                }
            }
        }
        return instance;
    }

    private MessageSender() {
    }

    /**
     * 发送消息
     */
    public void appendConfigAndSendMessage(IMMessage imMessage) {
        // Both early returns only log. The message is neither saved as failed nor queued, so the
        // caller sees no status change.
        if (UserInfoHelper.isUserResignationByMsg(imMessage)) {
            Blog.e("CachedRedPacket", "appendConfigAndSendMessage failed because of resignation");
            return;
        }

        if (!NetUtil.INSTANCE.isConnected()) {
            Blog.e("CachedRedPacket", "appendConfigAndSendMessage failed because of network.");
            return;
        }
        Blog.d("CachedRedPacket", "appendConfigAndSendMessage");

        // These helpers modify the message object itself, so they must run before it is sent,
        // because the same object is what sendMessage passes on.
        MessageHelper.appendCustomConfigInSession(imMessage);
        MessageHelper.appendTeamMemberPush(imMessage);
        MessageHelper.appendPushConfig(imMessage);

        // Always a first send, so resend is false here.
        MessageSender.getInstance().sendMessage(imMessage, false);
    }


    /**
     * Checks the picture-with-text case first, then file or video, and everything else goes
     * straight to the three-argument send with no task callback.
     */
    public void sendMessage(IMMessage imMessage, boolean resend) {
        if (MessageHelper.isPictureWithTextMessage(imMessage)) {
            sendMessageForPictureWithText(imMessage, resend);
        } else if (MessageHelper.isFileOrVideoMessage(imMessage)) {
            sendForFileMessage(imMessage, resend);
        } else {
            sendMessage(imMessage, resend, null);
        }
    }

    /**
     * Videos skip the quick-upload lookup and go directly to the queue-or-send decision. Other
     * files hash the local file first.
     */
    private void sendForFileMessage(IMMessage imMessage, boolean resend) {
        if (MessageHelper.isMsgVideo(imMessage)) {
            sendFileMessage(imMessage, resend);
        } else {
            FileAttachment attachment = (FileAttachment) imMessage.getAttachment();
            // The MD5 is computed on the io scheduler, then passed with the file name to the
            // quick-upload query. The result is handled on the main thread.
            Observable.fromCallable(() -> MD5.getFileMD5(new File(attachment.getPath())))
                    .flatMap(md5 -> FileRepository.getInstance().getQuickUploadInfo(attachment.getFileName(), md5))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fileInfoEntityBaseResponse -> {
                        FileInfo data = fileInfoEntityBaseResponse.getData();
                        // Only a response carrying a non-null file URL changes the attachment. For
                        // example, a URL returned for a known MD5 sets url and md5, so
                        // sendFileMessage sees a non-empty URL and sends directly without
                        // compressing or queueing.
                        if (data != null) {
                            String fileUrl = data.getFileUrl();
                            if (fileUrl != null) {
                                attachment.setUrl(fileUrl);
                                attachment.setMd5(data.getFileMd5());
                            }
                        }
                        sendFileMessage(imMessage, resend);
                    }, throwable -> {
                        throwable.printStackTrace();
                        sendFileMessage(imMessage, resend);
                    });
        }
    }

    /**
     * Chooses one of three cases: an attachment with a URL is sent at once; a readable local file
     * is saved as a placeholder and queued; anything else is marked failed.
     */
    private void sendFileMessage(IMMessage imMessage, boolean resend) {
        FileAttachment fileAttachment = (FileAttachment) imMessage.getAttachment();
        if (!TextUtils.isEmpty(fileAttachment.getUrl())) {
            Blog.d(TAG, "sendFileMessage: 直接发送,url=" + fileAttachment.getUrl());
            sendMessage(imMessage, resend, null);
        } else if (!TextUtils.isEmpty(fileAttachment.getPath()) && new File(fileAttachment.getPath()).exists()) {
            // The locally saved placeholder must not raise the unread count. processFileTask and
            // its compression subscriber set enableUnreadCount back to true before the real send.
            CustomMessageConfig config = imMessage.getConfig();
            if (config == null) {
                config = new CustomMessageConfig();
            }
            config.enableUnreadCount = false;
            imMessage.setConfig(config);
            // The sending status lets the UI show the placeholder as in progress while it waits in
            // the queue.
            imMessage.setStatus(MsgStatusEnum.sending);
            NIMClient.getService(MsgService.class)
                    .saveMessageToLocal(imMessage, false)
                    .setCallback(new RequestCallbackWrapper<Void>() {
                        @Override
                        public void onResult(int code, Void result, Throwable exception) {
                            // The task is queued only after the local save succeeds. Any other
                            // result code leaves the placeholder saved as sending with no task
                            // behind it.
                            if (code == ResponseCode.RES_SUCCESS) {
                                Blog.i(TAG, "临时消息已入库，start processTask");
                                processFileTask(imMessage, resend);
                            }
                        }
                    });
        } else {
            // With neither a URL nor an existing local file there is nothing to upload, so the
            // message is stored as failed.
            MessageHelper.saveFailMessageToLocal(imMessage);
        }
    }

    /**
     * Compresses a video for the moments flow and reports the outcome only through
     * MomentsCompressEvent posts on the default EventBus. Nothing is sent as a message.
     */
    public void processTask(Context context, String videoPath) {
        Task task = new Task(MOMENTS_KEY + videoPath) {
            @Override
            public void run(TaskCallback taskCallback) {
                videoCompression(context, videoPath, new CompressVideoCallback() {
                    // Remembers the last progress value forwarded, so repeated identical values
                    // are not reported twice.
                    int lastProgress = -1;

                    @Override
                    public void onFinish(File file) {
                        Blog.d(TAG, "processTask onFinish videoPath:" + videoPath);
                        // The success event is posted only when the output file exists. The task
                        // is still reported finished as successful even when the file is missing.
                        if (file.exists()) {
                            // generateVideoInfo must run first, because the width and height
                            // getters read from the same VideoUtils singleton.
                            VideoUtils.getInstance().generateVideoInfo(file.getPath());
                            int width = VideoUtils.getInstance().getVideoWidth();
                            int height = VideoUtils.getInstance().getVideoHeight();

                            EventBus.getDefault().post(
                                    new MomentsCompressEvent(
                                            MomentsCompressType.VideoCompressSuccess,
                                            1f, file.getPath(), width, height
                                    )
                            );
                        }
                        if (taskCallback != null) {
                            taskCallback.onTaskFinish(true);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Blog.d(TAG, "processTask onError message:" + message);
                        // A failure event carries progress 0, an empty path and zero dimensions.
                        EventBus.getDefault().post(
                                new MomentsCompressEvent(
                                        MomentsCompressType.VideoCompressFail,
                                        0f, "", 0, 0
                                )
                        );
                        if (taskCallback != null) {
                            taskCallback.onTaskFinish(false);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Blog.d(TAG, "processTask onCancel");
                        if (taskCallback != null) {
                            taskCallback.onTaskCancel();
                        }
                    }

                    @Override
                    public void onProgress(int progress, long progressMax) {
                        Blog.d(TAG, "processTask onProgress:" + progress);
                        // Forwards only non-negative values that differ from the previous one.
                        // Progress is treated as a percentage: the task total is fixed at 100 and
                        // the event gets progress / 100f, so 45 becomes 0.45.
                        if (taskCallback != null && progress >= 0 && lastProgress != progress) {
                            taskCallback.onProgress(progress, 100);
                            EventBus.getDefault().post(
                                    new MomentsCompressEvent(
                                            MomentsCompressType.VideoCompressProgress,
                                            (progress / 100f), "", 0, 0
                                    )
                            );
                            lastProgress = progress;
                        }
                    }
                });
            }

            @Override
            public void cancel() {
                // Cancelling stops whatever the shared VideoCompressHelper instance is running.
                // That instance is shared with the other compression tasks in this class.
                VideoCompressHelper.Companion.getInstance().exit();
            }

        };
        // The task is offered first and execute is called after it. The execute callback here only
        // logs queue and task completion.
        taskQueue.offer(task);
        Blog.d("MOMENTS_PUBLISH", "processTask.offer:" + task.id);
        taskQueue.execute(new TaskQueue.Callback() {
            @Override
            public void onQueueFinish() {
                Blog.d("MOMENTS_PUBLISH", "processTask.TaskQueue onQueueFinish.");
            }

            @Override
            public void onTaskFinish(Task task) {
                Blog.d("MOMENTS_PUBLISH", "processTask TaskQueue onTaskFinish:" + task.id);
            }
        });
    }


    /**
     * Like processTask, but the caller picks the key and receives the result through
     * VideoCompressCallBack instead of EventBus. The same key passed to removeVideoCompressTask
     * removes it.
     */
    public void addVideoCompressTask(Context context, String taskKey, String videoPath,
                                     VideoCompressCallBack videoCompressCallBack) {
        Task task = new Task(taskKey) {
            @Override
            public void run(TaskCallback taskCallback) {
                runVideoCompressTask(context, videoPath, taskCallback, videoCompressCallBack);
            }

            @Override
            public void cancel() {
                Blog.d("VideoCompress", "task cancel" + id);
                VideoCompressHelper.Companion.getInstance().exit();
            }

        };
        taskQueue.offer(task);
        Blog.d("VideoCompress", "addVideoCompressTask" + task.id);
        // A null callback means no notification at queue level. Results reach the caller only
        // through videoCompressCallBack.
        taskQueue.execute(null);
    }

    private void runVideoCompressTask(Context context, String videoPath, Task.TaskCallback taskCallback,
                                      VideoCompressCallBack videoCompressCallBack) {
        videoCompression(context, videoPath, new CompressVideoCallback() {
            int lastProgress = -1;

            @Override
            public void onFinish(File file) {
                Blog.d("VideoCompress", "CompressVideoCallback onFinish videoPath:" + videoPath);
                if (file.exists()) {
                    VideoUtils.getInstance().generateVideoInfo(file.getPath());
                    int width = VideoUtils.getInstance().getVideoWidth();
                    int height = VideoUtils.getInstance().getVideoHeight();
                    // The caller receives the output path under "resultFilePath" plus the integer
                    // "width" and "height" read from the compressed file.
                    Map<String, Object> params = new HashMap<>();
                    params.put("resultFilePath", file.getPath());
                    params.put("width", width);
                    params.put("height", height);
                    videoCompressCallBack.onSuccess(params);
                }
                // If the output file is missing, neither onSuccess nor onFailed is called, yet the
                // task is still reported finished with true.
                if (taskCallback != null) {
                    taskCallback.onTaskFinish(true);
                }
            }

            @Override
            public void onError(String message) {
                Blog.d("VideoCompress", "CompressVideoCallback onError message:" + message);
                videoCompressCallBack.onFailed();
                if (taskCallback != null) {
                    taskCallback.onTaskFinish(false);
                }

            }

            @Override
            public void onCancel() {
                Blog.d("VideoCompress", "CompressVideoCallback onCancel");
                if (taskCallback != null) {
                    taskCallback.onTaskCancel();
                }
            }

            @Override
            public void onProgress(int progress, long progressMax) {
                Blog.d("VideoCompress", "CompressVideoCallback onProgress:" + progress);
                // videoCompressCallBack.onProgress is called only when taskCallback is non-null,
                // together with the task progress, using the same change filter as processTask.
                if (taskCallback != null && progress >= 0 && lastProgress != progress) {
                    videoCompressCallBack.onProgress(progress);
                    taskCallback.onProgress(progress, 100);
                    lastProgress = progress;
                }
            }
        });
    }

    /**
     * Uses the exact key given to addVideoCompressTask. An unknown key is handed to the queue
     * unchanged.
     */
    public void removeVideoCompressTask(String taskKey) {
        taskQueue.remove(taskKey);
    }


    /**
     * The single path from this class to UploadVideoHelper's compression. Both moments and
     * caller-keyed tasks go through it.
     */
    private void videoCompression(Context context, String videoPath, CompressVideoCallback callback) {
        UploadVideoHelper.getInstance().videoCompression(context, videoPath, callback);
    }

    /**
     * 发送消息到服务端
     */
    private void processFileTask(IMMessage imMessage, boolean resend) {
        // The task id is the message UUID, so removeFromQueue, isInTask and getRunningTaskProgress
        // can find the task from the message alone.
        Task task = new Task(imMessage.getUuid()) {
            @Override
            public void run(TaskCallback taskCallback) {
                if (imMessage.getAttachment() instanceof VideoAttachment) {
                    Blog.i(TAG, "视频消息，进入压缩，resend：" + resend);
                    VideoAttachment videoAttachment = (VideoAttachment) imMessage.getAttachment();
                    // The output name is the attachment MD5, or the message UUID when the MD5 is
                    // empty, plus the extension. For example, MD5 "ab12" with extension "mp4"
                    // gives "ab12.mp4" under the video write path.
                    String md5FileName = (TextUtils.isEmpty(videoAttachment.getMd5()) ? imMessage.getUuid() : videoAttachment.getMd5())
                            + "." + videoAttachment.getExtension();
                    Blog.i(TAG, String.format("md5FileName:%s , md5:%s , extension:%s , fileName:%s", md5FileName, videoAttachment.getMd5(), videoAttachment.getExtension(), videoAttachment.getFileName()));

                    String localMd5Path = StorageUtil.getWritePath(md5FileName, StorageType.TYPE_VIDEO);
                    Blog.i(TAG, "开始压缩：" + videoAttachment.getPath() + "，size:" + FileUtil.formatFileSize(videoAttachment.getSize()) + "，压缩后Path：" + localMd5Path);
                    RxFFmpegSubscriber rxFFmpegSubscriber = getRxFFmpegSubscriber(taskCallback, localMd5Path, System.currentTimeMillis());
                    // A missing source still goes through onError. That path sends the message
                    // with its original attachment rather than dropping it.
                    if (TextUtils.isEmpty(videoAttachment.getPath()) || !new File(videoAttachment.getPath()).exists()) {
                        rxFFmpegSubscriber.onError("视频原文件不存在，压缩失败");
                    } else {
                        // When the source already sits at the target path, FFmpeg is skipped and
                        // the finish handler runs at once with that same file.
                        if (TextUtils.equals(videoAttachment.getPath(), localMd5Path)) {
                            rxFFmpegSubscriber.onFinish();
                        } else {
                            VideoCompressHelper.Companion.getInstance().runFFmpeg(videoAttachment.getPath(), localMd5Path, rxFFmpegSubscriber);
                        }
                    }
                } else {
                    Blog.i(TAG, "文件类型的消息，无需压缩，直接发送，resend：" + resend);
                    // Removes the locally saved placeholder before the real send. The config was
                    // set in sendFileMessage, so it is not null here.
                    NIMClient.getService(MsgService.class).deleteChattingHistory(imMessage, true);
                    CustomMessageConfig config = imMessage.getConfig();
                    // Turns back on the unread counting that was switched off for the placeholder.
                    config.enableUnreadCount = true;
                    imMessage.setConfig(config);
                    sendMessage(imMessage, resend, taskCallback);
                }
            }

            // Captures the target path and the start time, so the finish handler can swap in the
            // compressed file and log how long compression took.
            private RxFFmpegSubscriber getRxFFmpegSubscriber(TaskCallback taskCallback, String localMd5Path, long startTime) {
                return new RxFFmpegSubscriber() {
                    int lastProgress = -1;

                    @Override
                    public void onFinish() {
                        File localFile = new File(localMd5Path);
                        Blog.i(TAG, "压缩时长：" + (System.currentTimeMillis() - startTime));
                        Blog.i(TAG, "onFinish,压缩完毕，开始发送消息,压缩后的视频大小：" + FileUtil.formatFileSize(localFile.length()));

                        VideoAttachment videoAttachment = (VideoAttachment) imMessage.getAttachment();
                        // Points the attachment at the compressed file and its real size, so the
                        // SDK uploads the smaller file.
                        videoAttachment.setPath(localMd5Path);
                        videoAttachment.setSize(localFile.length());
                        imMessage.setAttachment(videoAttachment);

                        NIMClient.getService(MsgService.class).deleteChattingHistory(imMessage, true);
                        CustomMessageConfig config = imMessage.getConfig();
                        config.enableUnreadCount = true;
                        imMessage.setConfig(config);
                        // Clears the compression flag that processFileTask set when it queued the
                        // task, before the message is sent.
                        MessageHelper.removeCompressFlagLocalExtension(imMessage);

                        sendMessage(imMessage, resend, taskCallback);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        // Unlike the other progress handlers here, lastProgress is updated even
                        // when nothing is forwarded.
                        if (taskCallback != null && progress >= 0 && lastProgress != progress) {
                            taskCallback.onProgress(progress, 100);
                        }
                        lastProgress = progress;
                    }

                    @Override
                    public void onCancel() {
                        Blog.i(TAG, "onCancel,压缩取消");
                        if (taskCallback != null) {
                            taskCallback.onTaskCancel();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // A compression failure still sends the message, with the attachment path
                        // and size unchanged, after the same cleanup as on success.
                        Blog.i(TAG, "onError,压缩失败：" + message);
                        NIMClient.getService(MsgService.class).deleteChattingHistory(imMessage, true);
                        CustomMessageConfig config = imMessage.getConfig();
                        config.enableUnreadCount = true;
                        imMessage.setConfig(config);
                        MessageHelper.removeCompressFlagLocalExtension(imMessage);
                        sendMessage(imMessage, resend, taskCallback);
                    }
                };
            }

            @Override
            public void cancel() {
                VideoCompressHelper.Companion.getInstance().exit();
            }

        };
        // The compression flag is written right after the task is offered. The queue is then
        // started with no queue-level callback.
        taskQueue.offer(task);
        MessageHelper.updateCompressFlagLocalExtension(imMessage);
        taskQueue.execute(null);
    }

    /**
     * Sends at once when the attachment's beans are valid. Otherwise it uploads the images again
     * if MessageHelper allows that, or marks the message failed.
     */
    private void sendMessageForPictureWithText(IMMessage imMessage, boolean resend) {
        PicturesWithTextAttachment attachment = (PicturesWithTextAttachment) imMessage.getAttachment();
        if (!attachment.checkMessageBeanInvalid()) {
            sendMessage(imMessage, resend, null);
        } else {
            if (MessageHelper.canResendTextWithPictures(imMessage)) {
                reSendTextWithPictures(imMessage);
            } else {
                MessageHelper.saveFailMessageToLocal(imMessage);
            }
        }
    }


    /**
     * Removes a queued file or video task by message UUID, the id processFileTask gives it.
     */
    public void removeFromQueue(IMMessage message) {
        taskQueue.remove(message.getUuid());
    }

    /**
     * Must build the same key as processTask, otherwise the moments compression task is not found.
     */
    public void cancelVideoCompress(String videoPath) {
        taskQueue.remove(MOMENTS_KEY + videoPath);
    }

    /**
     * 发送消息
     */
    private void sendMessage(IMMessage imMessage, boolean resend, Task.TaskCallback callback) {
        // Outgoing P2P messages to non-friends are replaced by a failed message plus a local tip.
        // The file-transfer-helper session is not a friend, so it is exempt.
        if (imMessage.getSessionType() == SessionTypeEnum.P2P
                && !UserInfoHelper.isFriendship(imMessage.getSessionId())
                // 非好友不应该发送，需要拦截发送
                && !SessionHelper.isFileTransferHelper(imMessage.getSessionId())// 文件传输助手不是好友，不能拦截
        ) {
            saveAddExternalContactTipMsg(imMessage);
            return;
        }
        // The resend flag is kept only for thread messages. Every other message is sent with
        // resend false.
        sendMessageByYX(imMessage, !imMessage.isThread() ? false : resend, callback);
    }


    /**
     * Attaches an anti-spam option that depends on the session role and message type, sends
     * through MsgService, and then does the success or failure bookkeeping. The task callback,
     * when present, is always completed.
     */
    private void sendMessageByYX(IMMessage msg, boolean resend, Task.TaskCallback callback) {
        long startTime = System.currentTimeMillis();
        // The KeFu set applies when isKeFu(null) is true or when the session id itself qualifies.
        // The student set is tried only when neither holds.
        boolean isKeFuSession = DefaultUtils.INSTANCE.isKeFu(null)
                || DefaultUtils.INSTANCE.isKeFu(msg.getSessionId());

        // Text, image and audio each get their own fixed BID with checking enabled. Other types
        // fall through to the combined-content branch.
        if (isKeFuSession) {
            NIMAntiSpamOption option;
            if (msg.getMsgType() == MsgTypeEnum.text) {
                option = new NIMAntiSpamOption();
                option.antiSpamConfigId = BID_TEXT;
                option.enable = true;
                msg.setNIMAntiSpamOption(option);
            } else if (msg.getMsgType() == MsgTypeEnum.image) {
                option = new NIMAntiSpamOption();
                option.antiSpamConfigId = BID_IMG;
                option.enable = true;
                msg.setNIMAntiSpamOption(option);
            } else if (msg.getMsgType() == MsgTypeEnum.audio) {
                option = new NIMAntiSpamOption();
                option.antiSpamConfigId = BID_AUDIO;
                option.enable = true;
                msg.setNIMAntiSpamOption(option);
            } else {
                // This branch never sets antiSpamConfigId. Picture-with-text messages are checked
                // through custom content carrying both BIDs instead.
                option = new NIMAntiSpamOption();
                MsgAttachment attachment = msg.getAttachment();
                // 图文消息：把该条文字+全部图片的URL一起送入安全通一次判定
                if (attachment instanceof PicturesWithTextAttachment) {
                    PicturesWithTextAttachment picturesWithTextAttachment = (PicturesWithTextAttachment) attachment;
                    // 格式：{"data":{"text":...,"images":[...],"textbid":...,"picbid":...},"type":5}
                    Map<String, Object> checkContent = new HashMap<>();
                    checkContent.put("type", 5);
                    Map<String, Object> checkData = new HashMap<>();
                    // The images list is put into checkData before it is filled. This works
                    // because the map holds the same list reference. Two pictures give
                    // "images":["u1","u2"].
                    List<String> images = new ArrayList<>();
                    checkData.put("text", msg.getContent());
                    checkData.put("images", images);
                    checkData.put("textbid", BID_TEXT);
                    checkData.put("picbid", BID_IMG);
                    checkContent.put("data", checkData);
                    for (PicturesWithTextMessageBean.PicturesMessageBean pictureMessageBean : picturesWithTextAttachment.getPicturesMessageBeans()) {
                        images.add(pictureMessageBean.getBody().getFileUrl());
                    }
                    option.content = GsonUtils.toJson(checkContent);
                } else {
                    // Non-picture attachments such as files or videos are sent with checking
                    // disabled.
                    option.enable = false;
                }
                msg.setNIMAntiSpamOption(option);
            }
            Log.i(TAG, "【BID自测】命中[客服套 KEFU] msgType=" + msg.getMsgType()
                    + " session=" + msg.getSessionId() + " sessionType=" + msg.getSessionType()
                    + " bid=" + option.antiSpamConfigId + " content=" + option.content
                    + " enable=" + option.enable);

        } else if (DefaultUtils.INSTANCE.isStu()) {
            // Mirrors the KeFu branch with the _USER BIDs. The message type chooses the BID in the
            // same way.
            NIMAntiSpamOption option;
            if (msg.getMsgType() == MsgTypeEnum.text) {
                option = new NIMAntiSpamOption();
                option.antiSpamConfigId = BID_TEXT_USER;
                option.enable = true;
                msg.setNIMAntiSpamOption(option);
            } else if (msg.getMsgType() == MsgTypeEnum.image) {
                option = new NIMAntiSpamOption();
                option.antiSpamConfigId = BID_IMG_USER;
                option.enable = true;
                msg.setNIMAntiSpamOption(option);
            } else if (msg.getMsgType() == MsgTypeEnum.audio) {
                option = new NIMAntiSpamOption();
                option.antiSpamConfigId = BID_AUDIO_USER;
                option.enable = true;
                msg.setNIMAntiSpamOption(option);
            } else {
                option = new NIMAntiSpamOption();
                MsgAttachment attachment = msg.getAttachment();
                // 学生端图文消息：把该条文字+全部图片的URL一起送入安全通一次判定
                if (attachment instanceof PicturesWithTextAttachment) {
                    PicturesWithTextAttachment picturesWithTextAttachment = (PicturesWithTextAttachment) attachment;
                    // 格式：{"data":{"text":...,"images":[...],"textbid":...,"picbid":...},"type":5}
                    Map<String, Object> checkContent = new HashMap<>();
                    checkContent.put("type", 5);
                    Map<String, Object> checkData = new HashMap<>();
                    List<String> images = new ArrayList<>();
                    checkData.put("text", msg.getContent());
                    checkData.put("images", images);
                    checkData.put("textbid", BID_TEXT_USER);
                    checkData.put("picbid", BID_IMG_USER);
                    checkContent.put("data", checkData);
                    for (PicturesWithTextMessageBean.PicturesMessageBean pictureMessageBean : picturesWithTextAttachment.getPicturesMessageBeans()) {
                        images.add(pictureMessageBean.getBody().getFileUrl());
                    }
                    option.content = GsonUtils.toJson(checkContent);
                } else {
                    option.enable = false;
                }
                msg.setNIMAntiSpamOption(option);
            }
            Log.i(TAG, "【BID自测】命中[学生套 _USER] msgType=" + msg.getMsgType()
                    + " session=" + msg.getSessionId() + " sessionType=" + msg.getSessionType()
                    + " bid=" + option.antiSpamConfigId + " content=" + option.content
                    + " enable=" + option.enable);
        } else {
            // No option is attached here, so the message keeps whatever option it already carried,
            // such as the one set in reSendTextWithPictures.
            Log.i(TAG, "【BID自测】未命中任何套(非客服非学生) msgType=" + msg.getMsgType()
                    + " session=" + msg.getSessionId() + " sessionType=" + msg.getSessionType());
        }


        // 通用消息发送
        NIMClient.getService(MsgService.class).sendMessage(msg, resend)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // Only P2P messages are checked for an anti-spam hit. Because of the
                        // short-circuit, team messages are never intercepted after sending.
                        boolean antiSpamHitMessage = msg.getSessionType() == SessionTypeEnum.P2P && handleAntiSpamHitIfNeeded(msg);
                        // Intercepted messages and TextWarnAttachment messages are not reported to
                        // the send-count endpoint.
                        if (!antiSpamHitMessage && !(msg.getAttachment() instanceof TextWarnAttachment)) {
                            SendCountManager.INSTANCE.handleNetworkRequest("/tata-im/messages/report", msg.getSessionId());
                        }
                        Blog.i(TAG, "消息发送成功 clientId:" + msg.getUuid() + " serverId:" + msg.getServerId());
                        if (!antiSpamHitMessage) {
                            // The not-activated tip and SMS are also skipped for intercepted
                            // messages.
                            saveNotActiveTipAndSendMSMInP2PSession(msg);
                        }
                        // Records an analytics event only for file messages, then registers the
                        // quick-upload info so later sends of the same file can reuse the URL.
                        uploadSendFileEvent(startTime, System.currentTimeMillis(), msg, true);
                        addQuickUploadInfo(msg);
                        if (callback != null) {
                            // Completing the task callback marks the queued file or video task as
                            // done.
                            callback.onTaskFinish(true);
                        }
                        AllMemberTeamHelper.getInstance().reportAllMemberTeamMsg(msg);
                    }

                    @Override
                    public void onFailed(int code) {
                        Blog.i(TAG, "消息发送失败了:" + code);
                        // Both failure paths report the file event with failure status and
                        // complete the task as unsuccessful. The message itself is left as the SDK
                        // reports it.
                        uploadSendFileEvent(startTime, System.currentTimeMillis(), msg, false);
                        if (callback != null) {
                            callback.onTaskFinish(false);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Blog.i(TAG, "消息发送异常了");
                        exception.printStackTrace();
                        uploadSendFileEvent(startTime, System.currentTimeMillis(), msg, false);
                        if (callback != null) {
                            callback.onTaskFinish(false);
                        }
                    }
                });
    }


    /**
     * 处理网易云安全通命中不合规的消息，并决定是否拦截发送。
     * 当前策略：若命中项仅由“广告/引流”子标签构成，
     * 则视为允许发送；其余情况按违规处理并拦截。
     * <p>
     * 行为：
     * - 拦截：消息状态置为 fail，写入本地扩展标记，返回 true。
     * - 放行：不改变状态，仅打印日志，返回 false。
     *
     * @param message 待检测的消息
     * @return true 表示命中违规并已拦截；false 表示放行
     */
    private boolean handleAntiSpamHitIfNeeded(IMMessage message) {

        // An empty result means nothing was hit, so the message goes through.
        String res = message.getYidunAntiSpamRes();
        if (TextUtils.isEmpty(res)) {
            return false;
        }
        List<String> matchedLabels = AntiSpamHelper.subLabelsOf(res);
        boolean allGrayAd = AntiSpamHelper.isAdvertisingOnly(matchedLabels);
        Blog.i(
                TAG,
                "【安全通命中】msgType=" + message.getMsgType()
                        + " session=" + message.getSessionId()
                        + " uuid=" + message.getUuid()
                        + " subLabels=" + matchedLabels
                        + " advertisingOnly=" + allGrayAd
                        + " adWhitelist=" + AntiSpamHelper.currentAdvertisingSubLabels()
                        + " res=" + res
        );
        // When every matched sub-label is on the advertising list the message is allowed, and
        // nothing is marked or shown.
        if (allGrayAd) {
            // 放行，不拦截
            return false;
        }
        // 拦截：标记为命中消息并写入本地扩展，状态置为 fail
        Map<String, Object> localExtension = message.getLocalExtension();
        // An existing local extension is reused, so keys that were already there are kept next to
        // the two markers.
        if (localExtension == null)
            localExtension = new HashMap<>();
        localExtension.put("anti_spam_hit_message_key", String.valueOf(true));
        localExtension.put("anti_spam_tip_message_key", "发言内容违规，已拦截，多次违规将触发封禁惩罚");
        message.setLocalExtension(localExtension);
        message.setStatus(MsgStatusEnum.fail);
        // Both updates are called so that the extension markers and the failed status are both
        // written for the message.
        NIMClient.getService(MsgService.class).updateIMMessage(message);
        NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
        // Refreshes the send count for the session after an interception, then shows the same
        // warning text as a toast.
        SendCountManager.INSTANCE.query(message.getSessionId());
        CommonUtilKt.showTextToast("发言内容违规，已拦截，多次违规将触发封禁惩罚", false);
        return true;
    }

    /**
     * True while a task with this message's UUID is in the queue, whether it is waiting or
     * running.
     */
    public boolean isInTask(IMMessage message) {
        return taskQueue.get(message.getUuid()) != null;
    }

    public void registerProgressChanged(Observer<AttachmentProgress> progressObserver, boolean register) {
        if (register) {
            // Each queue progress update is turned into an AttachmentProgress keyed by the task
            // id, which for message tasks is the message UUID.
            taskQueue.registerProgressChanged((key, current, total) -> {
                progressObserver.onEvent(new AttachmentProgress(key, current, total));
            });
        } else {
            // Unregistering passes null instead of the observer given earlier.
            taskQueue.registerProgressChanged(null);
        }
    }

    /**
     * Returns the running task's progress, or -1 when the message has no task or its task is not
     * in the RUNNING state.
     */
    public float getRunningTaskProgress(IMMessage message) {
        if (isInTask(message)) {
            Task task = taskQueue.get(message.getUuid());
            if (task != null && task.taskState == TaskQueue.TaskState.RUNNING) {
                return task.progress;
            }
        }
        return -1;
    }

    public void reSendTextWithPictures(IMMessage imMessage) {
        // 重置发送状态
        imMessage.setStatus(MsgStatusEnum.sending);
        final PicturesWithTextAttachment attachment = (PicturesWithTextAttachment) imMessage.getAttachment();
        // 通过本地的消息扩展查询是否是原图
        Map<String, Object> localExtension = imMessage.getLocalExtension();
        // Defaults to false when the extension or the "is_original" key is missing. The stored
        // value is cast to boolean.
        boolean isOriginal = localExtension != null && localExtension.containsKey("is_original") ? (boolean) localExtension.get("is_original") : false;

        // Marks the message as in the middle of an upload. The mark is cleared in the callback
        // whatever the upload result.
        PicAndTextMsgSendingManager.recordPicAndTextMsgSendingState(imMessage.getUuid());
        // 重走网络请求上传逻辑
        NIMClient.getService(MsgService.class).saveMessageToLocal(imMessage, false);
        attachment.sendImagesToServer(imMessage, isOriginal, new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                // The local copy is deleted once the upload callback fires. The message then
                // either fails or goes on to be sent.
                NIMClient.getService(MsgService.class).deleteChattingHistory(imMessage, true);
                if (((PicturesWithTextAttachment) imMessage.getAttachment()).checkMessageBeanInvalid()) {
                    MessageHelper.saveFailMessageToLocal(imMessage);
                } else {
                    // 上传完图片后，重新设置反垃圾配置
                    try {
                        // Sets a type 2 check that carries the first image URL. If the KeFu or
                        // student set applies, sendMessageByYX replaces this option, so it only
                        // survives when neither set matches.
                        if (!attachment.getPicturesMessageBeans().isEmpty()) {
                            NIMAntiSpamOption option = new NIMAntiSpamOption();
                            option.enable = true;
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", 2);
                            List<String> images = new ArrayList<>();
                            jsonObject.put("data", attachment.getPicturesMessageBeans().get(0).getBody().getFileUrl());
                            option.content = jsonObject.toString();
                            imMessage.setNIMAntiSpamOption(option);
                        }
                    } catch (JSONException ignore) {
                    }
                    // Always sent as a first send, with no task callback.
                    sendMessage(imMessage, false, null);
                }
                PicAndTextMsgSendingManager.removePicAndTextMsgSendingState(imMessage.getUuid());
            }
        });
    }

    /**
     * Text of the local tip added when a P2P message to a non-friend is blocked.
     */
    private static final String ADD_EXTERNAL_TIP = "对方已不是您的好友，请先添加对方为好友\n发送好友申请";

    /**
     * These BIDs are public and not final, so other code can assign them before any message is
     * sent. Without _USER they serve the KeFu set.
     */
    public static String BID_AUDIO = "YOUR_ANTISPAM_BID_AUDIO";
    public static String BID_TEXT = "YOUR_ANTISPAM_BID_TEXT";
    public static String BID_IMG = "YOUR_ANTISPAM_BID_IMG";

    /**
     * The _USER BIDs serve the student set in sendMessageByYX.
     */
    public static String BID_AUDIO_USER = "YOUR_ANTISPAM_BID_AUDIO_USER";
    public static String BID_TEXT_USER = "YOUR_ANTISPAM_BID_TEXT_USER";
    public static String BID_IMG_USER = "YOUR_ANTISPAM_BID_IMG_USER";

    /**
     * 保存一条未添加为外部联系人的提示
     */
    private void saveAddExternalContactTipMsg(IMMessage imMessage) {
        // The blocked original is first stored as failed, and the tip is then saved after it.
        MessageHelper.saveFailMessageToLocal(imMessage);

        IMMessage msg = MessageBuilder.createTipMessage(imMessage.getSessionId(), imMessage.getSessionType());
        msg.setContent(ADD_EXTERNAL_TIP);
        // The tip uses the sender's account, does not count as unread and is stored already
        // successful, so it never goes through sending.
        msg.setFromAccount(imMessage.getFromAccount());
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        msg.setConfig(config);
        msg.setStatus(MsgStatusEnum.success);
        Map<String, Object> localExtension = new HashMap<>();
        // This flag lets the tip be recognised later as an add-contact prompt.
        localExtension.put("isAddExternalMessage", true);
        msg.setLocalExtension(localExtension);
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(msg, true, System.currentTimeMillis());
        // The tip's UUID is also kept on the recent contact, so the session knows which tips it
        // holds.
        saveUuidToSession(imMessage, msg);
    }

    /**
     * Adds the tip UUID to the recent contact's "addExternalMessageIds" list. Nothing happens when
     * the session has no recent contact.
     */
    private void saveUuidToSession(IMMessage msg, IMMessage tipMessage) {
        RecentContact recentContact = NIMClient.getService(MsgService.class).queryRecentContact(msg.getSessionId(), msg.getSessionType());
        if (recentContact != null) {
            Map<String, Object> ext = recentContact.getExtension();
            if (ext == null) {
                ext = new HashMap<>();
            }

            // Assumes the stored value is an ArrayList. A missing value starts a new list, so
            // repeated blocks add one UUID each.
            ArrayList<String> messageIdList = (ArrayList<String>) ext.get("addExternalMessageIds");
            if (messageIdList == null) {
                messageIdList = new ArrayList<>();
            }
            messageIdList.add(tipMessage.getUuid());
            ext.put("addExternalMessageIds", messageIdList);
            recentContact.setExtension(ext);
            NIMClient.getService(MsgService.class).updateRecent(recentContact);
        }
    }

    /**
     * Fire-and-forget request for the session peer. Its result is ignored and errors are only
     * printed.
     */
    private void sendSMSToUnActivated(IMMessage imMessage) {
        SendMsgToUnActivatedRequest request = new SendMsgToUnActivatedRequest(imMessage.getSessionId());
        ChatApiRepository.Companion.getInstance().sendMsgToUnActivated(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(empty -> {
                }, e -> e.printStackTrace());

    }

    /**
     * Only file messages are reported. Status is "0" for success and "-1" for failure, and size is
     * 0 when there is no attachment.
     */
    private void uploadSendFileEvent(long sendStartTime, long sendEndTime, IMMessage message, boolean sendSuccess) {
        if (message.getMsgType() == MsgTypeEnum.file) {
            FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
            HashMap<String, String> params = new HashMap<>();
            params.put("sendStartTime", String.valueOf(sendStartTime));
            params.put("endTime", String.valueOf(sendEndTime));
            params.put("status", sendSuccess ? "0" : "-1");
            params.put("messageId", message.getUuid());
            params.put("size", String.valueOf(fileAttachment == null ? 0 : fileAttachment.getSize()));
            Hubble.INSTANCE.onEvent(NimUIKit.getContext(), EventType.CLICK.getType(), "7528810942457856", "", params);
        }
    }

    /**
     * Applies only to sessions with a person whose account is not active. The SMS request goes out
     * on every such send, but the tip is created once per recent contact.
     */
    private void saveNotActiveTipAndSendMSMInP2PSession(IMMessage imMessage) {
        if (UserInfoHelper.isSessionWithPerson(imMessage)
                && !UserInfoHelper.isUserActiveStatusByAccount(imMessage.getSessionId())) {
            sendSMSToUnActivated(imMessage);
            RecentContact recentContact = NIMClient.getService(MsgService.class).queryRecentContact(imMessage.getSessionId(), imMessage.getSessionType());
            if (recentContact != null) {
                Map<String, Object> extension = recentContact.getExtension();
                if (extension == null) {
                    extension = new HashMap<>();
                }
                // The stored "notActiveTipMsgUuid" key stops a second tip from being created for
                // the same session.
                if (!extension.containsKey("notActiveTipMsgUuid")) {
                    IMMessage notActiveMessage = MessageHelper.createTipMessageSaveToLocal(imMessage.getSessionId(), SessionTypeEnum.P2P,
                            NimUIKit.getContext().getString(R.string.message_not_active_status_tip));
                    HashMap<String, Object> localExtension = new HashMap<>();
                    String originalContent = MessageHelper.getMsgDigestInSession(imMessage);
                    // Stores at most the first 50 characters of the digest. An 80-character digest
                    // keeps characters 0 to 49, and a short one is kept whole.
                    localExtension.put("notActiveOriginalContent", originalContent.length() > 50 ? originalContent.substring(0, 50) : originalContent);
                    notActiveMessage.setLocalExtension(localExtension);
                    NIMClient.getService(MsgService.class).updateIMMessage(notActiveMessage);
                    extension.put("notActiveTipMsgUuid", notActiveMessage.getUuid());
                    recentContact.setExtension(extension);
                    NIMClient.getService(MsgService.class).updateRecent(recentContact);
                }
            }
        }
    }

    /**
     * After a successful file send, registers the display name, MD5 and URL so that the
     * quick-upload lookup in sendForFileMessage can find the file later.
     */
    private void addQuickUploadInfo(IMMessage imMessage) {
        if (imMessage.getMsgType() != MsgTypeEnum.file) {
            return;
        }
        FileAttachment attachment = (FileAttachment) imMessage.getAttachment();
        // Skips files that lack an MD5 or a URL, since the record needs both.
        if (attachment == null || attachment.getMd5() == null || attachment.getUrl() == null) {
            return;
        }
        FileRepository.getInstance().addQuickUploadInfo(attachment.getDisplayName(), attachment.getMd5(), attachment.getUrl())
                .subscribeOn(Schedulers.io())
                .subscribe(addFastUploadResponse -> Blog.d(TAG, "onSuccess: " + addFastUploadResponse), throwable -> throwable.printStackTrace());
    }
}
