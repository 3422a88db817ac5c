/*
 * Shows export sections as a collapsible list in a recycler view, flattening each section into a
 * header row followed by its items when it is expanded. Every position is mapped back to a header
 * or an item by walking the sections in order and counting the rows each one takes, so
 * getItemCount, getItemViewType and binding share one layout. Clicking a header flips its expanded
 * flag and refreshes the whole list.
 */
package app.filter;

import com.dranotia.skitracker.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.ExportItem;
import app.model.ExportSection;

public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.SectionViewHolder> {

    private Context context;
    private ArrayList<ExportSection> sections;

    /**
     * Only TYPE_HEADER is tested in onCreateViewHolder; every other type gets the item row layout.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_ITEM = 1;

    public SectionAdapter(Context context, ArrayList<ExportSection> sections) {
        this.context = context;
        this.sections = sections;
    }

    public abstract class SectionViewHolder extends RecyclerView.ViewHolder {
        public SectionViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends SectionViewHolder {

        private RelativeLayout headerLayout;
        private TextView titleText;
        private ImageView arrowIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.header_layout);
            titleText = itemView.findViewById(R.id.header_text);
            arrowIcon = itemView.findViewById(R.id.arrow_icon);
        }
    }

    public class ItemViewHolder extends SectionViewHolder {

        private TextView rowTitle;
        private TextView rowValue;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rowTitle = itemView.findViewById(R.id.row_title);
            rowValue = itemView.findViewById(R.id.row_value);
        }
    }

    /**
     * Counts one row per header plus the item rows of expanded sections, returning the section
     * whose header sits at position, or null for item positions and positions past the end.
     */
    private ExportSection getSectionAt(int position) {
        int index = 0;
        for (ExportSection section : sections) {
            if (position == index) {
                return section;
            }
            index++;
            if (!section.isExpanded()) continue;
            index += section.getItems().size();
        }
        return null;
    }

    /**
     * Returns true if the position is a header row.
     */
    private boolean isHeaderPosition(int position) {
        // With sections A expanded with 2 items, B collapsed with 3 and C expanded with 1, headers
        // sit at 0, 3 and 4, and items fill 1, 2 and 5.
        int index = 0;
        for (ExportSection section : sections) {
            if (position == index) {
                return true;
            }
            index++;
            if (section.isExpanded()) {
                index += section.getItems().size();
            }
        }
        return false;
    }

    /**
     * Uses the same walk but steps over each header before testing the items of expanded sections,
     * returning null when position is a header or out of range.
     */
    private ExportItem getRowAt(int position) {
        int index = 0;
        for (ExportSection section : sections) {
            // Ignore header row
            index++;
            if (!section.isExpanded()) continue;
            for (ExportItem row : section.getItems()) {
                if (index == position) {
                    return row;
                }
                index++;
            }
        }
        return null;
    }

    public void bindHolder(final SectionViewHolder holder, final int position) {
        if (isHeaderPosition(position)) {
            final ExportSection section = getSectionAt(position);
            if (section != null) {
                HeaderViewHolder header = (HeaderViewHolder)holder;
                header.titleText.setText(section.getTitle());
                header.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A full refresh is needed because expanding or collapsing shifts the
                        // positions of every later row.
                        section.setExpanded(!section.isExpanded());
                        SectionAdapter.this.notifyDataSetChanged();
                    }
                });
                if (section.isExpanded()) {
                    header.arrowIcon.setImageResource(R.drawable.arrow_down);
                } else {
                    header.arrowIcon.setImageResource(R.drawable.arrow_right);
                }
            }
        } else {
            ExportItem row = this.getRowAt(position);
            if (row != null) {
                // The cast holds because getItemViewType uses the same isHeaderPosition test that
                // chose this holder's type.
                ItemViewHolder item = (ItemViewHolder)holder;
                item.rowTitle.setText(row.getLabel());
                item.rowValue.setText(row.getPath());
            }
        }
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        switch (type) {
            case TYPE_HEADER:
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_item_header, viewGroup, false);
                return new HeaderViewHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_row, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row per section header plus the items of expanded sections; the three sections in
        // the example above give 6.
        int count = 0;
        for (ExportSection section : sections) {
            count++;
            if (section.isExpanded()) {
                count += section.getItems().size();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull SectionViewHolder holder, int position) {
        bindHolder(holder, position);
    }
}
