/*
 * Connects a ResourceArticlesFragment to its inflated layout: the constructor looks up each
 * required view by ID and assigns it to the fragment's fields, and unbind sets them back to null.
 */
package cca.mychaplain.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;

public class ResourceArticlesFragment_ViewBinding implements Unbinder {
    private ResourceArticlesFragment target;

    public ResourceArticlesFragment_ViewBinding(ResourceArticlesFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if a view is missing or of another type, so the layout
        // must hold all five IDs.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.article_list, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.emptyViewTitle = Utils.findRequiredViewAsType(source, R.id.empty_view_title, "field 'emptyViewTitle'", TextView.class);
        target.emptyViewText = Utils.findRequiredViewAsType(source, R.id.empty_view_text, "field 'emptyViewText'", TextView.class);
    }

    @Override
    public void unbind() {
        ResourceArticlesFragment target = this.target;
        // A second unbind throws; after the first, the fragment's null checks on these fields keep
        // late callbacks off the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.emptyView = null;
        target.emptyViewTitle = null;
        target.emptyViewText = null;
    }
}
