/*
 * Binds the about row's title and right image from the row's own view and clears them on unbind; a
 * second unbind throws.
 */
package cca.mychaplain.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;

public class ConnectRecyclerViewAdapter$AboutViewHolder_ViewBinding implements Unbinder {
  private ConnectRecyclerViewAdapter.AboutViewHolder target;

  @UiThread
  public ConnectRecyclerViewAdapter$AboutViewHolder_ViewBinding(ConnectRecyclerViewAdapter.AboutViewHolder target,
      View source) {
    this.target = target;

    // The social row layout uses both ids as well, so each holder resolves them in its own
    // inflated view.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'titleView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview_right, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectRecyclerViewAdapter.AboutViewHolder target = this.target;
    // Nulling target first turns any later unbind into an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.imageView = null;
  }
}
