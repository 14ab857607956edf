/*
 * Binds TabActivity's five view fields by id from a given root view, which defaults to the
 * window's decor view, and unbind sets them back to null. findRequiredViewAsType fails with an
 * error naming the field when a view is missing or has the wrong type. The stored target serves as
 * the bound flag, so a second unbind throws.
 */
package cca.mychaplain.ui.activities;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.progressViews.TransparentRelativeViewWithLoader;

import com.google.android.material.tabs.TabLayout;

public class TabActivity_ViewBinding implements Unbinder {
  private TabActivity target;

  @UiThread
  public TabActivity_ViewBinding(TabActivity target) {
    // Uses the whole window as the search root, so the ids only need to exist somewhere in the
    // content set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TabActivity_ViewBinding(TabActivity target, View source) {
    this.target = target;

    target.mainPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mainPager'", ViewPager2.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.notificationCounterView = Utils.findRequiredViewAsType(source, R.id.notification_counter_hold_view, "field 'notificationCounterView'", RelativeLayout.class);
    target.notificationCounterValue = Utils.findRequiredViewAsType(source, R.id.notification_caunter_value, "field 'notificationCounterValue'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.main_progress_bar, "field 'progressBar'", TransparentRelativeViewWithLoader.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabActivity target = this.target;
    // target is set on binding and cleared here, so unbind can succeed once; a repeat call finds
    // null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainPager = null;
    target.tabs = null;
    target.notificationCounterView = null;
    target.notificationCounterValue = null;
    target.progressBar = null;
  }
}
