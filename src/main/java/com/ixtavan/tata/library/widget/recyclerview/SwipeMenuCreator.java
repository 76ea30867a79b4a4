package com.ixtavan.tata.library.widget.recyclerview;

/**
 * Fills the left and right swipe menus of the row at a position.
 */
public interface SwipeMenuCreator {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position);
}
