/*
 * Handles long presses on reply-list rows by showing a popup of message actions.
 * onViewHolderLongClick filters out disabled long-click and messages still sending.
 * showLongClickAction then builds the popup from getGridViewList and handles a tap by comparing
 * the tapped item's name with the same localized strings used to build it. Adding an action
 * therefore needs a matching entry in both methods.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.app.Activity;
import android.view.View;

import com.ixtavan.tata.common.utils.ForwardMessageUtil;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.widget.viewpager.popwindow.GridViewItem;
import com.ixtavan.tata.message.widget.viewpager.popwindow.PopupWindowHelper;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity;
import com.netease.nim.uikit.business.session.helper.CollectionHelper;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class ReplyWallMsgItemEventListener extends MsgItemEventListener {

    ReplyWallMsgItemEventListener(MessageListPanelExBase panel) {
        super(panel);
    }

    @Override
    public void onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item) {
        // The container proxy can switch off long-click menus entirely.
        if (!container.proxy.isLongClickEnabled()) {
            return;
        }
        //发送中的消息不弹出菜单
        if(!MsgStatusEnum.sending.equals(item.getStatus())){
            showLongClickAction(item, clickView);
        }
    }

    /**
     * Here anchor is the pressed view: it positions the popup and supplies the Activity that view
     * context starts from.
     */
    public void showLongClickAction(final IMMessage message, View anchor) {
        List<GridViewItem> gridViewItems = getGridViewList(message);
        PopupWindowHelper helper = new PopupWindowHelper(anchor.getContext());
        helper.setAnchorView(anchor);
        helper.setIMMessage(message);
        helper.setModal(true);
        helper.setShowArrow(false);
        helper.setItemData(gridViewItems);
        // Taps are matched by display text, so each string must equal the label getGridViewList
        // gave the item. A name with no matching branch just closes the popup.
        helper.setItemClickListener((parent, view, position, id) -> {
            Tracker.onItemClick(parent, view, position, id);
            String operation = gridViewItems.get(position).name;
            // Copy, reply and forward are compared against labels from container.activity, while
            // view context and collection use NimUIKit.getContext(). This mirrors how
            // getGridViewList built each label.
            if (operation.equals(container.activity.getString(R.string.message_copy))) {
                MessageHelper.onCopyMessageItem(message);
            } else if (operation.equals(container.activity.getString(R.string.message_reply))) {
                container.proxy.setReplyMessage(message);
            } else if (operation.equals(container.activity.getString(R.string.message_forwarding))) {
                ForwardMessageUtil.forwardMsg(container.activity, message, 4099);
            } else if (NimUIKit.getContext().getString(R.string.message_view_context).equals(operation)) {
                // 查看上下文
                SearchSessionResultActivity.start((Activity) anchor.getContext(), message.getSessionId(),
                        message.getSessionType().getValue(), message.getUuid(), message.getTime());
            } else if (NimUIKit.getContext().getString(R.string.message_collection).equals(operation)) {
                // 收藏
                CollectionHelper.addCollection(message);
            }
            // Runs after every tap, whichever branch was taken.
            helper.hide();
        });
        // In all-members teams the popup opens with no emoticon listener and quick comment off.
        // Otherwise quick comment is offered as far as isSupportQuickComment allows.
        if (MessageHelper.isAllMembersTeam(message.getSessionId())) {
            helper.showMessageEventPopupWindow(false);
        } else {
            helper.setEmoticonClickListener(setEmoticonClickListener(message));
            helper.showMessageEventPopupWindow(isSupportQuickComment(message));
        }
    }

    /**
     * Popup order is copy, reply, forward, collection, view context. The first four each depend on
     * a MessageHelper check, while view context is always added, so the list is never empty.
     */
    private List<GridViewItem> getGridViewList(IMMessage message) {
        List<GridViewItem> gridViewItems = new ArrayList<>();

        MsgTypeEnum type = message.getMsgType();
        if (MessageHelper.isSupportCopy(message, type)) {
            GridViewItem copy = new GridViewItem(container.activity.getString(R.string.message_copy), R.drawable.message_icon_popup_window_copy_default);
            gridViewItems.add(copy);
        }

        if (MessageHelper.isSupportReply(message)) {
            GridViewItem reply = new GridViewItem(container.activity.getString(R.string.message_reply), R.drawable.message_icon_popup_window_reply_default);
            gridViewItems.add(reply);
        }

        if (MessageHelper.isSupportForward(message, type)) {
            GridViewItem forward = new GridViewItem(container.activity.getString(R.string.message_forwarding), R.drawable.message_icon_popup_window_forwarding_default);
            gridViewItems.add(forward);
        }

        if (MessageHelper.isSupportCollect(message)) {
            GridViewItem collection = new GridViewItem(container.activity.getString(R.string.message_collection), R.drawable.message_icon_popup_window_collection);
            gridViewItems.add(collection);
        }

        GridViewItem viewContext = new GridViewItem(NimUIKit.getContext().getString(R.string.message_view_context), R.drawable.message_icon_popup_window_view_context);
        gridViewItems.add(viewContext);
        return gridViewItems;
    }

}
