/*
 * Connects a ResourceCategoriesFragment to its layout: assigns both list views and routes clicks
 * on the wrapper view to openForgiveMeNow, while unbind releases all of these.
 */
package cca.mychaplain.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cca.mychaplain.R;

public class ResourceCategoriesFragment_ViewBinding implements Unbinder {
    private ResourceCategoriesFragment target;

    /**
     * Kept so unbind can detach the click listener set on it.
     */
    private View forgiveMeNowWrapper;

    public ResourceCategoriesFragment_ViewBinding(final ResourceCategoriesFragment target,
                                                  View source) {
        this.target = target;

        target.categoriesRecyclerView = Utils.findRequiredViewAsType(source, R.id.categories_list, "field 'categoriesRecyclerView'", RecyclerView.class);
        target.featuresRecyclerView = Utils.findRequiredViewAsType(source, R.id.features_list, "field 'featuresRecyclerView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.textview_categories_forgive_me_now_wrapper, "method 'openForgiveMeNow'");
        forgiveMeNowWrapper = view;
        // ButterKnife's debouncing listener drops rapid repeated clicks before calling the
        // fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openForgiveMeNow();
            }
        });
    }

    @Override
    public void unbind() {
        ResourceCategoriesFragment target = this.target;
        // Unbinding twice throws; removing the listener stops the wrapper calling into a released
        // fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.categoriesRecyclerView = null;
        target.featuresRecyclerView = null;

        forgiveMeNowWrapper.setOnClickListener(null);
        forgiveMeNowWrapper = null;
    }
}
