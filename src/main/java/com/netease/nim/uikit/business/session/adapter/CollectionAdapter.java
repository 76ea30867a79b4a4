/*
 * Shows collected messages in a list, building on the chat message adapter. Each row gets a
 * CollectionViewHolder inflated from its own layout. convert passes that row the message, the
 * extra-info entry at the same index, and the per-type content holder that the base adapter keeps
 * for the message. otherInfoList is paired with the message data by index, so entries must be
 * added and removed together with the messages. Time headers are turned off, and removal does
 * nothing here.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.data.vo.CollectionIMMessageOtherInfo;
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

@Deprecated
public class CollectionAdapter extends MsgAdapter {

    /**
     * Kept in step with the message data: entry p describes message p. It may be null, and then
     * every row is bound without extra info.
     */
    private final List<CollectionIMMessageOtherInfo> otherInfoList;

    public CollectionAdapter(Context context,
                             RecyclerView recyclerView,
                             List<IMMessage> data,
                             List<CollectionIMMessageOtherInfo> otherInfoList,
                             Container container) {
        super(recyclerView, data, container);
        this.otherInfoList = otherInfoList;
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // The passed view is only used for its context. The row is inflated fresh from the
        // collection layout with no parent attached.
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.message_replywall_item, null, false);
        return new CollectionViewHolder(itemView, this);
    }


    @Override
    protected void onRemove(IMMessage imMessage) {

    }

    @Override
    protected void convert(BaseViewHolder holder, IMMessage item, int p,
                           boolean isScrolling) {
        // The content holder is found by the message key and view type. When there is none, the
        // row is left unbound.
        MsgViewHolderBase messageContentViewHolder = (MsgViewHolderBase) this.getRecyclerViewHolder(this.getItemKey(item), holder.getItemViewType());
        if (messageContentViewHolder != null) {
            CollectionIMMessageOtherInfo otherInfo = null;
            if (otherInfoList != null) {
                // Needs at least p + 1 entries, or get throws. The entry at p must belong to the
                // message at p.
                otherInfo = otherInfoList.get(p);
            }
            ((CollectionViewHolder) holder).setViews(item, otherInfo, mContext, messageContentViewHolder, p);
        }
    }

    public void addCollectionOtherInfoData(List<CollectionIMMessageOtherInfo> otherInfoListData) {
        if (otherInfoList != null) {
            // Appended entries must come in the same order as the messages appended to the adapter
            // data, so indices stay paired.
            otherInfoList.addAll(otherInfoListData);
        }
    }

    public void removeCollectionOtherInfoList(int deletePosition) {
        if (otherInfoList != null) {
            // Must use the same index as the message removed from the data, or every later row
            // shows another message's source and time.
            otherInfoList.remove(deletePosition);
        }
    }

    @Override
    public void updateShowTimeItem(IMMessage anchor, boolean fromTimeBase, boolean unlimit) {
    }

    @Override
    public void updateShowTimeItem(List<IMMessage> items, boolean fromTimeBase, boolean unlimit) {
    }

    @Override
    public boolean needShowTime(IMMessage message) {
        // Collected messages never get time separators between them.
        return false;
    }
}
