/*
 * Lists category names for the Resources tab. The constructor filters the categories once through
 * getResourceCategoryListWithoutFeatures, and every position and count afterwards refers to that
 * filtered list. A tap hands the category to the fragment's listener.
 */
package cca.mychaplain.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cca.mychaplain.R;
import cca.mychaplain.models.ResourceCategory;
import cca.mychaplain.ui.activities.BaseActivity;
import cca.mychaplain.ui.fragments.ResourceCategoriesFragment;
import cca.mychaplain.ui.helpers.FormattingHelper;

import java.util.List;

/**
 * The category list of the Resources tab, without the featured category (it has its own strip).
 * A tap opens the category.
 */
public class ResourceCategoriesRecyclerViewAdapter extends RecyclerView.Adapter<ResourceCategoriesRecyclerViewAdapter.ViewHolder> {

    private final List<ResourceCategory> categories;
    private final ResourceCategoriesFragment.OnListFragmentInteractionListener listener;
    /**
     * Used as the inflater's context instead of the parent's.
     */
    private final BaseActivity activity;

    public ResourceCategoriesRecyclerViewAdapter(List<ResourceCategory> categories, ResourceCategoriesFragment.OnListFragmentInteractionListener listener, BaseActivity activity) {
        // Filtered once here; later changes to the passed list reach this adapter only if the
        // helper returned that same list.
        this.categories = FormattingHelper.getResourceCategoryListWithoutFeatures(categories);
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_resource_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ResourceCategory category = categories.get(position);
        // Names are decoded before display.
        holder.nameView.setText(FormattingHelper.decodeString(category.getName()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing.
                if (listener != null) {
                    listener.onListFragmentInteraction(category);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.category_name);
        }
    }
}
