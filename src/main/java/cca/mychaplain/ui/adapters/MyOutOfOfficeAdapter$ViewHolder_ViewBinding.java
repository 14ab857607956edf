/*
 * Binds the vacation row's start date, end date and replacing chaplain text views from the row
 * view, and nulls them on unbind.
 */
package cca.mychaplain.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;

public class MyOutOfOfficeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyOutOfOfficeAdapter.ViewHolder target;

  @UiThread
  public MyOutOfOfficeAdapter$ViewHolder_ViewBinding(MyOutOfOfficeAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each id must exist in the row layout and be a TextView, or construction fails.
    target.startDate = Utils.findRequiredViewAsType(source, R.id.startDate, "field 'startDate'", TextView.class);
    target.endDate = Utils.findRequiredViewAsType(source, R.id.endDate, "field 'endDate'", TextView.class);
    target.replChaplain = Utils.findRequiredViewAsType(source, R.id.replacing_chaplain, "field 'replChaplain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyOutOfOfficeAdapter.ViewHolder target = this.target;
    // Target is cleared before the fields, so unbind works once and throws afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startDate = null;
    target.endDate = null;
    target.replChaplain = null;
  }
}
