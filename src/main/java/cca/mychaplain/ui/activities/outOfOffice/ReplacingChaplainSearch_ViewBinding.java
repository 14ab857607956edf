/*
 * Resolves the six views the replacing-chaplain search screen uses by id, writes them into its
 * fields and nulls them again on unbind. The edit text and the adapter are not set here; the
 * activity fills those itself in onCreate. Construction must come after the layout is set, since
 * every lookup is required.
 */
package cca.mychaplain.ui.activities.outOfOffice;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.progressViews.TransparentRelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

public class ReplacingChaplainSearch_ViewBinding implements Unbinder {
  private ReplacingChaplainSearch target;

  @UiThread
  public ReplacingChaplainSearch_ViewBinding(ReplacingChaplainSearch target) {
    // Uses the decor view as root, so ids anywhere in the activity's content are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReplacingChaplainSearch_ViewBinding(ReplacingChaplainSearch target, View source) {
    this.target = target;

    // Each lookup fails straight away if its id is missing or the view has another type, instead
    // of leaving a null field.
    target.searchedList = Utils.findRequiredViewAsType(source, R.id.searchedChaplainList, "field 'searchedList'", RecyclerView.class);
    target.searcher = Utils.findRequiredViewAsType(source, R.id.searcher, "field 'searcher'", SearchView.class);
    target.mrProgress = Utils.findRequiredViewAsType(source, R.id.progress_search, "field 'mrProgress'", ProgressBar.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_bar, "field 'searchView'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", TransparentRelativeViewWithLoader.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", TransparentToolbarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReplacingChaplainSearch target = this.target;
    // Throws on a repeated unbind, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchedList = null;
    target.searcher = null;
    target.mrProgress = null;
    target.searchView = null;
    target.progressBar = null;
    target.toolbarView = null;
  }
}
