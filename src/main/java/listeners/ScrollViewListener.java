package listeners;

import com.dranotia.skitracker.views.ScrollViewExt;

/**
 * Told of every scroll of a ScrollViewExt.
 */
public interface ScrollViewListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
