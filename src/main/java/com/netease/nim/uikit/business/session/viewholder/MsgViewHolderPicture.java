package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;

import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

/**
 * Picture message bubble: the thumbnail sized from the picture, from the local file when there is
 * one, else from the thumbnail URL while the attachment downloads; a tap opens the picture viewer.
 */
public class MsgViewHolderPicture extends MsgViewHolderThumbBase {

    public MsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected void loadImage() {
        ImageAttachment attachment = (ImageAttachment) message.getAttachment();
        String path = attachment.getPath();
        if (!TextUtils.isEmpty(path)) {
            loadThumbnailImage(path, attachment.getExtension());
            return;
        }
        loadThumbnailImage(attachment.getThumbUrl(), attachment.getExtension());
        if (message.getAttachStatus() == AttachStatusEnum.transferred || message.getAttachStatus() == AttachStatusEnum.def) {
            downloadAttachment();
        }
    }

    @Override
    public void onItemClick() {
        if (message.getStatus() == MsgStatusEnum.success) {
            WatchMessagePictureActivity.start(context, message);
        }
    }
}
