/*
 * Finds the progress loader and toolbar of ResourceCategoryItemActivity in the given view tree and
 * stores them in its fields. unbind clears both fields and throws if they were already cleared.
 */
package cca.mychaplain.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

public class ResourceCategoryItemActivity_ViewBinding implements Unbinder {
  private ResourceCategoryItemActivity target;

  public ResourceCategoryItemActivity_ViewBinding(ResourceCategoryItemActivity target) {
    // Searches the window's decor view, which covers the whole activity view tree.
    this(target, target.getWindow().getDecorView());
  }

  public ResourceCategoryItemActivity_ViewBinding(ResourceCategoryItemActivity target, View source) {
    this.target = target;

    // Binding fails with an error naming the field if either view is missing or has the wrong
    // type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", RelativeViewWithLoader.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar_view, "field 'toolbarView'", TransparentToolbarView.class);
  }

  @Override
  public void unbind() {
    ResourceCategoryItemActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.toolbarView = null;
  }
}
