/*
 * Finds the out-of-office screen's list, loader, placeholder text and toolbar by id and assigns
 * them to the activity's fields, then clears them on unbind. All lookups run once, in the
 * constructor. unbind nulls its own reference before clearing the fields, so each instance can be
 * unbound only once.
 */
package cca.mychaplain.ui.activities.outOfOffice;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.progressViews.TransparentRelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

public class MyOutOfOffice_ViewBinding implements Unbinder {
  private MyOutOfOffice target;

  @UiThread
  public MyOutOfOffice_ViewBinding(MyOutOfOffice target) {
    // Searches from the window's decor view, so the ids are resolved across the activity's whole
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyOutOfOffice_ViewBinding(MyOutOfOffice target, View source) {
    this.target = target;

    target.vacationRecycleView = Utils.findRequiredViewAsType(source, R.id.vacationsList, "field 'vacationRecycleView'", RecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", TransparentRelativeViewWithLoader.class);
    target.noItemPlaceholder = Utils.findRequiredViewAsType(source, R.id.no_posts_textview, "field 'noItemPlaceholder'", TextView.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", TransparentToolbarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyOutOfOffice target = this.target;
    // A second call finds target already null and throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vacationRecycleView = null;
    target.progressBar = null;
    target.noItemPlaceholder = null;
    target.toolbarView = null;
  }
}
