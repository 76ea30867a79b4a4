/*
 * A RecyclerView adapter built on MsgAdapter that shows a list of messages and, next to them, two
 * side lists kept by position. otherInfoList gives each row its extra record, read in convert.
 * collectionHighLightMsgList gives each row its highlighted copy, read by the view holder only
 * while hasQueryWords is true. Callers must fill both side lists in the same order as the items
 * before rows bind, because both are read with get(position). Time separators and remove handling
 * from the base adapter are switched off here.
 */
package com.ixtavan.tata.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.CollectionMsgInfo;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class SearchInCollectionAdapter extends MsgAdapter {

    /**
     * Parallel to the adapter items: entry i belongs to the row at position i, so it must hold at
     * least as many entries as bound rows or get(position) throws.
     */
    private List<CollectionMsgInfo> otherInfoList = new ArrayList<>();
    /**
     * Same position indexing as otherInfoList, but read only for text rows while hasQueryWords is
     * true.
     */
    private List<IMMessage> collectionHighLightMsgList = new ArrayList<>();
    private boolean hasQueryWords = false;
    private String searchType;

    public SearchInCollectionAdapter(Context context, String searchType, RecyclerView recyclerView, List<IMMessage> items, Container container) {
        super(recyclerView, items, container);
        this.searchType = searchType;
    }

    /**
     * Appends in order, so each page of items added to the adapter needs its matching records
     * added in the same order. A null argument makes addAll throw.
     */
    public void addCollectionOtherInfoData(List<CollectionMsgInfo> otherInfo) {
        if (otherInfoList != null) {
            otherInfoList.addAll(otherInfo);
        }
    }

    /**
     * Use with the matching item removal so later positions stay aligned with their records.
     */
    public void removeCollectionOtherInfoList(int index) {
        if (otherInfoList != null) {
            otherInfoList.remove(index);
        }
    }

    public void clearOtherInfoList() {
        if (otherInfoList != null) {
            otherInfoList.clear();
        }
    }

    /**
     * Unlike the other mutators, this one has no null check on the field; the field is never set
     * to null in this class.
     */
    public void addCollectionHighLightMsgList(List<IMMessage> highLightMsgList) {
        collectionHighLightMsgList.addAll(highLightMsgList);
    }

    public void removeCollectionHighLightMsgList(int index) {
        if (collectionHighLightMsgList != null) {
            collectionHighLightMsgList.remove(index);
        }
    }

    public void clearCollectionHighLightMsgList() {
        if (collectionHighLightMsgList != null) {
            collectionHighLightMsgList.clear();
        }
    }

    public String getSearchType() {
        return searchType;
    }

    public boolean isHasQueryWords() {
        return hasQueryWords;
    }

    public void setHasQueryWords(boolean hasQueryWords) {
        this.hasQueryWords = hasQueryWords;
    }

    /**
     * Throws IndexOutOfBoundsException when the highlight list is shorter than position + 1.
     */
    public IMMessage getHighLightMsgInCollection(int position) {
        return collectionHighLightMsgList.get(position);
    }

    /**
     * Left empty together with needShowTime returning false, so no row in this list ever gets a
     * time header.
     */
    @Override
    public void updateShowTimeItem(IMMessage anchor, boolean fromMyselfOnly, boolean replace) {

    }

    @Override
    public void updateShowTimeItem(List<IMMessage> messages, boolean fromMyselfOnly, boolean replace) {

    }

    @Override
    public boolean needShowTime(IMMessage message) {
        return false;
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View itemView) {
        // The passed itemView only supplies a Context; each holder gets a freshly inflated row
        // layout. Inflating with a null parent drops the root's XML layout params.
        View view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.message_replywall_item, null, false);
        return new SearchInCollectionViewHolder(view, this);
    }

    /**
     * Left empty, so the base adapter's remove hook does nothing here.
     */
    @Override
    protected void onRemove(IMMessage message) {

    }

    @Override
    protected void convert(BaseViewHolder viewHolder, IMMessage message, int position, boolean payload) {
        // Asks the base adapter for the per-type message holder matching this message's key and
        // view type; without one the row is left unbound.
        MsgViewHolderBase holder = (MsgViewHolderBase) getRecyclerViewHolder(getItemKey(message), viewHolder.getItemViewType());
        if (holder != null) {
            CollectionMsgInfo otherInfo = null;
            if (otherInfoList != null) {
                // The record is taken by adapter position, which ties the row to the parallel list
                // described at the field.
                otherInfo = otherInfoList.get(position);
            }
            ((SearchInCollectionViewHolder) viewHolder).setViews(message, otherInfo, mContext, holder, position);
        }
    }

}
