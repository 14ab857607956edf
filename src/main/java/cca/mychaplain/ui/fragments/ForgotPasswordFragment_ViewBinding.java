/*
 * Connects a ForgotPasswordFragment to its inflated layout: it stores the email layout and field
 * in the fragment, forwards editor actions with their key event to doneClicked, and sends clicks
 * on the reset button to forgotPassword. unbind nulls those fields and detaches both listeners,
 * and throws if called twice.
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

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordFragment target;

  private View forgotPasswordButtonView;

  private View editEmailView;

  public ForgotPasswordFragment_ViewBinding(final ForgotPasswordFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description when the id is missing or the view has another
    // type.
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.error_email, "field 'emailLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.edit_email, "field 'emailEditField' and method 'doneClicked'");
    target.emailEditField = Utils.castView(view, R.id.edit_email, "field 'emailEditField'", EditText.class);
    editEmailView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Forwards the key event as well, since this doneClicked takes three arguments; its result
        // tells the TextView whether the action was consumed.
        return target.doneClicked(p0, p1, p2);
      }
    });
    // The reset button has no field in the fragment; only its click handler is bound, through a
    // debouncing listener.
    view = Utils.findRequiredView(source, R.id.button_forgot_password, "method 'forgotPassword'");
    forgotPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPassword();
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    // Nulling target first makes any later unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailLayout = null;
    target.emailEditField = null;

    ((TextView) editEmailView).setOnEditorActionListener(null);
    editEmailView = null;
    forgotPasswordButtonView.setOnClickListener(null);
    forgotPasswordButtonView = null;
  }
}
