/*
 * Stand-in for the maker's app library drawer list adapter (sidemenu.SideMenuAdapter), which is
 * not available. It shows the items in the order of their ids, marks the selected one, and
 * reports the id of a clicked item to onItemSelected.
 */
package sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class SideMenuAdapter extends BaseAdapter {
    private final Context context;
    private final SparseArray<SideMenuItem> items;
    private int selectedId = -1;

    public SideMenuAdapter(Context context, SparseArray items) {
        this.context = context;
        this.items = items;
    }

    /** Called with the id of the clicked item. */
    public void onItemSelected(int id) {
    }

    public void setSelected(int itemId) {
        selectedId = itemId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return items.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return items.keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setPadding(pad, pad, pad, pad);
            view.setCompoundDrawablePadding(pad);
        }
        final int id = items.keyAt(position);
        SideMenuItem item = items.valueAt(position);
        view.setId(id);
        view.setText(item.getTitle());
        view.setTypeface(null, item.isFlagged() ? Typeface.BOLD : Typeface.NORMAL);
        view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        view.setBackgroundColor(id == selectedId ? Color.argb(0x40, 0x15, 0x65, 0xC0) : Color.TRANSPARENT);
        view.setOnClickListener(v -> onItemSelected(id));
        return view;
    }
}
