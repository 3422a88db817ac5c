package app.listeners;

/**
 * Told by ContentPagerAdapter once, after the pager pages exist.
 */
public interface PagerListener {
    void onPagerReady();
}
