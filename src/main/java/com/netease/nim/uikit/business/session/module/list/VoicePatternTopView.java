/*
 * Shows a banner at the top of the message list container telling whether voice messages play
 * through the speaker or the earpiece. Each show removes any current banner, inflates a fresh one,
 * sets its icon and text from the speakerOn flag and adds it pinned to the top; the close button
 * or hide removes it. contentView is non-null only while a banner is attached, which keeps hide
 * safe to call repeatedly.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.session.module.Container;

public class VoicePatternTopView {

    private final String TAG = getClass().getSimpleName();

    private ImageView patternImageView;

    private ImageView closeImageView;

    private TextView patternTextView;

    private Container container;

    private FrameLayout parent;

    private View contentView;

    public VoicePatternTopView(Container container, View rootView) {
        this.container = container;

        this.parent = rootView.findViewById(R.id.message_activity_list_view_container);
    }

    /**
     * Private and only called from show, always after hide, so a fresh view replaces the old one.
     */
    private void init() {
        contentView = LayoutInflater.from(container.activity).inflate(R.layout.nim_voice_play_pattern_top_layout, null);
        patternImageView = contentView.findViewById(R.id.patternImageView);
        closeImageView = contentView.findViewById(R.id.closeImageView);
        patternTextView = contentView.findViewById(R.id.patternTextView);
    }

    public void hide() {
        // A null contentView means no banner is attached, so repeated hide calls do nothing.
        if (contentView != null){
            parent.removeView(contentView);
            contentView = null;
        }
    }

    public void show(boolean speakerOn) {
        // Removing the old banner first ensures at most one banner is in the container at a time.
        hide();

        init();

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                hide();
            }
        });

        if (speakerOn) {
            patternImageView.setBackgroundResource(R.drawable.message_voice_horn);
            patternTextView.setText(R.string.message_voice_play_horn);
        }else {
            patternImageView.setBackgroundResource(R.drawable.message_voice_ear);
            patternTextView.setText(R.string.message_voice_play_ear);
        }


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Full width with wrapped height and TOP gravity pins the banner across the top of the
        // list frame, on top of the list.
        layoutParams.gravity = Gravity.TOP;

        parent.addView(contentView, layoutParams);
    }
}
