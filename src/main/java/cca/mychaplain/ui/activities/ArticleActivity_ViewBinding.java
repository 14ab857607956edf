/*
 * ButterKnife binding that fills ArticleActivity's webView, progressView and toolbarView fields
 * from a view tree and clears them again. The one-argument constructor searches the window's decor
 * view, so it must run after setContentView; each lookup throws, naming the field, when its id is
 * missing or the view has another type. unbind nulls the three fields and throws if called a
 * second time.
 */
package cca.mychaplain.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.helpers.WebViewExtension;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

public class ArticleActivity_ViewBinding implements Unbinder {
  private ArticleActivity target;

  public ArticleActivity_ViewBinding(ArticleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ArticleActivity_ViewBinding(ArticleActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.article_webview, "field 'webView'", WebViewExtension.class);
    target.progressView = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progressView'", RelativeViewWithLoader.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", TransparentToolbarView.class);
  }

  @Override
  public void unbind() {
    ArticleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressView = null;
    target.toolbarView = null;
  }
}
