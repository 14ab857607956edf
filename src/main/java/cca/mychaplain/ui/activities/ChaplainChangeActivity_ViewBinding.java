/*
 * Connects ChaplainChangeActivity's annotated fields to views found under a root view and routes
 * editor actions from the company field to doneClicked. The one-argument constructor uses the
 * activity window's decor view as that root. unbind reverses every assignment and may run only
 * once.
 */
package cca.mychaplain.ui.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import com.google.android.material.textfield.TextInputLayout;

public class ChaplainChangeActivity_ViewBinding implements Unbinder {
  private ChaplainChangeActivity target;

  /**
   * Kept so that unbind can remove the editor listener attached below.
   */
  private View editCompanyView;

  @UiThread
  public ChaplainChangeActivity_ViewBinding(ChaplainChangeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChaplainChangeActivity_ViewBinding(final ChaplainChangeActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.chaplainLayout = Utils.findRequiredViewAsType(source, R.id.error_chaplain, "field 'chaplainLayout'", TextInputLayout.class);
    target.companyLayout = Utils.findRequiredViewAsType(source, R.id.error_company, "field 'companyLayout'", TextInputLayout.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", TransparentToolbarView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", RelativeViewWithLoader.class);
    view = Utils.findRequiredView(source, R.id.edit_company, "method 'doneClicked'");
    editCompanyView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        return target.doneClicked(textView, actionId, event);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChaplainChangeActivity target = this.target;
    // A second unbind fails fast instead of clearing a target that is already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chaplainLayout = null;
    target.companyLayout = null;
    target.toolbarView = null;
    target.progressBar = null;

    ((TextView) editCompanyView).setOnEditorActionListener(null);
    editCompanyView = null;
  }
}
