/*
 * Binds the chaplain name text view of a search result row and clears it on unbind; a second
 * unbind throws.
 */
package cca.mychaplain.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;

public class ReplacingChaplainAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ReplacingChaplainAdapter.ViewHolder target;

  @UiThread
  public ReplacingChaplainAdapter$ViewHolder_ViewBinding(ReplacingChaplainAdapter.ViewHolder target, View source) {
    this.target = target;

    // Fails at construction if the row has no searched_chaplain_name TextView.
    target.searchedChaplain = Utils.findRequiredViewAsType(source, R.id.searched_chaplain_name, "field 'searchedChaplain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReplacingChaplainAdapter.ViewHolder target = this.target;
    // Nulling target first makes any repeated unbind an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchedChaplain = null;
  }
}
