/*
 * Stand-in for baoyongzhang SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenuCreator
 * (com.baoyz.swipemenulistview:library 1.3.0, not served by Maven Central): fills the menu of a row.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
