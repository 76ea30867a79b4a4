/*
 * Rebuilds one side's menu on every createMenu call and clears the old buttons first, so recycled
 * rows don't pile them up. Each SwipeMenuItem becomes a vertical LinearLayout holding an optional
 * icon above optional text, and the item's dp values are converted with the display density here.
 * A click makes a new SwipeMenuBridge bound to the row layout and this side's direction, and reads
 * the adapter position at that moment.
 */
package com.ixtavan.tata.library.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The buttons of one side's swipe menu, in a row.
 */
public class SwipeMenuView extends LinearLayout {
    public SwipeMenuView(Context context) {
        super(context);
    }

    public SwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void createMenu(SwipeMenu menu, SwipeMenuLayout layout, int direction, OnItemMenuClickListener listener) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        // SwipeMenuLayout passes null for a side without items, which leaves this side with no
        // buttons.
        if (menu == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            LinearLayout button = new LinearLayout(getContext());
            button.setGravity(Gravity.CENTER);
            button.setOrientation(VERTICAL);
            // A color takes precedence over a resource; with neither set, the button has no
            // background.
            if (item.backgroundColor != null) {
                button.setBackgroundColor(item.backgroundColor);
            } else if (item.backgroundRes != 0) {
                button.setBackgroundResource(item.backgroundRes);
            }
            if (item.imageRes != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(item.imageRes);
                // Icon dp are truncated to pixels: for example, 24 dp at density 2.75 gives 66 px.
                // Only the width decides between fixed and natural size, and the height is taken
                // as given.
                LayoutParams lp = item.iconWidthDp > 0
                        ? new LayoutParams((int) (item.iconWidthDp * density), (int) (item.iconHeightDp * density))
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int[] m = item.imageMarginDp;
                lp.setMargins((int) (m[0] * density), (int) (m[1] * density), (int) (m[2] * density), (int) (m[3] * density));
                button.addView(icon, lp);
            }
            if (item.text != null) {
                TextView text = new TextView(getContext());
                text.setText(item.text);
                text.setTextColor(item.textColor);
                // The size is in sp, so it follows the user's font-scale setting.
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.textSize);
                text.setGravity(Gravity.CENTER);
                if (item.textTypeface != null) {
                    text.setTypeface(item.textTypeface);
                }
                button.addView(text);
            }
            button.setOnClickListener(v -> {
                if (listener != null) {
                    // The position is read at click time, so it stays current after the adapter
                    // moves rows; it is NO_POSITION when the row is unbound.
                    listener.onItemClick(new SwipeMenuBridge(layout, direction), layout.getAdapterPosition(), v);
                }
            });
            // The item's width and height are used as pixels or LayoutParams constants, with no dp
            // conversion.
            addView(button, new LayoutParams(item.width, item.height));
        }
    }
}
