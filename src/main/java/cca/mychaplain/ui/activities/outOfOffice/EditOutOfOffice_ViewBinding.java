/*
 * Connects EditOutOfOffice's annotated fields to views found under a source view and wires click
 * listeners that call its handler methods; unbind reverses all of it. Each lookup goes through
 * ButterKnife's Utils, which throws when an id is absent, using the description string to name the
 * field or method in the message. DebouncingOnClickListener filters rapid repeat taps, so one tap
 * runs one handler.
 */
package cca.mychaplain.ui.activities.outOfOffice;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.progressViews.TransparentRelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

public class EditOutOfOffice_ViewBinding implements Unbinder {
  /**
   * Set back to null by unbind, which uses it to detect a second unbind.
   */
  private EditOutOfOffice target;

  /**
   * Each clickable view is kept so unbind can detach its listener. The save button has only this
   * reference, because the activity has no field for it.
   */
  private View startDateView;
  private View endDateView;
  private View replacingChaplainView;
  private View deleteVacationView;
  private View saveVacationView;

  public EditOutOfOffice_ViewBinding(EditOutOfOffice target) {
    // The window's decor view contains the whole content layout, so every id in it can be found
    // from there.
    this(target, target.getWindow().getDecorView());
  }

  public EditOutOfOffice_ViewBinding(final EditOutOfOffice target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.startDate, "field 'startDate' and method 'showDateStart'");
    target.startDate = Utils.castView(view, R.id.startDate, "field 'startDate'", EditText.class);
    startDateView = view;
    // The anonymous listener holds the target activity until unbind clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDateStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.endDate, "field 'endDate' and method 'showDateEnd'");
    target.endDate = Utils.castView(view, R.id.endDate, "field 'endDate'", EditText.class);
    endDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showDateEnd();
      }
    });
    view = Utils.findRequiredView(source, R.id.replacer_chaplain, "field 'replacingChaplain' and method 'showReplacingChaplains'");
    target.replacingChaplain = Utils.castView(view, R.id.replacer_chaplain, "field 'replacingChaplain'", EditText.class);
    replacingChaplainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showReplacingChaplains();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_deleteVacation, "field 'deleteVacation' and method 'deleteVacation'");
    target.deleteVacation = Utils.castView(view, R.id.btn_deleteVacation, "field 'deleteVacation'", Button.class);
    deleteVacationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteVacation();
      }
    });
    // These two views get fields only and no click handler.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", TransparentRelativeViewWithLoader.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", TransparentToolbarView.class);
    // Only the method is bound here, so no field on the target is assigned.
    view = Utils.findRequiredView(source, R.id.btn_saveVacation, "method 'saveVacation'");
    saveVacationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveVacation();
      }
    });
  }

  @Override
  public void unbind() {
    EditOutOfOffice target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startDate = null;
    target.endDate = null;
    target.replacingChaplain = null;
    target.deleteVacation = null;
    target.progressBar = null;
    target.toolbarView = null;

    // Detaching the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    startDateView.setOnClickListener(null);
    startDateView = null;
    endDateView.setOnClickListener(null);
    endDateView = null;
    replacingChaplainView.setOnClickListener(null);
    replacingChaplainView = null;
    deleteVacationView.setOnClickListener(null);
    deleteVacationView = null;
    saveVacationView.setOnClickListener(null);
    saveVacationView = null;
  }
}
