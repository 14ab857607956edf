/*
 * Looks up the five view fields of an article row holder by id and expected type inside the given
 * root view and assigns them to the holder. The binding keeps the holder until unbind, which nulls
 * every field and drops the holder, so a second call is rejected.
 */
package cca.mychaplain.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;

public class ResourceArticlesRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ResourceArticlesRecyclerViewAdapter.ViewHolder target;

  public ResourceArticlesRecyclerViewAdapter$ViewHolder_ViewBinding(ResourceArticlesRecyclerViewAdapter.ViewHolder target,
          View source) {
    this.target = target;

    // Each lookup is required: if the root view lacks the id or holds a different view type,
    // construction fails, and the quoted field name labels that error.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.article_title, "field 'titleView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.article_description, "field 'descriptionView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.article_time, "field 'timeView'", TextView.class);
    target.categoryView = Utils.findRequiredViewAsType(source, R.id.article_category, "field 'categoryView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.article_image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ResourceArticlesRecyclerViewAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran once, so repeated calls throw rather than silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding forgets the holder before clearing its fields, so neither object keeps views
    // alive after this call.
    this.target = null;

    target.titleView = null;
    target.descriptionView = null;
    target.timeView = null;
    target.categoryView = null;
    target.imageView = null;
  }
}
