/*
 * Keeps the members picked so far and shows them as a row of avatars. addContact appends,
 * removeContact drops every entry whose imCode matches, and removeAll empties the list; each one
 * ends with notifyDataSetChanged so the whole row is redrawn. Tapping an avatar forwards that
 * member to the listener set through setEventListener, if there is one.
 */
package com.netease.nim.uikit.business.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.search.data.SessionMemberBean;
import com.netease.nim.uikit.business.search.view.FilterMemberHolderEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterMemberRemoveSelectAvatarAdapter extends RecyclerView.Adapter<FilterMemberRemoveSelectAvatarAdapter.GalleryItemViewHolder> {
    private Context context;
    private List<SessionMemberBean> selectedContactItems;

    /**
     * Returns the backing list itself, so changes made through it skip the refresh that the add
     * and remove methods trigger.
     */
    public List<SessionMemberBean> getSelectedContactItems() {
        return selectedContactItems;
    }

    private FilterMemberHolderEventListener teamMemberHolderEventListener;

    public FilterMemberRemoveSelectAvatarAdapter(Context context) {
        this.context = context;
        selectedContactItems = new ArrayList<>();
    }


    public void setEventListener(FilterMemberHolderEventListener listener) {
        this.teamMemberHolderEventListener = listener;
    }

    @Override
    public GalleryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.nim_contact_select_area_item, null);
        return new GalleryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryItemViewHolder holder, int position) {
        SessionMemberBean sessionMemberBean = selectedContactItems.get(position);

        Glide.with(context).load(sessionMemberBean.getAvatarThumb()).apply(GlideUtils.getCommonRequestOptions()).into(holder.avatarImageView);
        // The listener is read at click time, so one set after binding still receives taps.
        holder.avatarImageView.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (teamMemberHolderEventListener !=null){
                teamMemberHolderEventListener.onHeadImageViewClick(sessionMemberBean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return selectedContactItems.size();
    }

    /**
     * There is no duplicate check: adding the same member twice shows two avatars, and a single
     * removeContact call then removes both.
     */
    public void addContact(SessionMemberBean bean) {
        selectedContactItems.add(bean);

        notifyDataSetChanged();
    }

    public void removeContact(SessionMemberBean bean) {
        // A null argument returns without touching the list or refreshing.
        if (bean == null) return;

        // The iterator's own remove is used so entries can be deleted while walking the list
        // without a ConcurrentModificationException. Null entries are skipped.
        Iterator<SessionMemberBean> iter = selectedContactItems.iterator();
        while (iter.hasNext()) {
            SessionMemberBean item = iter.next();
            if (item == null) continue;
            if (item.getImCode().equals(bean.getImCode())) {
                iter.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void removeAll() {
        selectedContactItems.clear();
        notifyDataSetChanged();
    }

    class GalleryItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarImageView;

        public GalleryItemViewHolder(View itemView) {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.contact_select_area_image);
        }
    }
}
