/*
 * Stand-in for the maker's app library side menu entry (sidemenu.SideMenuItem), which is not
 * available: an icon and a title; a flagged entry is shown in bold.
 */
package sidemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class SideMenuItem {
    private final Drawable icon;
    private final CharSequence title;
    private final boolean flag;

    private SideMenuItem(Drawable icon, CharSequence title, boolean flag) {
        this.icon = icon;
        this.title = title;
        this.flag = flag;
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getTitle() {
        return title;
    }

    public boolean isFlagged() {
        return flag;
    }

    public static class Builder {
        private final Context context;
        private final int iconRes;
        private final int titleRes;
        private boolean flag;

        public Builder(Context context, int iconRes, int titleRes) {
            this.context = context;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        public Builder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }

        public SideMenuItem build() {
            return new SideMenuItem(ContextCompat.getDrawable(context, iconRes), context.getText(titleRes), flag);
        }
    }
}
