/*
 * Connects the registration fragment to its inflated layout. The constructor looks up each
 * required view by id, assigns the fragment's bound fields, and attaches listeners that forward
 * taps to showTerms, photoOptions and register, and editor actions to doneClicked. The views that
 * carry listeners are kept in fields so that unbind can detach those listeners after clearing the
 * fragment's fields. unbind may run only once.
 */
package cca.mychaplain.ui.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cca.mychaplain.R;

import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserRegistrationFragment_ViewBinding implements Unbinder {
  /**
   * A null target marks the bindings as already cleared.
   */
  private UserRegistrationFragment target;

  private View termsView;

  private View imageContainerView;

  private View joinButtonView;

  private View confirmPasswordView;

  public UserRegistrationFragment_ViewBinding(final UserRegistrationFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view has a different type; the
    // quoted text names the member in that error.
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", CircleImageView.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.error_email, "field 'emailLayout'", TextInputLayout.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.error_name, "field 'nameLayout'", TextInputLayout.class);
    target.mobilePhoneLayout = Utils.findRequiredViewAsType(source, R.id.error_mobile_phone, "field 'mobilePhoneLayout'", TextInputLayout.class);
    target.mobilePhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_mobile_phone, "field 'mobilePhoneEdit'", EditText.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.error_password, "field 'passwordLayout'", TextInputLayout.class);
    target.confirmPasswordLayout = Utils.findRequiredViewAsType(source, R.id.error_confirm_password, "field 'confirmPasswordLayout'", TextInputLayout.class);
    // The terms view serves as both a field and a click source, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.terms_and_conditions, "field 'termsTextView' and method 'showTerms'");
    target.termsTextView = Utils.castView(view, R.id.terms_and_conditions, "field 'termsTextView'", TextView.class);
    termsView = view;
    // The debouncing listener ignores a further click that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTerms();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_image_container, "method 'photoOptions'");
    imageContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.photoOptions();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_join_now, "method 'register'");
    joinButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_confirm_password, "method 'doneClicked'");
    confirmPasswordView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The boolean from doneClicked is returned as is, so true consumes the action.
        return target.doneClicked(p0, p1, p2);
      }
    });
  }

  @Override
  public void unbind() {
    UserRegistrationFragment target = this.target;
    // A second call throws instead of failing on the already-nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageProfile = null;
    target.emailLayout = null;
    target.nameLayout = null;
    target.mobilePhoneLayout = null;
    target.mobilePhoneEdit = null;
    target.passwordLayout = null;
    target.confirmPasswordLayout = null;
    target.termsTextView = null;

    // Detaching the listeners drops the views' references to the fragment.
    termsView.setOnClickListener(null);
    termsView = null;
    imageContainerView.setOnClickListener(null);
    imageContainerView = null;
    joinButtonView.setOnClickListener(null);
    joinButtonView = null;
    ((TextView) confirmPasswordView).setOnEditorActionListener(null);
    confirmPasswordView = null;
  }
}
