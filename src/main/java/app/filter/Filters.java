/*
 * Adapts a flat LinkedList of TreeItem rows to a RecyclerView, where a row's depth comes from its
 * item type and the deeper rows right after a row are its descendants. Opening and closing go
 * through onItemAction: opening calls onExpand, which records the row's key, and closing drops the
 * key and cuts the deeper rows. Subclasses supply the click handlers; each view holder forwards
 * long clicks and session actions to them, and every list change ends in notifyDataSetChanged.
 */
package app.filter;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import com.dranotia.skitracker.activities.MainActivity;

import app.altimeter.UnitFormatter;
import app.history.HistoryFragment;
import app.model.DaySummary;
import app.model.MonthSummary;
import app.model.Session;
import app.model.TreeItem;
import app.session.view.BaseRowHolder;
import app.session.view.ContextEntryViewHolder;
import app.session.view.ExtendedEntryViewHolder;
import app.session.view.SessionCallbacks;
import app.session.view.SessionRowHolder;
import app.session.view.SummaryEntryViewHolder;

/**
 * The history list: the visible rows of the tree (months, days, then sessions or fast rides) in
 * display order. Opening a row asks the host for its children (onExpand), which come back through
 * appendChildren or replaceChildren; closing it removes the rows below it. The keys of the open
 * months and days are kept, so a rebuilt tree (HistoryCache.startQuery) opens them again.
 */
public abstract class Filters extends RecyclerView.Adapter<BaseRowHolder> implements SessionCallbacks {

    private final Context context;
    private final UnitFormatter formatter;
    /**
     * Not cleared by setItems, so the keys outlast a replaced list.
     */
    private final Set<String> expandedKeys = new HashSet<>();
    /**
     * Raw list of TreeItem rows in display order; each index equals the adapter position, which
     * every lookup below relies on.
     */
    private LinkedList items = new LinkedList();

    public Filters(Context context, HistoryFragment fragment) {
        this.context = context;
        this.formatter = new UnitFormatter(context);
    }

    public abstract void onMonthSelected(int month, String year);

    public abstract void onItemOptions(TreeItem item);

    public abstract void onSessionClicked(Session item, View view);

    public abstract void onFreePremiumClicked();

    public void onMapClicked(Session item) {
    }

    public void onIssuesClicked(Session session) {
    }

    /** Keeps the opened row's key; the host then loads its children. */
    public void onExpand(TreeItem item, boolean append) {
        // A month has one key and a day one per view mode (0 or 1); both day keys are removed
        // first so only the active mode's key stays.
        if (item instanceof MonthSummary) {
            expandedKeys.add(monthKey(((MonthSummary) item).getMonthStart()));
        } else if (item instanceof DaySummary) {
            DaySummary day = (DaySummary) item;
            expandedKeys.remove(weekKey(day.getDayStart(), 0));
            expandedKeys.remove(weekKey(day.getDayStart(), 1));
            expandedKeys.add(weekKey(day.getDayStart(), day.getActiveViewMode()));
        }
    }

    public static String monthKey(long monthStart) {
        return "month " + monthStart;
    }

    /**
     * The prefixes keep month and day keys apart; e.g. weekKey(5000, 1) gives "day 5000 mode 1".
     */
    public static String weekKey(long dayStart, int viewMode) {
        return "day " + dayStart + " mode " + viewMode;
    }

    /**
     * Returns the set itself, not a copy, so callers see later changes and their own changes act
     * on this adapter.
     */
    public Set getExpandedKeys() {
        return expandedKeys;
    }

    public void setItems(LinkedList tree) {
        // A null tree shows an empty list instead of failing in getItemCount.
        items = tree != null ? tree : new LinkedList();
        notifyDataSetChanged();
    }

    /** Shows the item's children (and their open descendants) right below it. */
    public void appendChildren(TreeItem item, LinkedList children) {
        // An item no longer in the list is ignored, so a late reply for a removed or replaced row
        // adds nothing.
        int at = items.indexOf(item);
        if (at < 0) {
            return;
        }
        // The item's own getAllDescendants() list is used when not null; the given children count
        // only when it is null, and nothing is inserted when both are null.
        LinkedList shown = item.getAllDescendants();
        if (shown == null) {
            shown = children;
        }
        if (shown != null) {
            items.addAll(at + 1, shown);
        }
        notifyDataSetChanged();
    }

    public void replaceChildren(TreeItem item, LinkedList children) {
        // Removing first keeps the children from appearing twice when a row is reloaded.
        removeChildren(item);
        appendChildren(item, children);
    }

    /** Row click on an arrow (or the day's mode icon): open or close the row. */
    @Override
    public void onItemAction(TreeItem item, boolean expanded) {
        if (expanded) {
            int at = items.indexOf(item);
            // Children count as shown when the next row is deeper; e.g. a day at index 4 followed
            // by a session at 5 gives shown true, so onExpand gets append false.
            boolean shown = at >= 0 && at + 1 < items.size() && level((TreeItem) items.get(at + 1)) > level(item);
            onExpand(item, !shown);
        } else {
            if (item instanceof MonthSummary) {
                expandedKeys.remove(monthKey(((MonthSummary) item).getMonthStart()));
            } else if (item instanceof DaySummary) {
                expandedKeys.remove(weekKey(((DaySummary) item).getDayStart(), 0));
                expandedKeys.remove(weekKey(((DaySummary) item).getDayStart(), 1));
            }
            // Keys are dropped before the rows go, so the key set no longer lists this row as
            // open.
            removeChildren(item);
            notifyDataSetChanged();
        }
    }

    private void removeChildren(TreeItem item) {
        int at = items.indexOf(item);
        if (at < 0) {
            return;
        }
        // Removes the contiguous run of deeper rows after the item; with [month, day, session,
        // session, month], removing the first month's children deletes indexes 1 to 3 and stops at
        // the next month.
        while (at + 1 < items.size() && level((TreeItem) items.get(at + 1)) > level(item)) {
            items.remove(at + 1);
        }
    }

    /** Depth in the tree: months 0, days 1, sessions and fast rides 2 */
    private static int level(TreeItem item) {
        // Item types above 2 are capped at the session depth, so those rows never count as a
        // session's children.
        return Math.min(item.getItemType(), 2);
    }

    @Override
    public int getItemViewType(int position) {
        return ((TreeItem) items.get(position)).getItemType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The row that shows the item, -1 when none does. */
    public int positionOf(TreeItem item) {
        return items.indexOf(item);
    }

    @NonNull
    @Override
    public BaseRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is the item type: 0 months, 1 days, 2 sessions, and any other value the
        // fast-ride row; each holder sends a long click to onItemOptions.
        switch (viewType) {
            case 0:
                return new ContextEntryViewHolder(inflater.inflate(R.layout.list_item_month, parent, false), this, formatter, context) {
                    @Override
                    public void onItemLongClick(TreeItem item) {
                        onItemOptions(item);
                    }
                };
            case 1:
                return new ExtendedEntryViewHolder(inflater.inflate(R.layout.list_item_day, parent, false), this, formatter) {
                    @Override
                    public void onItemLongClick(TreeItem item) {
                        onItemOptions(item);
                    }
                };
            case 2:
                return sessionHolder(inflater.inflate(R.layout.list_item_session, parent, false));
            default:
                return new SummaryEntryViewHolder(inflater.inflate(R.layout.list_item_fast_ride, parent, false), this, formatter) {
                    @Override
                    public void onItemLongClick(TreeItem item) {
                        onItemOptions(item);
                    }
                };
        }
    }

    /** The session card: a tap opens the detail, the map button the map, the info button the options. */
    private BaseRowHolder sessionHolder(View view) {
        final SessionRowHolder holder = new SessionRowHolder(view, this, formatter, context) {
            @Override
            public void onItemClick(Session item, View view) {
                onSessionClicked(item, view);
            }

            @Override
            public void onPremiumClick() {
                onFreePremiumClicked();
            }

            @Override
            public void onWarningsClick(Session session) {
                onIssuesClicked(session);
            }

            @Override
            public void onPrimaryAction(Session session) {
                onSessionClicked(session, itemView);
            }

            @Override
            public void onSecondaryAction(Session session) {
                onItemOptions(session);
            }

            @Override
            public void onItemLongClick(TreeItem item) {
                onItemOptions(item);
            }
        };
        // Each click reads the holder's current adapter position instead of a captured item, since
        // holders are recycled; NO_POSITION, as for a row being removed or not yet laid out, makes
        // the click do nothing.
        view.findViewById(R.id.km_view).setOnClickListener(v -> { if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) onMapClicked((Session) items.get(holder.getAdapterPosition())); });
        view.findViewById(R.id.info_button_layout).setOnClickListener(v -> { if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) onItemOptions((TreeItem) items.get(holder.getAdapterPosition())); });
        return holder;
    }

    /** The running session's row (MainActivity.getCurrentRunDuration: its id) offers no edit or cut */
    @Override
    public void onBindViewHolder(@NonNull BaseRowHolder holder, int position) {
        TreeItem item = (TreeItem) items.get(position);
        // The running flag is set before bindItem so the holder sees it when drawing; outside
        // MainActivity the flag is left as it is.
        if (item instanceof Session && context instanceof MainActivity) {
            ((Session) item).setRunning(((Session) item).getId() == ((MainActivity) context).getCurrentRunDuration());
        }
        holder.bindItem(item);
    }
}
