package app.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around the tracker cards. A negative value means "use the default", which is half of
 * 8 dp on every side, so two neighbouring cards end up 8 dp apart.
 */
public class CardSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int horizontal;
    private final int vertical;

    public CardSpacingDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = Math.round(4 * view.getResources().getDisplayMetrics().density);
        int h = horizontal < 0 ? half : horizontal;
        int v = vertical < 0 ? half : vertical;
        outRect.set(h, v, h, v);
    }
}
