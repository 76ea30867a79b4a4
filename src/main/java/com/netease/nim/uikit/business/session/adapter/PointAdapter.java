/*
 * Lists messages that each have a matching PointChanged entry at the same index, and binds both to
 * a PointViewHolder together with the team ID and a view holder for the message type. On every
 * bind that view holder is built by reflection, from the class MsgViewHolderFactory picks for the
 * message, around a new MsgAdapter over the same data. Callers keep the two lists aligned:
 * addPointData appends point entries and removePointChangedList drops one by position, while
 * messages change through the base adapter.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.session.PointChanged;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Constructor;
import java.util.List;

public class PointAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, PointViewHolder> {

    private final BaseActivity mContext;

    /**
     * May be null. When it is not null it must hold at least as many entries as mData, because
     * each bind reads the same index from both.
     */
    private List<PointChanged> pointChangedList;

    private String teamId;

    public PointAdapter(RecyclerView recyclerView, List<PointChanged> pointChangedList, List<IMMessage> data, BaseActivity context, String teamId) {
        super(recyclerView, data);
        this.mContext = context;
        this.teamId = teamId;
        this.pointChangedList = pointChangedList;
    }

    @Override
    public PointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_point_list_item, parent, false);

        return new PointViewHolder(view, this);
    }

    @Override
    protected int getViewType(IMMessage message) {
        return 0;
    }

    /**
     * Removing a message does nothing extra here; point entries are removed separately through
     * removePointChangedList.
     */
    @Override
    protected void onRemove(IMMessage item) {

    }

    @Override
    public void onBindViewHolder(PointViewHolder holder, int position) {
        IMMessage message = mData.get(position);

        // Stays null for the holder when there is no point list.
        PointChanged pointChanged = null;
        if (pointChangedList != null) {
            pointChanged = pointChangedList.get(position);
        }
        MsgViewHolderBase messageViewHolder = null;
        try {
            Class<? extends MsgViewHolderBase> viewHolderByType = MsgViewHolderFactory.getViewHolderByType(message);
            // Takes element 0 of getDeclaredConstructors with access forced, so that constructor
            // must take a single MsgAdapter.
            Constructor<?> constructor = viewHolderByType.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            messageViewHolder = (MsgViewHolderBase) constructor.newInstance(new MsgAdapter(mRecyclerView, mData, new Container(mContext, null, null, null)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.setViews(message, pointChanged, mContext, messageViewHolder, position, teamId);
    }

    @Override
    protected String getItemKey(IMMessage data) {
        // Every item gets a null key.
        return null;
    }

    public void addPointData(List<PointChanged> pointChangedList) {
        // Appends to the list given to the constructor, which must not be null here, unlike in
        // onBindViewHolder. The list on screen is not refreshed.
        this.pointChangedList.addAll(pointChangedList);
    }

    /**
     * Package-private. Removes the entry at position so the list stays aligned when the message at
     * that row goes, and does nothing when the list is null.
     */
    void removePointChangedList(int position) {
        if (pointChangedList != null) {
            pointChangedList.remove(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
