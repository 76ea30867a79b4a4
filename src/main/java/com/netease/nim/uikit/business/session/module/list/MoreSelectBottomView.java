/*
 * Builds the bottom action bar shown while a chat session is in multi-select mode, using one of
 * two layouts: a forward / withdraw / force-withdraw bar, or a single delete button. The caller
 * picks the mode with setMode before show(). show() inflates the layout, wires the listeners and
 * puts the result into the parent FrameLayout, and hide() empties that parent. Each action reads
 * the checked messages from the adapter, refuses batches over 99, drops messages it cannot act on
 * and shows a toast for them, then passes the rest to the container proxy or to the forward
 * dialog. Multi-select ends through onBackPressed after a withdraw, or through onActivityResult
 * with request code 4099 after a forward.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.ForwardMessageUtil;
import com.ixtavan.tata.library.manager.skin.SkinManager;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MoreSelectBottomView {

    // 底部图标
    private ImageView forwardingIv, withdrawIv,forceWithdrawIv;

    /**
     * These view references are only set by init() in forward mode. Before the first show(), or in
     * delete mode, they can be null or still point at the views of an earlier show().
     */
    private View forwardingContainer;
    private View withdrawContainer;
    private View forceWithdrawContainer;
    private View more_select_layout_root;
    private View contentView;

    private MsgAdapter adapter;
    private Container container;
    private Context context;
    private SessionTypeEnum sessionType;

    // 用于展示contentView的布局
    private FrameLayout parent;

    private static final String TAG = "MoreSelectBottomView";

    // ================= 删除模式支持 =================
    public static final int MODE_FORWARD = 0;
    public static final int MODE_DELETE = 1;

    /**
     * Mode is only read in init() and show(), so a change takes effect at the next show().
     */
    private int mode = MODE_FORWARD;
    /**
     * Can be null, and then tapping delete does nothing.
     */
    private Runnable onDeleteClick;
    /**
     * Stays null until the delete layout has been inflated, which makes updateDeleteEnabled a
     * no-op before that.
     */
    private TextView deleteBtn;

    /**
     * 删除模式开关：由调用方决定
     */
    public void setMode(int mode, Runnable onDeleteClick) {
        // Only stores the values and does not rebuild the views, so call show() afterwards for the
        // new mode to appear.
        this.mode = mode;
        this.onDeleteClick = onDeleteClick;
    }

    // 判断当前用户是否为群主或管理员
    private boolean judgeIsLord() {
        // True only in a team session whose context is a TeamMessageActivity and where the current
        // account is a manager or the owner of the team. It is false for P2P sessions and for any
        // other host activity.
        boolean isTeamManager = false;
        if (sessionType == SessionTypeEnum.Team && context instanceof TeamMessageActivity) {
            String teamId = ((TeamMessageActivity) context).getTeam().getId();
            isTeamManager = TeamHelper.isTeamManager(teamId, NimUIKit.getAccount()) || TeamHelper.isTeamOwner(teamId,NimUIKit.getAccount());
        }
        return isTeamManager;
    }

    public MoreSelectBottomView(Container container,View bottomContainerView, MsgAdapter adapter,SessionTypeEnum sessionType) {
        this.container = container;
        // The container's activity becomes the context, which is later cast to Activity and
        // TeamMessageActivity.
        this.context = container.activity;
        this.adapter = adapter;
        // The parent comes from bottomContainerView, and every show() or hide() replaces its
        // children.
        this.parent = (FrameLayout) bottomContainerView.findViewById(R.id.nim_more_select_message_bottom_layout_container);
        this.sessionType = sessionType;
    }

    private void init() {
        // Delete mode returns early, so the forward-mode groups and icons are neither inflated nor
        // updated.
        if (mode == MODE_DELETE) {
            initDeleteMode();
            return;
        }
        contentView = LayoutInflater.from(context).inflate(R.layout.nim_more_select_message_bottom_layout, null);
        more_select_layout_root = contentView.findViewById(R.id.more_select_layout_root);
        more_select_layout_root.setVisibility(View.VISIBLE);
        forwardingContainer = contentView.findViewById(R.id.forwardingGroup);
        withdrawContainer = contentView.findViewById(R.id.withdrawGroup);
        forceWithdrawContainer = contentView.findViewById(R.id.forceWithdrawGroup);

        forwardingIv = (ImageView) contentView.findViewById(R.id.forwardingIv);
        withdrawIv = (ImageView) contentView.findViewById(R.id.withdrawIv);
        forceWithdrawIv = (ImageView) contentView.findViewById(R.id.forceWithdrawIv);
        // This must run after all views are found, because both calls dereference the icons and
        // containers without null checks.
        setDarkMode();
        setVisibility();
    }

    // ================= 删除模式界面 =================
    private void initDeleteMode() {
        contentView = LayoutInflater.from(context).inflate(R.layout.nim_more_select_message_bottom_delete_layout, null);
        deleteBtn = contentView.findViewById(R.id.moreSelectDeleteBtn);
        deleteBtn.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (onDeleteClick != null) {
                onDeleteClick.run();
            }
        });
        // The button starts enabled. The caller can then pass the real selected count, for example
        // 0 to disable it.
        updateDeleteEnabled(1);
    }

    /**
     * 更新删除按钮可用状态
     */
    public void updateDeleteEnabled(int total) {
        if (deleteBtn == null) {
            return;
        }
        // For example, 3 enables the button, while 0 or a negative total disables it.
        deleteBtn.setEnabled(total > 0);
    }



    private void setVisibility() {
        // The cast to TeamMessageActivity only runs when judgeIsLord() is true, and that already
        // requires the context to be of that type, so the short-circuit && guards the cast.
        if (judgeIsLord() && !MessageHelper.isAllMembersTeam(((TeamMessageActivity) context).getTeam().getId())) {
            // 群主或管理员在非全员群中显示强撤图标
            forceWithdrawContainer.setVisibility(View.VISIBLE);
        }else {
            // Team sessions where the user is not a lord also reach this branch, but the P2P check
            // fails for them, so only force withdraw is hidden. In P2P with a service account or
            // with one's own account, withdraw is hidden too and only forward is left.
            SessionListBean userInfo =  (SessionListBean)NimUIKit.getUserInfoProvider().getUserInfo(this.container.account);
            // 服务号或与自己的会话：只保留转发，隐藏“撤回/强撤”按钮
            if (sessionType == SessionTypeEnum.P2P && userInfo!=null && (userInfo.isServiceNum() || TextUtils.equals(this.container.account, NimUIKit.getAccount()))) {
                forceWithdrawContainer.setVisibility(View.GONE);
                withdrawContainer.setVisibility(View.GONE);
            } else {
                forceWithdrawContainer.setVisibility(View.GONE);
            }
        }
    }


    private void setDarkMode() {
        // The layout is inflated again on each show(), so in light mode the icons keep their
        // untinted look.
        if (SkinManager.getInstance().isDarkMode()) {
            forwardingIv.setColorFilter(ContextCompat.getColor(context, R.color.color_E0E0E0));
            withdrawIv.setColorFilter(ContextCompat.getColor(context, R.color.color_E0E0E0));
            forceWithdrawIv.setColorFilter(ContextCompat.getColor(context, R.color.color_E0E0E0));
        }
    }

    private void setListener() {
        // Listeners go on the icons, not on the surrounding group views, so only taps on the icon
        // trigger an action.
        forwardingIv.setOnClickListener(forwardEventListener);
        withdrawIv.setOnClickListener(revokeEventListener);
        forceWithdrawIv.setOnClickListener(forceRevokeEventListener);
    }

    public boolean onBackPressed() {
        // Returns true when the back press was used to leave multi-select, after clearing every
        // check mark. Returns false otherwise so the caller can handle back normally.
        if (adapter.getIsMoreSelectPattern()) {
            container.proxy.setIsMoreSelect(false);
            adapter.clearMessageCheckStatus();
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Results that are not OK, such as a cancelled forward, are ignored, so the selection
        // survives.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 4099：多选转发的请求码
        if (requestCode == 4099) {
            // Leaves multi-select through the adapter only. Unlike onBackPressed, it neither
            // clears check marks nor calls the proxy.
            adapter.setIsMoreSelectPattern(false);
            adapter.notifyDataSetChanged();
        }
    }

    public void hide() {
        // Only detaches the views; the field references and the mode stay as they are.
        parent.removeAllViews();

    }

    public void show() {
        // init() re-inflates on every call, so state such as the delete button's enabled flag is
        // reset on each show().
        init();
        if (mode != MODE_DELETE) {
            // In delete mode the icon fields may be null, so wiring them is skipped.
            setListener();
        }
        parent.removeAllViews();
        parent.addView(contentView);
    }

    /**
     * 底部转发按钮点击事件
     */
    private View.OnClickListener forwardEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            List<IMMessage> messages = MessageHelper.getInstance().getCheckedItems(adapter.getData());
            // The cap is checked before filtering. For example, 100 checked messages show the max
            // tip and forward nothing, while 99 go on.
            if (messages.size() > 99) {
                ToastUtils.showToast(context, context.getString(R.string.message_quick_more_select_max_tips));
                return;
            }
            Iterator<IMMessage> iterator = messages.iterator();
            boolean isShowToast = false;
            while (iterator.hasNext()) {
                IMMessage tmpMessage = iterator.next();
                // Removal goes through the iterator so the list can shrink during the loop without
                // a ConcurrentModificationException.
                if (NimUIKitImpl.getMsgForwardFilter().shouldIgnore(tmpMessage)) {
                    isShowToast = true;
                    iterator.remove();
                }
            }
            // If every message was filtered out, only the reselect tip is shown. A partial filter
            // shows its tip and then still opens the dialog.
            if (messages.isEmpty()) {
                ToastUtils.showToast(context, context.getString(R.string.no_actionable_Reselect_message));
                return;
            }
            if (isShowToast) {
                ToastUtils.showToast(context, context.getString(R.string.filter_message_tip));
            }
            showForwardBottomDialog(context, messages);
        }
    };

    /**
     * 底部撤回按钮点击事件
     */
    private View.OnClickListener revokeEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // The network check comes first, so an offline tap never reads the selection.
            if (!NetUtil.INSTANCE.isConnected()) {
                ToastUtils.showToast("消息撤回失败，请重试");
                return;
            }
            List<IMMessage> messages = MessageHelper.getInstance().getCheckedItems(adapter.getData());

            if (messages.size() > 99) {
                ToastUtils.showToast(context, context.getString(R.string.message_quick_more_select_max_tips));
                return;
            }
            boolean isFileTransfer = SessionHelper.isFileTransferHelper(container.account);
            Iterator<IMMessage> iterator = messages.iterator();
            boolean isShowToast = false;
            boolean isOverTime = false;
            while (iterator.hasNext()){
                IMMessage tmpMessage = iterator.next();
                // Incoming and failed messages are dropped. An outgoing message is dropped when it
                // falls outside the revoke time window, except in the file-transfer helper
                // session, where no time check applies.
                if (tmpMessage.getDirect() == MsgDirectionEnum.In ||
                        tmpMessage.getStatus() == MsgStatusEnum.fail) {
                    isShowToast = true;
                    iterator.remove();
                }else{
                    if (!isFileTransfer && !MessageHelper.checkTimeRevoke(tmpMessage)){
                        isOverTime = true;
                        iterator.remove();
                    }
                }
            }
            if (messages.isEmpty()){
                ToastUtils.showToast(context, context.getString(R.string.no_actionable_Reselect_message));
                return;
            }
            // At most one toast is shown, and the over-time tip wins over the filtered tip when
            // both apply.
            if (isOverTime){
                ToastUtils.showToast(context, context.getString(R.string.revoke_over_time));
            }else if (isShowToast){
                ToastUtils.showToast(context, context.getString(R.string.filter_message_tip));
            }
            for (IMMessage tmpMessage : messages) {
                // Each remaining message is revoked with its own proxy call, and then
                // onBackPressed ends multi-select.
                container.proxy.revokeMessage(tmpMessage);
            }
            onBackPressed();
        }
    };

    /**
     * 底部强行撤回按钮点击事件
     */
    private View.OnClickListener forceRevokeEventListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Only the confirm button runs forceRevoke; cancel just closes the dialog.
            DialogUtils.showSubmitDialog((Activity) context, null,
                    context.getResources().getString(R.string.common_strong_withdraw_tips),
                    context.getResources().getString(R.string.message_ok),
                    context.getResources().getString(R.string.message_cancel),
                    v1 -> {
                        Tracker.onClick(v1);
                        forceRevoke();
                    }, v1 -> {

                    });
        }
    };

    /**
     * 点击按钮弹出“逐条转发”和“合并转发”对话框
     */
    private void showForwardBottomDialog(Context context, List<IMMessage> messages) {
        final Dialog dialog = new Dialog(context, R.style.dialog_default_style);
        View layout = LayoutInflater.from(context).inflate(R.layout.message_more_select_forward_type_bottom_dialog, null);
        TextView textView = layout.findViewById(R.id.totalSelectMessageCount);
        // The count shown is the size after filtering and within the 99 cap.
        textView.setText(String.format(context.getResources().getString(R.string.message_more_select_count),messages.size()));

        // 逐条转发
        layout.findViewById(R.id.forward_one_by_one).setOnClickListener(v -> {
            Tracker.onClick(v);
            dialog.dismiss();
            // Passes a copy of the list with false for one-by-one forwarding. Request code 4099 is
            // what onActivityResult checks to end multi-select.
            ForwardMessageUtil.forwardMsgInSessionMoreSelect((Activity) context , new ArrayList<>(messages) , false, 4099);
        });
        // 合并转发
        layout.findViewById(R.id.merge_forward).setOnClickListener(v -> {
            Tracker.onClick(v);
            dialog.dismiss();
            // Same as above, but true asks for a merged forward.
            ForwardMessageUtil.forwardMsgInSessionMoreSelect((Activity) context , new ArrayList<>(messages) , true, 4099);
        });
        // 取消
        layout.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            Tracker.onClick(v);
            dialog.dismiss();
        });

        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        //设置弹窗出现的位置
        window.setGravity(Gravity.BOTTOM);
        //获得window窗口的属性
        WindowManager.LayoutParams wl = window.getAttributes();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.x = 0;
        wl.y = 0;
        //设置窗口的宽度为充满全屏
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        //设置窗口的高度为wrap_content
        layout.measure(0,0);
        wl.height  = layout.getMeasuredHeight();

        window.setAttributes(wl);
        dialog.show();
    }

    // 强行撤回功能入口
    private void forceRevoke(){
        // The checked items are read again at confirm time, so the selection as it is when the
        // user confirms is used.
        if (!NetUtil.INSTANCE.isConnected()){
            ToastUtils.showToast(context.getString(R.string.contact_net_error));
            return;
        }
        List<IMMessage> messages = MessageHelper.getInstance().getCheckedItems(adapter.getData());
        if (messages.size() > 99) {
            ToastUtils.showToast(context, context.getString(R.string.message_quick_more_select_max_tips));
            return;
        }
        boolean isShowToast = false;
        Iterator<IMMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            IMMessage tmpMessage = iterator.next();
            // Only failed messages are filtered here. Unlike a normal withdraw, incoming messages
            // and the revoke time window are not checked.
            if (tmpMessage.getStatus() == MsgStatusEnum.fail) {// 过滤发送失败的消息
                isShowToast = true;
                iterator.remove();
            }
        }
        if (messages.isEmpty()) {
            ToastUtils.showToast(context, context.getString(R.string.no_actionable_Reselect_message));
            return;
        }
        if (isShowToast) {
            ToastUtils.showToast(context, context.getString(R.string.filter_message_tip));
        }
        for (IMMessage tmpMessage : messages) {
            container.proxy.forceRevokeMessage(tmpMessage);
        }
        onBackPressed();
    }

}
