/*
 * Connects RequestContactActivity to its views. The constructor finds each required view by id,
 * stores it in the activity's fields, and adds debounced click listeners that call
 * showContactMethodDialog, showRequestTypeDialog and submit. The three clickable views are also
 * kept here so unbind can remove their listeners. unbind may run once: it clears the activity's
 * view fields and the listeners, and a second call throws.
 */
package cca.mychaplain.ui.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.AuthEditText;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import com.google.android.material.textfield.TextInputLayout;

public class RequestContactActivity_ViewBinding implements Unbinder {
  private RequestContactActivity target;

  /**
   * These three fields are kept only so unbind can detach the listeners; the submit button has no
   * matching field in the activity.
   */
  private View editContactMethodView;

  private View editRequestTypeView;

  private View submitButtonView;

  /**
   * Uses the window's decor view as the root, so the whole activity view tree is searched.
   */
  public RequestContactActivity_ViewBinding(RequestContactActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RequestContactActivity_ViewBinding(final RequestContactActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field in the error raised when a required view is missing
    // or has the wrong type.
    target.requestTypeLayout = Utils.findRequiredViewAsType(source, R.id.error_request_type, "field 'requestTypeLayout'", TextInputLayout.class);
    target.contactMethodLayout = Utils.findRequiredViewAsType(source, R.id.error_contact_method, "field 'contactMethodLayout'", TextInputLayout.class);
    target.requestMessageEditText = Utils.findRequiredViewAsType(source, R.id.edittext_message, "field 'requestMessageEditText'", AuthEditText.class);
    // One lookup serves both the editContactMeth field and the showContactMethodDialog click
    // handler.
    view = Utils.findRequiredView(source, R.id.edit_contact_method, "field 'editContactMeth' and method 'showContactMethodDialog'");
    target.editContactMeth = Utils.castView(view, R.id.edit_contact_method, "field 'editContactMeth'", AuthEditText.class);
    editContactMethodView = view;
    // A debouncing listener drops rapid repeat clicks, so one tap opens at most one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showContactMethodDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_request_type, "field 'editRequestType' and method 'showRequestTypeDialog'");
    target.editRequestType = Utils.castView(view, R.id.edit_request_type, "field 'editRequestType'", AuthEditText.class);
    editRequestTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRequestTypeDialog();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", RelativeViewWithLoader.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar_view, "field 'toolbarView'", TransparentToolbarView.class);
    // The submit button is looked up only to attach the click handler that calls submit.
    view = Utils.findRequiredView(source, R.id.button_submit, "method 'submit'");
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    RequestContactActivity target = this.target;
    // The target is cleared first, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.requestTypeLayout = null;
    target.contactMethodLayout = null;
    target.requestMessageEditText = null;
    target.editContactMeth = null;
    target.editRequestType = null;
    target.progressBar = null;
    target.toolbarView = null;

    // Removing the listeners drops their references to the activity.
    editContactMethodView.setOnClickListener(null);
    editContactMethodView = null;
    editRequestTypeView.setOnClickListener(null);
    editRequestTypeView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
