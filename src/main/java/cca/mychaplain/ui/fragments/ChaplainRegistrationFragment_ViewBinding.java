/*
 * Connects a ChaplainRegistrationFragment to its inflated layout: each required view is found by
 * id, cast and stored in the fragment's field, and listeners are attached that forward focus,
 * text, editor and click events to the fragment's methods. The constructor must receive the
 * inflated root; unbind then reverses it by nulling the fragment's fields and detaching every
 * listener it added. Both code fields get focus and text listeners, the company field also an
 * editor action listener, and the location field, next button and outer container get click
 * listeners.
 */
package cca.mychaplain.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.AuthEditText;

import com.google.android.material.textfield.TextInputLayout;

public class ChaplainRegistrationFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which is how a second unbind call is detected.
   */
  private ChaplainRegistrationFragment target;

  /**
   * Views that received listeners, kept so unbind can detach them; the error layouts and progress
   * bar get no listeners and are not kept.
   */
  private View nextButtonView;

  private View editLocationView;

  private View editCompanyView;

  /**
   * The same watcher instance is needed later for removeTextChangedListener, so each one is kept
   * in a field.
   */
  private TextWatcher companyTextWatcher;

  private View editChaplainView;

  private TextWatcher chaplainTextWatcher;

  private View registrationContainerView;

  public ChaplainRegistrationFragment_ViewBinding(final ChaplainRegistrationFragment target,
      View source) {
    this.target = target;

    View view;
    // The Utils lookups fail with the quoted description when the id is missing or the view has
    // another type, so a layout lacking any of these ids fails at bind time.
    target.chaplainLayout = Utils.findRequiredViewAsType(source, R.id.error_chaplain, "field 'chaplainLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.edit_chaplain, "field 'chaplainEditField', method 'editTextFocusChange', and method 'chaplainCodeChanged'");
    target.chaplainEditField = Utils.castView(view, R.id.edit_chaplain, "field 'chaplainEditField'", AuthEditText.class);
    editChaplainView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.editTextFocusChange(p0, p1);
      }
    });
    // Forwards the full current text on every change so chaplainCodeChanged can compare it with
    // the resolved code; the other two callbacks are left empty.
    chaplainTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.chaplainCodeChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(chaplainTextWatcher);
    target.companyLayout = Utils.findRequiredViewAsType(source, R.id.error_company, "field 'companyLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.edit_company, "field 'companyEditField', method 'doneClicked', method 'editTextFocusChange', and method 'companyCodeChanged'");
    target.companyEditField = Utils.castView(view, R.id.edit_company, "field 'companyEditField'", AuthEditText.class);
    editCompanyView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.doneClicked(p0, p1);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.editTextFocusChange(p0, p1);
      }
    });
    // Same forwarding as the chaplain watcher, feeding companyCodeChanged.
    companyTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.companyCodeChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(companyTextWatcher);
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.error_location, "field 'locationLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.edit_location, "field 'locationEditField' and method 'showLocationsDialog'");
    target.locationEditField = Utils.castView(view, R.id.edit_location, "field 'locationEditField'", AuthEditText.class);
    editLocationView = view;
    // Debouncing click listeners skip further clicks until a reset posted after the first one has
    // run, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLocationsDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_next, "field 'nextButton' and method 'next'");
    target.nextButton = Utils.castView(view, R.id.button_next, "field 'nextButton'", Button.class);
    nextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.next();
      }
    });
    target.buttonProgress = Utils.findRequiredViewAsType(source, R.id.progress_button, "field 'buttonProgress'", ProgressBar.class);
    // The container has no field in the fragment; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.layout_registration_container, "method 'hideKeyboardAndLoseFocus'");
    registrationContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideKeyboardAndLoseFocus();
      }
    });
  }

  @Override
  public void unbind() {
    ChaplainRegistrationFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fragment's view fields so it holds no views after teardown.
    target.chaplainLayout = null;
    target.chaplainEditField = null;
    target.companyLayout = null;
    target.companyEditField = null;
    target.locationLayout = null;
    target.locationEditField = null;
    target.nextButton = null;
    target.buttonProgress = null;

    // Detaches each listener from the exact view it was attached to, then drops the kept
    // references.
    editChaplainView.setOnFocusChangeListener(null);
    ((TextView) editChaplainView).removeTextChangedListener(chaplainTextWatcher);
    chaplainTextWatcher = null;
    editChaplainView = null;
    ((TextView) editCompanyView).setOnEditorActionListener(null);
    editCompanyView.setOnFocusChangeListener(null);
    ((TextView) editCompanyView).removeTextChangedListener(companyTextWatcher);
    companyTextWatcher = null;
    editCompanyView = null;
    editLocationView.setOnClickListener(null);
    editLocationView = null;
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    registrationContainerView.setOnClickListener(null);
    registrationContainerView = null;
  }
}
