/*
 * Lays out three children found by id: the content fills the row, the left menu sits just off the
 * left edge and the right menu just off the right edge. Scrolling this view reveals them, with
 * negative scrollX for the left menu and positive for the right. bind() installs the menus and
 * resets the scroll, so it must run after inflation and before touches. Horizontal drags past the
 * touch slop are intercepted and followed within maxLeft/maxRight; on release, settle() animates
 * to open or closed through one shared ValueAnimator.
 */
package com.ixtavan.tata.library.widget.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.R;

/**
 * A row that slides sideways over its menus: dragging left shows the right menu, dragging right
 * the left one. Let go past half a menu and it stays open; a left menu with a move-finish
 * listener fires it when dragged to its open percent, then springs back.
 */
public class SwipeMenuLayout extends FrameLayout {
    private View content;
    private SwipeMenuView leftView;
    private SwipeMenuView rightView;
    private SwipeMenu leftMenu;
    private SwipeMenu rightMenu;
    private RecyclerView.ViewHolder viewHolder;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * The scroll offset at ACTION_DOWN. Drags are measured from it, so a row that is already open
     * keeps its offset when dragged again.
     */
    private int downScrollX;
    /**
     * Set once a horizontal drag is recognized; on ACTION_UP it decides between settle() and
     * closing.
     */
    private boolean dragging;
    /**
     * Only one animation runs at a time: a new animation or a new touch cancels the old one.
     */
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = findViewById(R.id.swipe_content);
        leftView = findViewById(R.id.swipe_left);
        rightView = findViewById(R.id.swipe_right);
    }

    void bind(SwipeMenu left, SwipeMenu right, RecyclerView.ViewHolder holder, OnItemMenuClickListener listener) {
        // A side with no items is stored as null, which blocks dragging toward it and makes its
        // maximum width 0.
        leftMenu = left != null && left.hasMenuItems() ? left : null;
        rightMenu = right != null && right.hasMenuItems() ? right : null;
        viewHolder = holder;
        leftView.createMenu(leftMenu, this, SwipeMenuBridge.LEFT_DIRECTION, listener);
        rightView.createMenu(rightMenu, this, SwipeMenuBridge.RIGHT_DIRECTION, listener);
        // Recycled rows may arrive scrolled open, so the row is reset to closed.
        scrollTo(0, 0);
    }

    int getAdapterPosition() {
        return viewHolder == null ? RecyclerView.NO_POSITION : viewHolder.getAdapterPosition();
    }

    public boolean isMenuOpen() {
        return getScrollX() != 0;
    }

    public void smoothCloseMenu() {
        // Uses the left menu's duration when scrolled negative and the right menu's otherwise, or
        // 200 ms when that side has no menu.
        SwipeMenu menu = getScrollX() < 0 ? leftMenu : rightMenu;
        smoothScrollTo(0, menu == null ? 200 : menu.getScrollerDuration());
    }

    private int maxLeft() {
        // For example, a left menu 240 px wide with canScrollerActionDownWidth 0 allows dragging
        // to -240, while a width of 300 allows -300, past the menu's edge.
        return leftMenu == null ? 0 : leftMenu.getCanScrollerActionDownWidth() > 0 ? leftMenu.getCanScrollerActionDownWidth() : leftView.getWidth();
    }

    private int maxRight() {
        return rightMenu == null ? 0 : rightMenu.getCanScrollerActionDownWidth() > 0 ? rightMenu.getCanScrollerActionDownWidth() : rightView.getWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row's height comes from the content alone. The menus are forced to exactly that
        // height and may be at most as wide as the row.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = content.getMeasuredHeight();
        int menuHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int menuWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        leftView.measure(menuWidth, menuHeight);
        rightView.measure(menuWidth, menuHeight);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        content.layout(0, 0, w, h);
        // Both menus lie outside 0..w and become visible only through scrolling.
        leftView.layout(-leftView.getMeasuredWidth(), 0, 0, h);
        rightView.layout(w, 0, w + rightView.getMeasuredWidth(), h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // With the left menu open at scrollX -240, the content shows from x 240 to width+240.
            // A down there is intercepted and closes the menu on release, while a down below x 240
            // reaches a menu button.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                // Cancelling stops a running settle, so the finger takes over from the current
                // offset.
                if (animator != null) {
                    animator.cancel();
                }
                // A tap on the row while a menu is open only closes the menu.
                return isMenuOpen() && ev.getX() < getWidth() - getScrollX() && ev.getX() > -getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // A drag starts only when horizontal movement beats both the slop and the vertical
                // movement, and heads toward a side that has a menu or back toward closed. For
                // example, dx < 0 needs a right menu or a left menu already showing.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && ((dx < 0 && (rightMenu != null || downScrollX < 0)) || (dx > 0 && (leftMenu != null || downScrollX > 0)))) {
                    dragging = true;
                    // Keeps the RecyclerView from taking over the gesture as a vertical scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                // Also covers moves that reach here without interception, such as a down on no
                // child, using the slop test alone.
                if (dragging || Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    // A finger moving right lowers scrollX toward the left menu. For example,
                    // downScrollX 0 and a 100 px move right give -100, which is then clamped to
                    // -maxLeft().
                    int x = (int) (downScrollX - (ev.getX() - downX));
                    scrollTo(Math.max(-maxLeft(), Math.min(maxRight(), x)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    // A touch with no drag closes any open menu.
                    smoothCloseMenu();
                } else {
                    settle();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void settle() {
        int x = getScrollX();
        if (x < 0 && leftMenu != null) {
            SwipeMenu.OnItemMoveFinishListener finish = leftMenu.getOnItemMoveFinishListener();
            if (finish != null) {
                // For example, with maxLeft 300 and openPercent 0.5, a release at -160 fires the
                // listener (160 ≥ 150) and one at -140 does not. Either way the row springs back
                // closed.
                if (-x >= maxLeft() * leftMenu.getOpenPercent()) {
                    finish.onItemMoveFinish(this, viewHolder);
                }
                smoothScrollTo(0, leftMenu.getScrollerDuration());
            } else {
                // The menu opens fully past half its width. For example, with maxLeft 240, a
                // release at -130 opens to -240 and one at -100 closes.
                smoothScrollTo(-x > maxLeft() / 2 ? -maxLeft() : 0, leftMenu.getScrollerDuration());
            }
        } else if (x > 0 && rightMenu != null) {
            smoothScrollTo(x > maxRight() / 2 ? maxRight() : 0, rightMenu.getScrollerDuration());
        } else {
            // Covers a scroll of 0 and a scroll toward a side whose menu is null.
            smoothScrollTo(0, 200);
        }
    }

    private void smoothScrollTo(int x, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        // Animates from the current offset, so an interrupted animation continues without a jump.
        animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(duration);
        animator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        animator.start();
    }
}
