/*
 * Input-panel action that shares a contact card. A click opens the contact selector route with a
 * "from" marker. When the selection returns OK, the chosen account's user info is fetched. The
 * returned profile is copied into a NameCardAttachment and sent as a custom message through the
 * container's proxy.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.netease.nim.demo.session.extension.NameCardAttachment;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 个人名片
 */
public class IdAction extends BaseAction {
    public IdAction() {
        super(R.drawable.message_icon_dialogue_id, R.string.input_panel_id);
    }

    @Override
    public void onClick() {
        // The request code is built from SELECT_PERSON_CODE, and onActivityResult compares it with
        // the raw constant.
        ARouter.getInstance().build("/contact/select/component").withString("from", "/message/namecard").navigation(getActivity(), makeRequestCode(SELECT_PERSON_CODE));
    }

    public static final int SELECT_PERSON_CODE = 0x0C;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PERSON_CODE && resultCode == Activity.RESULT_OK) {
            // The selected account comes from the "account" extra; data is read without a null
            // check once RESULT_OK is seen.
            String account = data.getStringExtra("account");
            // User info is fetched asynchronously, and the card is sent from the callback only
            // when a record was returned.
            NimUIKitImpl.getUserInfoProvider().getUserInfoAsync(account, (success, result, code) -> {
                if (success && result != null) {
                    sendMessage(result);
                }
            });
        }
    }

    /**
     * Copies avatar, company short name, company id, IM code and name; the id is turned into a
     * string, so 42 becomes "42".
     */
    private void sendMessage(SessionListBean id) {

        NameCardAttachment attachment = new NameCardAttachment();
        attachment.setAvatar(id.getAvatar());
        attachment.setCompany(id.getCompanyShortName());
        attachment.setCompanyId(String.valueOf(id.getCompanyId()));
        attachment.setImCode(id.getImCode());
        attachment.setName(id.getName());

        IMMessage message = MessageBuilder.createCustomMessage(
                getAccount(), getSessionType(), "[\u4e2a\u4eba\u540d\u7247]", attachment);
        Blog.d(TAG, "sendMessageAndAddToPanel");
        getContainer().proxy.sendMessageAndAddToPanel(message);
    }

    private static final String TAG = "IdAction";
}
