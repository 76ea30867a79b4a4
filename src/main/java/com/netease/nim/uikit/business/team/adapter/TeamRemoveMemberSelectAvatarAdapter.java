/*
 * Keeps an ordered list of selected member imCodes and shows each one as a round avatar in a
 * RecyclerView. The list changes only through the add and remove methods, and each of them ends
 * with notifyDataSetChanged so all avatars rebind. On bind, the avatar URL comes from NimUIKit's
 * user info provider. A tap passes the imCode to the listener given to setEventListener.
 */
package com.netease.nim.uikit.business.team.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TeamRemoveMemberSelectAvatarAdapter extends RecyclerView.Adapter<TeamRemoveMemberSelectAvatarAdapter.GalleryItemViewHolder> {
    private List<String> selectedContactItems;
    private TeamMemberHolderEventListener teamMemberHolderEventListener;

    /**
     * Returns the adapter's own list, not a copy, so edits made through it show only after a later
     * notify call.
     */
    public List<String> getSelectedContactItems() {
        return selectedContactItems;
    }

    private Context context;

    public TeamRemoveMemberSelectAvatarAdapter(Context context) {
        this.context = context;
        selectedContactItems = new ArrayList<>();
    }


    public void setEventListener(TeamMemberHolderEventListener eventListener) {
        this.teamMemberHolderEventListener = eventListener;
    }

    @Override
    public GalleryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the item root's layout_ attributes are not applied; the annotation
        // only silences lint's warning about this.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.nim_contact_select_area_item, null);
        return new GalleryItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryItemViewHolder holder, int position) {
        String imCode = selectedContactItems.get(position);
        UserInfo uinfo = NimUIKit.getUserInfoProvider().getUserInfo(imCode);
        String imgUrl = null;
        if (uinfo != null) {
            imgUrl = uinfo.getAvatar();
        }

        // A null user info or an empty avatar URL loads the default avatar drawable instead.
        // Integer.valueOf makes both ternary branches objects, so one load call takes either a
        // resource id or a URL.
        Glide.with(context)
                .load(TextUtils.isEmpty(imgUrl) ? Integer.valueOf(com.ixtavan.tata.common.R.drawable.common_avatar_default) : imgUrl)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(holder.avatarImageView);
        // The lambda captures this binding's imCode. With no listener set, a tap is only tracked.
        holder.avatarImageView.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (null != teamMemberHolderEventListener) {
                teamMemberHolderEventListener.onHeadImageViewClick(imCode);
            }
        });
    }


    @Override
    public int getItemCount() {
        return selectedContactItems.size();
    }

    class GalleryItemViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView avatarImageView;

        public GalleryItemViewHolder(View itemView) {
            super(itemView);
            avatarImageView =  itemView.findViewById(R.id.contact_select_area_image);
        }
    }


    public void addAllContact(List<String> result) {
        // Clearing first makes this a replace rather than an append, so an empty result empties
        // the strip.
        selectedContactItems.clear();
        selectedContactItems.addAll(result);
        notifyDataSetChanged();
    }

    public void addContact(String member) {
        // There is no duplicate check: adding an imCode twice shows two avatars, and removeContact
        // then drops both.
        selectedContactItems.add(member);
        notifyDataSetChanged();
    }

    public void removeContact(String member) {
        if (member == null) {
            return;
        }
        // Removes every entry equal to member; for example, [a, b, a] minus "a" leaves [b]. Null
        // entries are skipped so that equals is never called on null.
        Iterator<String> iterator = selectedContactItems.iterator();
        while (iterator.hasNext()) {
            String selectedItem = iterator.next();
            if (selectedItem == null) {
                continue;
            }
            if (selectedItem.equals(member)) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    public void removeAll() {
        selectedContactItems.clear();
        notifyDataSetChanged();
    }


}
