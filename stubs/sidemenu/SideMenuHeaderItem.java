/*
 * Stand-in for the maker's app library side menu header (sidemenu.SideMenuHeaderItem), which is
 * not available: icon, title and colours of the drawer's header; text size -1 keeps the layout's.
 */
package sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class SideMenuHeaderItem {
    private final Drawable icon;
    private final CharSequence title;

    private SideMenuHeaderItem(Drawable icon, CharSequence title) {
        this.icon = icon;
        this.title = title;
    }

    public int getBackgroundColor() {
        return Color.rgb(0x15, 0x65, 0xC0);
    }

    public int getTextColor() {
        return Color.WHITE;
    }

    public float getTextSize() {
        return -1;
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public static class Builder {
        private final Context context;
        private final int iconRes;
        private final int titleRes;

        public Builder(Context context, int iconRes, int titleRes) {
            this.context = context;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public SideMenuHeaderItem build() {
            return new SideMenuHeaderItem(ContextCompat.getDrawable(context, iconRes), context.getText(titleRes));
        }
    }
}
