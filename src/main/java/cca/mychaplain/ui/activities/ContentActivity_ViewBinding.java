/*
 * Binds ContentActivity's WebView, loader and toolbar fields to views under a root view, the
 * activity's decor view unless one is passed, and nulls them in unbind.
 */
package cca.mychaplain.ui.activities;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

public class ContentActivity_ViewBinding implements Unbinder {
  private ContentActivity target;

  @UiThread
  public ContentActivity_ViewBinding(ContentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContentActivity_ViewBinding(ContentActivity target, View source) {
    this.target = target;

    // Each lookup throws when its id is absent or the view is of another type.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", RelativeViewWithLoader.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", TransparentToolbarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContentActivity target = this.target;
    // A cleared target means unbind already ran, so a second call is rejected with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressBar = null;
    target.toolbarView = null;
  }
}
