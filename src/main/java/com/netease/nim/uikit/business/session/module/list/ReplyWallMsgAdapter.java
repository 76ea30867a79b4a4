/*
 * Renders reply-list messages inside the reply-wall row layout, with no time labels. Each row
 * wraps a per-message-type MsgViewHolderBase looked up through the base adapter. Time-display
 * updates from the panel are ignored.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class ReplyWallMsgAdapter extends MsgAdapter {
    public ReplyWallMsgAdapter(RecyclerView view, List<IMMessage> data, Container container) {
        super(view, data, container);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // The view passed in is discarded and replaced by a fresh reply-wall row, inflated without
        // a parent.
        view = LayoutInflater.from(view.getContext()).inflate(R.layout.message_replywall_item, null, false);
        return new ReplyWallViewHolder(view, this, isAllMemberInTeam());
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, IMMessage message, int position, boolean isScrolling) {
        // Looks up the type-specific holder by the message's item key. When none is found, the row
        // is left unbound.
        MsgViewHolderBase holder = (MsgViewHolderBase) getRecyclerViewHolder(getItemKey(message), viewHolder.getItemViewType());
        if (holder != null){
            ReplyWallViewHolder baseViewHolder = (ReplyWallViewHolder) viewHolder;
            baseViewHolder.setViews(message, mContext, holder, position);
        }
    }

    @Override
    public boolean needShowTime(IMMessage message) {
        // This always returns false, and both updateShowTimeItem overloads are empty, so no row
        // ever shows a time label.
        return false;
    }

    @Override
    public void updateShowTimeItem(IMMessage anchor, boolean fromStart, boolean updateAnchor) {
        //do nothing
    }

    @Override
    public void updateShowTimeItem(List<IMMessage> List, boolean fromStart, boolean updateAnchor) {
        // do nothing
    }
}
