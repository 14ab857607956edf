/*
 * Binds the social row's title and its left and right images from the row view, and clears all
 * three on unbind, which may run only once.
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

public class ConnectRecyclerViewAdapter$SocialViewHolder_ViewBinding implements Unbinder {
  private ConnectRecyclerViewAdapter.SocialViewHolder target;

  @UiThread
  public ConnectRecyclerViewAdapter$SocialViewHolder_ViewBinding(ConnectRecyclerViewAdapter.SocialViewHolder target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.textview_title, "field 'titleView'", TextView.class);
    target.rightImageView = Utils.findRequiredViewAsType(source, R.id.imageview_right, "field 'rightImageView'", ImageView.class);
    // Only this binding uses imageview_left; the about row binds just the title and the right
    // image.
    target.leftImageView = Utils.findRequiredViewAsType(source, R.id.imageview_left, "field 'leftImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConnectRecyclerViewAdapter.SocialViewHolder target = this.target;
    // A repeated unbind sees target null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.rightImageView = null;
    target.leftImageView = null;
  }
}
