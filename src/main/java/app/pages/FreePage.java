/*
 * Lists the single page of the free tracker pager, pairing a title string resource with the layout
 * resource inflated for it.
 */
package app.pages;

import com.dranotia.skitracker.R;

/**
 * The tracker's top pager for free users.
 */
public enum FreePage {
    INFO(R.string.page_tracker, R.layout.page_free);

    private final int titleId;
    private final int layoutId;

    FreePage(int titleId, int layoutId) {
        this.titleId = titleId;
        this.layoutId = layoutId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
