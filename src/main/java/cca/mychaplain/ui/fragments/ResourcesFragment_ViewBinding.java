/*
 * Fills the three view fields of ResourcesFragment from the inflated layout, failing if any id is
 * missing or of another type. On unbind it clears them again, so the fragment holds no views once
 * its view is gone.
 */
package cca.mychaplain.ui.fragments;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.toolbars.ToolbarView;

import com.google.android.material.tabs.TabLayout;

public class ResourcesFragment_ViewBinding implements Unbinder {
  private ResourcesFragment target;

  public ResourcesFragment_ViewBinding(ResourcesFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbarView, "field 'toolbarView'", ToolbarView.class);
  }

  @Override
  public void unbind() {
    ResourcesFragment target = this.target;
    // A second unbind throws, since the first call drops the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.toolbarView = null;
  }
}
