/*
 * Extends ScrollView so that a listener set with setScrollViewListener receives every scroll
 * change, with both the new and the previous offsets.
 */
package com.dranotia.skitracker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import listeners.ScrollViewListener;

/**
 * A ScrollView that reports its scroll position to a listener.
 */
public class ScrollViewExt extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass handles the change first, then the listener is called with this view as
        // the source; with no listener set, it scrolls like a plain ScrollView.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
