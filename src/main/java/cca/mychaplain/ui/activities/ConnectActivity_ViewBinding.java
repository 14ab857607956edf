/*
 * Binds ConnectActivity's list and toolbar fields to views under a root, by default the activity's
 * decor view, and clears them again in unbind.
 */
package cca.mychaplain.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

public class ConnectActivity_ViewBinding implements Unbinder {
  private ConnectActivity target;

  @UiThread
  public ConnectActivity_ViewBinding(ConnectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectActivity_ViewBinding(ConnectActivity target, View source) {
    this.target = target;

    // Throws if either view is missing or of the wrong type, naming the field in the message.
    target.aboutRecycleView = Utils.findRequiredViewAsType(source, R.id.recycleview_about, "field 'aboutRecycleView'", RecyclerView.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", TransparentToolbarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectActivity target = this.target;
    // Calling unbind a second time is rejected with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.aboutRecycleView = null;
    target.toolbarView = null;
  }
}
