/*
 * Shows a video chat message: the clip's duration, a thumbnail, upload progress while it sends,
 * and a delete dialog for a message still in flight. inflateContentView caches the duration view
 * and bindContentView fills it, each before calling the base class. loadImage tries local sources
 * for the thumbnail first and falls back to the remote thumbnail URL, starting an attachment
 * download only in that last case. getProgress prefers MessageSender's live task progress for
 * outgoing messages. The delete dialog either drops a message that is still compressing or asks
 * the SDK to cancel its upload.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.session.activity.WatchVideoActivity;
import com.netease.nim.uikit.business.session.fragment.MessageSender;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.io.File;
import java.util.Map;

public class MsgViewHolderVideo extends MsgViewHolderThumbBase {
    private static final String TAG = "MsgViewHolderVideo";
    /**
     * Set in inflateContentView and read in bindContentView, so inflation must come first or
     * setText would hit a null view.
     */
    private TextView tvVideoTime;
    public MsgViewHolderVideo(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_video;
    }

    @Override
    public void onItemClick() {
        // Clicks on messages that are still sending or have failed are ignored; only a
        // successfully sent or received video opens the player.
        if(message.getStatus() == MsgStatusEnum.success){
            WatchVideoActivity.start(context,message);
        }
    }

    /**
     * Extracts a frame from the local video file into the attachment's thumbnail save path and
     * returns that path, which loadThumbnailImage then reads.
     */
    private String thumbFromSourceFile(String sourcePath) {
        String thumbPath = ((VideoAttachment) message.getAttachment()).getThumbPathForSave();
        BitmapDecoder.extractThumbnail(sourcePath,thumbPath);
        return thumbPath;
    }

    @Override
    public void bindContentView() {
        VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
        long duration = videoAttachment.getDuration();
        tvVideoTime.setText(TimeUtil.getVideoDuration(duration));
        super.bindContentView();
    }

    @Override
    protected void loadImage() {
        VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
        String sourcePath = videoAttachment.getUrl();
        String thumbUrl = videoAttachment.getThumbUrl();
        String path = videoAttachment.getPath();
        String thumbPath = videoAttachment.getThumbPath();
        String extension = videoAttachment.getExtension();
        Blog.i(TAG,"loadThumbnailImage:thumbPath:"+thumbPath+",path:"+path+",url:"+sourcePath+",thumbUrl:"+thumbUrl+","+videoAttachment.getDisplayName());
        String localPathFromExtension = MessageHelper.getLocalPathFromExtension(message);
        // The checks run in priority order: the path stored in the local extension, then the saved
        // thumbnail, then the downloaded source video. For example, if the extension path still
        // exists, a new thumbnail is extracted from it even when a saved thumbPath is already
        // present.
        if(!TextUtils.isEmpty(localPathFromExtension) && new File(localPathFromExtension).exists()){
            loadThumbnailImage(thumbFromSourceFile(localPathFromExtension), extension);
        } else if (!TextUtils.isEmpty(thumbPath) && new File(thumbPath).exists()) {
            loadThumbnailImage(thumbPath, extension);
        } else if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            String thumb = thumbFromSourceFile(path);
            loadThumbnailImage(thumb, extension);
        } else {
            Blog.i(TAG,"downloadAttachment");
            loadThumbnailImage(thumbUrl, extension);
            // Only the transferred and def states start a download, so other attachment states
            // make no new request each time the row binds.
            if(message.getAttachStatus() == AttachStatusEnum.transferred || message.getAttachStatus() == AttachStatusEnum.def) {
                downloadAttachment();
            }
        }
    }

    @Override
    protected float getProgress() {
        // Only outgoing messages in the sending state read MessageSender, and only while it still
        // tracks a task for them. A negative progress, for example -1, falls through to the base
        // class value.
        if(!isReceivedMessage() && message.getStatus() == MsgStatusEnum.sending){
            if(MessageSender.getInstance().isInTask(message)) {
                float progress = MessageSender.getInstance().getRunningTaskProgress(message);
                Blog.i(TAG,"进度："+progress);
                if (progress >= 0) {
                    return progress;
                }
            }
        }
        return super.getProgress();
    }

    @Override
    public void inflateContentView() {
        tvVideoTime = findViewById(R.id.message_item_video_time);
        super.inflateContentView();
    }

    @Override
    protected void showDialog(Context context) {
        // The context is cast to Activity, so this must be called with an Activity context.
        DialogUtils.INSTANCE.showSubmitDialog((android.app.Activity) context, null, "是否确认删除此消息?",
                context.getString(R.string.message_ok),
                context.getString(R.string.message_cancel), (View.OnClickListener) view -> {
                    Tracker.onClick(view);
                    Map<String, Object> localExtension = message.getLocalExtension();
                    // a message still being compressed has no upload to cancel; delete it locally
                    if (localExtension != null && localExtension.get("flag_compression") != null
                            && TextUtils.equals("true", String.valueOf(localExtension.get("flag_compression")))) {
                        ToastUtils.showSuccessImageToast(context, "删除成功");
                        // The message is deleted locally, the listener is told, and it is removed
                        // from the send queue. The return then skips the upload cancel below.
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                        getMsgAdapter().getEventListener().onDeleteIsSendingMessage(message);
                        MessageSender.getInstance().removeFromQueue(message);
                        return;
                    }
                    NIMClient.getService(MsgService.class).cancelUploadAttachment(message)
                            .setCallback(new RequestCallbackWrapper<Void>() {
                                @Override
                                public void onResult(int code, Void aVoid, Throwable throwable) {
                                    // Only code 200 counts as success; on any other code the
                                    // listener is not notified and the message stays in the list.
                                    if (code == 200) {
                                        ToastUtils.showSuccessImageToast(context, "删除成功");
                                        getMsgAdapter().getEventListener().onDeleteIsSendingMessage(message);
                                    } else {
                                        ToastUtils.showToast("删除失败");
                                    }
                                }
                            });
                }, (View.OnClickListener) view -> Tracker.onClick(view));

    }
}
