package app.pages;

import com.dranotia.skitracker.R;

/**
 * The tracker's top pager for pro and premium users on tall screens.
 */
public enum PremiumPage {
    SLOPES(R.string.page_slopes, R.layout.page_slopes);

    private final int titleId;
    private final int layoutId;

    PremiumPage(int titleId, int layoutId) {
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
