/*
 * Lists chat messages, each row drawn by a HistoryViewHolder that gets the message, whether to
 * show a date header, and a view holder for that message type. On every bind, the class
 * MsgViewHolderFactory picks for the message is built by reflection, wrapped around a fresh
 * MsgAdapter over the same data and a Container holding only the activity. Every message uses view
 * type 0, and items are keyed by UUID. A search-result message can be stored here and read back.
 */
package com.netease.nim.uikit.business.session.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Desc   : 聊天记录会话列表 Adapter
 */
public class MultiRetweetAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, HistoryViewHolder> {

    /**
     * The activity handed to every Container built during binding.
     */
    private final FragmentActivity mContext;

    /**
     * Only stored and returned by this class.
     */
    private IMMessage searchResultMessage;

    public MultiRetweetAdapter(RecyclerView recyclerView, List<IMMessage> data, FragmentActivity context) {
        super(recyclerView, data);
        this.mContext = context;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_multi_retweet_item, parent, false);

        return new HistoryViewHolder(view, this);
    }

    @Override
    protected int getViewType(IMMessage message) {
        return 0;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        IMMessage message = mData.get(position);

        MsgViewHolderBase messageViewHolder = null;
        try {
            Class<? extends MsgViewHolderBase> viewHolderByType = MsgViewHolderFactory.getViewHolderByType(message);
            // Takes element 0 of getDeclaredConstructors and forces access, so the holder class
            // must have, at that index, a constructor that takes a single MsgAdapter.
            Constructor<?> constructor = viewHolderByType.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            messageViewHolder = (MsgViewHolderBase) constructor.newInstance(new MsgAdapter(mRecyclerView, mData, new Container(mContext, null, null, null)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.setViews(message, mContext, showDate(position), messageViewHolder, position);
    }

    /**
     * Shows a date for the first row, and after that only when the message falls on a different
     * calendar day from the previous one.
     */
    private boolean showDate(int position) {
        // first show date
        if (position < 0) {
            return false;
        }

        if (position == 0) {
            return true;
        }

        // show date when the day differs from the previous message
        IMMessage message = mData.get(position);
        IMMessage lastMessage = mData.get(position - 1);
        // Days are compared as yyyyMMdd strings in the default time zone. A previous message at
        // 23:50 and a current one at 00:10 the next day give different strings, so the date shows;
        // two messages hours apart on the same day give equal strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date time = new Date(message.getTime());
        Date lastTime = new Date(lastMessage.getTime());

        String time1Day = sdf.format(time);
        String time2Day = sdf.format(lastTime);

        return !time1Day.equals(time2Day);
    }

    @Override
    protected String getItemKey(IMMessage data) {
        // The message UUID identifies each item to the base adapter.
        return data.getUuid();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public IMMessage getSearchResultMessage() {
        return searchResultMessage;
    }

    public void setSearchResultMessage(IMMessage searchResultMessage) {
        this.searchResultMessage = searchResultMessage;
    }
}
