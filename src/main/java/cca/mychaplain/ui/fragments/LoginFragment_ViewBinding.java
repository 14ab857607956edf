/*
 * Connects LoginFragment's annotated views and handlers to the inflated layout. The constructor
 * looks up each required view, assigns it to the fragment's field, and installs listeners that
 * forward editor actions and clicks to doneClicked, openRegistration, openForgotPassword and
 * login. unbind undoes this by nulling the fields and removing the listeners; a second call throws
 * because the target has already been cleared.
 */
package cca.mychaplain.ui.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cca.mychaplain.R;

import com.google.android.material.textfield.TextInputLayout;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * These references are kept only so that unbind can remove the listeners it installed.
   */
  private View editPasswordView;
  private View signUpView;
  private View forgotPasswordView;
  private View loginButtonView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.error_email, "field 'emailLayout'", TextInputLayout.class);
    target.emailEditField = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'emailEditField'", EditText.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.error_password, "field 'passwordLayout'", TextInputLayout.class);
    View view;
    // One lookup serves both the password field and the editor-action listener; the description
    // string names both in the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.edit_password, "field 'passwordEditField' and method 'doneClicked'");
    target.passwordEditField = Utils.castView(view, R.id.edit_password, "field 'passwordEditField'", EditText.class);
    editPasswordView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.doneClicked(p0, p1, p2);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_sign_up, "method 'openRegistration'");
    signUpView = view;
    // DebouncingOnClickListener ignores rapid repeated taps, so one burst of taps opens one
    // screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openRegistration();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_forgot_password, "method 'openForgotPassword'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openForgotPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_login, "method 'login'");
    loginButtonView = view;
    // Login clicks are debounced as well, which keeps a double tap from sending two login
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // Clearing target first makes any later call fail here instead of touching fields a second
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailLayout = null;
    target.emailEditField = null;
    target.passwordLayout = null;
    target.passwordEditField = null;

    ((TextView) editPasswordView).setOnEditorActionListener(null);
    editPasswordView = null;
    signUpView.setOnClickListener(null);
    signUpView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
