/*
 * Stand-in for the maker's app library side menu header holder (sidemenu.SideMenuHeaderViews),
 * which is not available: the header's views.
 */
package sidemenu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SideMenuHeaderViews {
    public View container;
    public TextView title;
    public ImageView icon;
}
