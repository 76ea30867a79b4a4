/*
 * Shows a shared meeting invitation on the link card whose views are set up by
 * MsgViewHolderLinkBase, and tapping it joins the meeting room. bindContentView caches the
 * attachment, and onItemClick and enterRoomByShare use it, so a click relies on an earlier bind.
 */
package com.netease.nim.uikit.business.session.viewholder;

import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.AVCallHelper;
import com.netease.nim.demo.session.extension.RtcCallShareMeetingAttachment;
import com.netease.nim.demo.session.viewholder.MsgViewHolderLinkBase;

public class MsgViewHolderRtcCallShare extends MsgViewHolderLinkBase {

    private static final String TAG = "MsgViewHolderRtcCallNot";
    private RtcCallShareMeetingAttachment attachment;


    public MsgViewHolderRtcCallShare(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }


    @Override
    public void bindContentView() {
        attachment = (RtcCallShareMeetingAttachment) this.message.getAttachment();
        titleTv.setText(attachment.getName());
        // The subtitle is put after a label in the summary line.
        summaryTv.setText(String.format("参与人：%s", attachment.getSubTitle()));
        icon.setImageResource(R.drawable.common_icon_not_answer_big);

        sourceIcon.setImageResource(R.drawable.common_icon_not_answer_small);
        sourceDesc.setText("灵犀会议");
    }



    @Override
    public void onItemClick() {
        // With no connection the click only logs and shows a toast, and when a call is already
        // running it does nothing.
        if (!NetUtil.INSTANCE.isConnected()) {
            Blog.e("RTC_TAG", "rtc shareMsg onItemClick failed network not connect");
            ToastUtils.showToast(R.string.common_connect_fail);
            return;
        }

        if (!AVCallHelper.getInstance().isInAVCalling()) {
            Blog.i(TAG, attachment.toString());
            enterRoomByShare();
        }
    }



    private void enterRoomByShare() {
        // Joins by room id and share code, passing the fixed values 2 and 3 and an empty sender
        // id.
        AVCallHelper.getInstance().enterRoomDirect(attachment.getRoomId(), 2, 3, "", attachment.getShareImCode());
    }
}
