/*
 * Binds a file message row: shows the attachment's display name and its size as text, and uses the
 * display name to choose the small icon set on both the main and the source icon. A tap first runs
 * the base class's click handling, then opens the file viewer with the name, size, URL and the
 * message itself.
 */
package com.netease.nim.demo.session.viewholder;

import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.file.FileIcons;
import com.netease.nim.demo.file.viewer.FileViewerActivity;
import com.netease.nim.uikit.common.media.picker.util.PickerUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 文件消息：文件名、大小与类型图标，点开进入文件查看页。
 */
public class MsgViewHolderFile extends MsgViewHolderLinkBase {

    public MsgViewHolderFile(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bindContentView() {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        titleTv.setText(attachment.getDisplayName());
        summaryTv.setText(PickerUtil.getFileSizeString(attachment.getSize()));
        // The same display name decides both icons, so they always match.
        icon.setImageResource(FileIcons.smallIcon(attachment.getDisplayName()));
        sourceIcon.setImageResource(FileIcons.smallIcon(attachment.getDisplayName()));
        sourceDesc.setText(context.getString(R.string.message_file));
    }

    @Override
    public void onItemClick() {
        super.onItemClick();
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        FileViewerActivity.start(context, attachment.getDisplayName(), attachment.getSize(), attachment.getUrl(), message, -1);
    }
}
