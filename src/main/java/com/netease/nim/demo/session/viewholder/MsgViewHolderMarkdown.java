/*
 * Renders a markdown message body into a TextView with a Markwon instance that each holder builds
 * once in its constructor and reuses on every bind. inflateContentView finds the text and mask
 * views and picks a light or dark text colour from the current skin. bindContentView renders the
 * attachment body, shows the mask only in multi-select mode, and attaches the long-click and mask
 * click listeners.
 */
package com.netease.nim.demo.session.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.manager.skin.SkinManager;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.MarkdownHelper;
import com.netease.nim.demo.session.extension.MarkdownAttachment;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;

import io.noties.markwon.Markwon;

public class MsgViewHolderMarkdown extends MsgViewHolderBase {
    private final String TAG = "MsgViewHolderMarkdown";
    private TextView contentTv;
    private View maskView;

    private Markwon markwon;
    private MarkdownHelper markdownHelper;

    public MsgViewHolderMarkdown(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
        // Built once per holder so each bind reuses the same Markwon plugins instead of rebuilding
        // them.
        initMarkDown();
    }

    private void initMarkDown() {
        markdownHelper = new MarkdownHelper(AppConfig.getApplication());
        markwon = markdownHelper.buildMarkDownPlugins();
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_markdown;
    }

    @Override
    public void inflateContentView() {
        contentTv = findViewById(R.id.markdown_item_content);
        maskView = findViewById(R.id.markdown_item_mask);
        setDarkMode();
    }

    private void setDarkMode() {
        // The colour is chosen only at inflation; bindContentView does not change it.
        if (SkinManager.getInstance().isDarkMode()) {
            contentTv.setTextColor(ContextCompat.getColor(contentTv.getContext(), R.color.color_E0E0E0));
        } else {
            contentTv.setTextColor(ContextCompat.getColor(contentTv.getContext(), R.color.color_202237));
        }
    }

    @Override
    public void bindContentView() {
        MarkdownAttachment markdownAttachment = (MarkdownAttachment) message.getAttachment();

        String body = markdownAttachment.getMarkdownBody();
        Blog.v(TAG, "bindContentView: " + body);
        // A null body clears the text; the mask and the listeners are still set.
        if (body == null) {
            contentTv.setText("");
        } else {
            markdownHelper.setText(markwon, contentTv, body);
        }
        // The mask covers the content only while the adapter is in multi-select mode.
        if (adapter.getIsMoreSelectPattern()) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
        }
        contentTv.setOnLongClickListener(longClickListener);
        // The mask's click listener records the click with Tracker and then checks
        // isInterceptClickEvent.
        maskView.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (isInterceptClickEvent()) {
                return;
            }
        });
    }
}
