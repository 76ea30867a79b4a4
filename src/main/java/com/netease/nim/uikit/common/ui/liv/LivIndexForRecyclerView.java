/*
 * Binds a LetterIndexView to a RecyclerView. Nothing is wired until show() is called. show() then
 * installs a listener that shows the touched letter in an optional bubble and scrolls to the row
 * mapped for that letter. It also makes the back-to-top view scroll to the first row.
 */
package com.netease.nim.uikit.common.ui.liv;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

/**
 * 把字母索引条接到列表上：点字母跳到该字母的第一行（indexes 里的位置），letterHit 显示当前字母，
 * backToTop 点后回到顶部。indexes 与 data 是调用方的实例，内容随调用方更新。
 */
public class LivIndexForRecyclerView {

    private final RecyclerView listView;
    private final LetterIndexView lettersBar;
    private final TextView letterHit;
    private final ImageView backToTop;
    /**
     * Maps a letter to an adapter position. A letter with no entry is still shown in the bubble
     * but does not scroll.
     */
    private final Map<String, Integer> indexes;
    private final List<?> data;

    public LivIndexForRecyclerView(RecyclerView listView, LetterIndexView lettersBar, TextView letterHit,
                                   ImageView backToTop, Map<String, Integer> indexes, List<?> data) {
        this.listView = listView;
        this.lettersBar = lettersBar;
        this.letterHit = letterHit;
        this.backToTop = backToTop;
        this.indexes = indexes;
        this.data = data;
    }

    public void show() {
        lettersBar.setVisibility(View.VISIBLE);
        lettersBar.setOnTouchingLetterChangedListener(new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                // letterHit and backToTop are optional and may be null.
                if (letterHit != null) {
                    letterHit.setText(letter);
                    letterHit.setVisibility(View.VISIBLE);
                }
                Integer position = indexes.get(letter);
                // The position is checked against data's current size, so an entry beyond the list
                // is ignored.
                if (position != null && position >= 0 && position < data.size()) {
                    scrollTo(position);
                }
            }

            @Override
            public void onCancel() {
                if (letterHit != null) {
                    letterHit.setVisibility(View.GONE);
                }
            }
        });
        if (backToTop != null) {
            // Scrolls to position 0 through the same path as letter hits.
            backToTop.setOnClickListener(v -> scrollTo(0));
        }
    }

    private void scrollTo(int position) {
        RecyclerView.LayoutManager lm = listView.getLayoutManager();
        // With a LinearLayoutManager, the target row is placed at the very top (offset 0). The
        // plain scrollToPosition fallback only brings the row into view, not necessarily at the
        // top.
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            listView.scrollToPosition(position);
        }
    }
}
