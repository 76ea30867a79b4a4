package com.ixtavan.tata.library.widget.recyclerview;

/**
 * Handed to a menu click: which side was tapped (LEFT_DIRECTION 1, RIGHT_DIRECTION -1) and a way
 * to close the row's menu.
 */
public class SwipeMenuBridge {
    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    private final SwipeMenuLayout layout;
    private final int direction;

    SwipeMenuBridge(SwipeMenuLayout layout, int direction) {
        this.layout = layout;
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public void closeMenu() {
        layout.smoothCloseMenu();
    }
}
