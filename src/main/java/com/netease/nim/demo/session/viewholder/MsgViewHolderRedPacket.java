/*
 * Shows a red packet message with its title and an opened or unopened label. The label comes from
 * a status kept in the message's local extension under one key. A tap gathers sender and
 * attachment data into a RedPacketBaseInfo and starts the open dialog through NIMRedPacketClient,
 * passing a callback that writes the new status into a copy of the extension, hands the message to
 * MsgService and rebinds the row if it still holds the same message.
 */
package com.netease.nim.demo.session.viewholder;

import android.app.Activity;
import android.widget.TextView;

import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.redpacket.NIMRedPacketClient;
import com.netease.nim.demo.session.extension.RedPacketAttachment;
import com.netease.nim.demo.session.redpacket.Constants;
import com.netease.nim.demo.session.redpacket.RedPacketBaseInfo;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 红包消息：显示祝福语；点开时拆红包（NIMRedPacketClient.startOpenRpDialog），拆过的状态记在消息的本地扩展里，
 * 再点就直接看详情。
 */
public class MsgViewHolderRedPacket extends MsgViewHolderBase {

    /**
     * The local extension key under which the opened status is stored and read.
     */
    private static final String KEY_STATUS = "redPacketStatus";

    private TextView titleText;
    private TextView statusText;

    public MsgViewHolderRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_red_packet;
    }

    @Override
    public void inflateContentView() {
        titleText = findViewById(R.id.red_packet_title);
        statusText = findViewById(R.id.red_packet_status);
    }

    @Override
    public void bindContentView() {
        RedPacketAttachment attachment = (RedPacketAttachment) message.getAttachment();
        titleText.setText(attachment.getRpTitle());
        // A missing status reads as NO_GET in getStatus and shows the unopened label; only a
        // stored value greater than NO_GET shows the opened one.
        statusText.setText(getStatus(message) > Constants.RedPacketStatus.NO_GET ? R.string.red_packet_opened : R.string.red_packet_label);
    }

    @Override
    public void onItemClick() {
        RedPacketAttachment attachment = (RedPacketAttachment) message.getAttachment();
        String from = message.getFromAccount();
        // The provider may have no info for the sender, in which case the avatar is passed as an
        // empty string.
        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(from);
        RedPacketBaseInfo info = new RedPacketBaseInfo(attachment.getRpId(), UserInfoHelper.getUserDisplayName(from),
                user == null ? "" : user.getAvatar(), attachment.getRpTitle(), getStatus(message), isReceivedMessage(),
                attachment.getBodyUrl(), from, attachment.getRedPacketType(), attachment.getOverlayUrl(),
                attachment.getRpContent(), attachment.getTargetImCode());
        IMMessage packet = message;
        // The cast requires the row's context to be an Activity.
        NIMRedPacketClient.startOpenRpDialog((Activity) context, message.getSessionType(), info, status -> saveStatus(packet, status));
    }

    private static int getStatus(IMMessage packet) {
        Map<String, Object> extension = packet.getLocalExtension();
        Object status = extension == null ? null : extension.get(KEY_STATUS);
        // Any Number type is read through intValue, so a stored Long 2 gives 2; no extension, no
        // key or a non-number value gives NO_GET.
        return status instanceof Number ? ((Number) status).intValue() : Constants.RedPacketStatus.NO_GET;
    }

    /** The row may show another message by the time the packet is opened, so the packet is passed in. */
    private void saveStatus(IMMessage packet, int status) {
        // Copies the extension into a new map instead of editing the one returned, keeping any
        // other keys; a null extension starts an empty map.
        Map<String, Object> extension = packet.getLocalExtension() == null ? new HashMap<>() : new HashMap<>(packet.getLocalExtension());
        extension.put(KEY_STATUS, status);
        packet.setLocalExtension(extension);
        NIMClient.getService(MsgService.class).updateIMMessage(packet);
        // Reference check: the row is rebound only if this holder still holds the same message
        // object.
        if (packet == message) {
            bindContentView();
        }
    }
}
