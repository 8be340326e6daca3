/*
 * Callback contract a refreshable list uses for refresh and load-more requests.
 */
package com.calretro.dragtorefresh;

public interface RefreshableInterface {
    void startFresh();

    void startLoadMore();
}
