/*
 * Maps between two position spaces: the rows of this adapter, and the base adapter's positions
 * without the headers. setSections turns each section's base position into its header's row here,
 * and sectionedToBase reverses this by subtracting the headers at or before a row. View types
 * shift by one so header rows and base rows never share a type, and each kind goes to its own
 * create and bind path.
 */
package cca.mychaplain.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps a base adapter and puts a title row before the first item of each section. The base
 * adapter creates and binds its own rows and is given its own positions.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Base view types are shifted by one so they never equal this one. */
    private static final int SECTION_TYPE = 0;

    private final Context context;
    private final int sectionLayout;
    private final int sectionTitleId;
    private final RecyclerView.Adapter baseAdapter;
    /** Keyed by the section's position in this adapter (its header row). */
    private final SparseArray<Section> sections = new SparseArray<>();

    public SectionedRecyclerViewAdapter(Context context, @LayoutRes int sectionLayout, @IdRes int sectionTitleId,
                                        RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionLayout = sectionLayout;
        this.sectionTitleId = sectionTitleId;
        this.baseAdapter = baseAdapter;
    }

    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public SectionViewHolder(View view, int titleId) {
            super(view);
            title = view.findViewById(titleId);
        }
    }

    /** Sections are given in order of firstPosition. */
    public void setSections(Section[] newSections) {
        // Example: sections at base 0 and 3 get rows 0 and 4, and with 5 base items the rows read
        // H, 0, 1, 2, H, 3, 4.
        sections.clear();
        int offset = 0;
        for (Section section : newSections) {
            section.sectionedPosition = section.firstPosition + offset;
            // Each section's row is its base position plus the number of headers before it, so
            // sections must come sorted by firstPosition.
            sections.append(section.sectionedPosition, section);
            offset++;
        }
        // Every row may move, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    private boolean isSectionHeader(int position) {
        return sections.get(position) != null;
    }

    private int sectionedToBase(int position) {
        // Counts headers at or before the row; SparseArray keeps keys sorted, so the loop can stop
        // at the first one past it.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > position) break;
            offset++;
        }
        // Row 5 in the example has headers at 0 and 4 before it, so it maps to base position 3.
        return position - offset;
    }

    @Override
    public int getItemViewType(int position) {
        // A header row returns 0 and base types return one more than their own value, so a base
        // type of 0 becomes 1.
        return isSectionHeader(position) ? SECTION_TYPE : baseAdapter.getItemViewType(sectionedToBase(position)) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionLayout, parent, false);
            return new SectionViewHolder(view, sectionTitleId);
        }
        // The shift is undone before the base adapter sees the type.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeader(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            // The base adapter binds its own holder at its own position.
            baseAdapter.onBindViewHolder(holder, sectionedToBase(position));
        }
    }

    @Override
    public int getItemCount() {
        // Each section adds exactly one header row.
        return baseAdapter.getItemCount() + sections.size();
    }
}
