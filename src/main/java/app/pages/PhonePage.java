package app.pages;

import com.dranotia.skitracker.R;

/**
 * PremiumPage's pages on screens up to 720 dp high, one entry for each PremiumPage.
 */
public enum PhonePage {
    SLOPES(R.layout.page_slopes);

    private final int layoutId;

    PhonePage(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }
}
