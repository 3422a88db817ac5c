package com.dranotia.skitracker.views;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The tracker's card grid: a staggered grid that never scrolls, the cards are sized to fit.
 */
public class NonScrollableStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public NonScrollableStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }
}
