/*
 * RecyclerView adapter for the recent-conversation list. Each row is built in code: an avatar, a
 * weighted column holding the name and the digest, and a right column holding the time and the
 * unread badge. Binding looks up team or user data through NimUIKit's providers, loads the avatar
 * with Glide, and asks the optional callback for digests of custom and tip messages. The list is
 * stored by reference, and getData returns that same list.
 */
package com.netease.nim.uikit.business.recent.adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.recent.RecentContactsCallback;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

/**
 * 最近会话列表：头像、会话名、最后一条消息的摘要、时间与未读数。
 */
public class RecentContactAdapter extends RecyclerView.Adapter<RecentContactAdapter.Holder> {

    /**
     * The holder keeps direct references to the row's views, so binding never searches the view
     * tree.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView digest;
        final TextView time;
        final TextView unread;

        Holder(LinearLayout row, ImageView avatar, TextView name, TextView digest, TextView time, TextView unread) {
            super(row);
            this.avatar = avatar;
            this.name = name;
            this.digest = digest;
            this.time = time;
            this.unread = unread;
        }
    }

    private final List<RecentContact> data;
    private RecentContactsCallback callback;

    /** recyclerView 为显示本列表的控件 */
    public RecentContactAdapter(RecyclerView recyclerView, List<RecentContact> data) {
        this.data = data;
    }

    public List<RecentContact> getData() {
        return data;
    }

    public RecentContactsCallback getCallback() {
        return callback;
    }

    public void setCallback(RecentContactsCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        // The row is a direct child of the RecyclerView, so it needs RecyclerView.LayoutParams,
        // and MATCH_PARENT makes it span the list width.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = ScreenUtil.dip2px(12);
        row.setPadding(pad, pad, pad, pad);
        ImageView avatar = new ImageView(parent.getContext());
        int size = ScreenUtil.dip2px(44);
        row.addView(avatar, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(parent.getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        TextView name = new TextView(parent.getContext());
        TextView digest = new TextView(parent.getContext());
        // A single line keeps a long digest from growing the row's height.
        digest.setSingleLine(true);
        texts.addView(name);
        texts.addView(digest);
        // Zero width with weight 1 gives the text column all the space left beside the avatar and
        // the right column, so long text shrinks there instead of pushing the time off screen.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        LinearLayout right = new LinearLayout(parent.getContext());
        right.setOrientation(LinearLayout.VERTICAL);
        right.setGravity(Gravity.END);
        TextView time = new TextView(parent.getContext());
        TextView unread = new TextView(parent.getContext());
        right.addView(time);
        right.addView(unread);
        row.addView(right);
        return new Holder(row, avatar, name, digest, time, unread);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        RecentContact recent = data.get(position);
        String avatarUrl = null;
        // Team sessions take their name and icon from team data, and every other session type uses
        // user info keyed by contact id. A team or user not yet known leaves the URL null.
        if (recent.getSessionType() == SessionTypeEnum.Team) {
            holder.name.setText(TeamHelper.getTeamName(recent.getContactId()));
            Team team = NimUIKit.getTeamProvider().getTeamById(recent.getContactId());
            avatarUrl = team != null ? team.getIcon() : null;
        } else {
            holder.name.setText(UserInfoHelper.getUserTitleName(recent.getContactId(), recent.getSessionType()));
            UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(recent.getContactId());
            avatarUrl = user != null ? user.getAvatar() : null;
        }
        // Glide ties the request to the view, so binding a recycled row replaces its earlier load
        // rather than letting an old avatar land in it.
        Glide.with(holder.avatar).load(avatarUrl).apply(GlideUtils.getCommonRequestOptions()).into(holder.avatar);
        MoonUtil.identifyFaceExpression(holder.itemView.getContext(), holder.digest, digestOf(recent), android.text.style.ImageSpan.ALIGN_BOTTOM);
        holder.time.setText(TimeUtil.getTimeShowString(recent.getTime(), true));
        int unread = recent.getUnreadCount();
        // Counts above 99 show "99+", so 150 shows "99+" and 7 shows "7". Zero hides the badge
        // with GONE, so it takes no space.
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        holder.unread.setVisibility(unread > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /** 摘要：自定义消息与提示消息先问 callback，其余用消息内容 */
    private String digestOf(RecentContact recent) {
        // With no callback set, every digest is the message content. A custom message asks the
        // callback only when it has an attachment, while a tip message always asks. A null answer,
        // for example from a custom message the callback doesn't handle, falls back to getContent.
        String digest = null;
        if (callback != null) {
            if (recent.getMsgType() == MsgTypeEnum.custom && recent.getAttachment() != null) {
                digest = callback.getDigestOfAttachment(recent, recent.getAttachment());
            } else if (recent.getMsgType() == MsgTypeEnum.tip) {
                digest = callback.getDigestOfTipMsg(recent);
            }
        }
        return digest != null ? digest : recent.getContent();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
