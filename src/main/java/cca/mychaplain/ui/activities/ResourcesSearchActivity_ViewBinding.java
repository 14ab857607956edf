/*
 * Binds the category container, progress loader and toolbar of ResourcesSearchActivity from a view
 * tree into its fields, using the window's decor view when no root is given. unbind clears those
 * fields and rejects a second call with an IllegalStateException.
 */
package cca.mychaplain.ui.activities;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.ToolbarView;

public class ResourcesSearchActivity_ViewBinding implements Unbinder {
  private ResourcesSearchActivity target;

  public ResourcesSearchActivity_ViewBinding(ResourcesSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ResourcesSearchActivity_ViewBinding(ResourcesSearchActivity target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong type stops binding with an
    // error naming the field.
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.category_fragment, "field 'frameLayout'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", RelativeViewWithLoader.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar_view, "field 'toolbarView'", ToolbarView.class);
  }

  @Override
  public void unbind() {
    ResourcesSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any later unbind call throw.
    this.target = null;

    target.frameLayout = null;
    target.progressBar = null;
    target.toolbarView = null;
  }
}
