package com.netease.nim.demo.session.viewholder;

import com.ixtavan.tata.common.flutter.FlutterManager;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.netease.nim.demo.session.extension.TodoAttachment;
import com.netease.nim.uikit.api.NimUIKit;

/**
 * <p>
 * 待办消息
 */

public class MsgViewHolderTodo extends MsgViewHolderLinkBase {


    public MsgViewHolderTodo(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void bindContentView() {
        TodoAttachment attachment = (TodoAttachment) message.getAttachment();
        titleTv.setText(attachment.getTitle());
        summaryTv.setText(attachment.getSubTitle());
        icon.setImageResource(R.drawable.message_item_todo_icon);
        sourceIcon.setImageResource(R.drawable.message_item_todo_icon);
        sourceDesc.setText(context.getString(R.string.im_todo));
    }

    @Override
    public void onItemClick() {
        super.onItemClick();
        TodoAttachment attachment = (TodoAttachment) message.getAttachment();
        // The user info is cast to SessionListBean for its display number; when it is null no page
        // opens.
        SessionListBean userBean = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
        if (userBean != null) {
            FlutterManager.gotoFlutterPage(context, "flutter://todo/toDetail?todoInfoNumber=" + attachment.getTodoInfoNumber() + "&displayNumber=" + userBean.getDisplayNumber());
        }
    }
}
