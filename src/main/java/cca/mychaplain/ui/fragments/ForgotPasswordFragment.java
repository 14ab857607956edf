/*
 * Asks for an email, checks it locally, and posts it to a password reset request, reporting the
 * outcome in a Toast. The button and the keyboard's done action both lead to forgotPassword, which
 * sends nothing unless dataIsValid passes. dataIsValid also sets or clears the field's error. The
 * activity's progress bar is shown while the request runs and hidden in both callbacks, which
 * assumes the host is an AuthenticationActivity.
 */
package cca.mychaplain.ui.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import cca.mychaplain.R;
import cca.mychaplain.models.RestError;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.activities.AuthenticationActivity;
import cca.mychaplain.validation.ValidationEnum;
import cca.mychaplain.validation.ValidationResult;
import cca.mychaplain.validation.ValidationService;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordFragment extends BaseFragment {

    /**
     * Obtained once in the constructor from ServiceGenerator and used only for the reset request.
     */
    NetworkService networkService;

    @BindView(R.id.error_email)
    TextInputLayout emailLayout;

    @BindView(R.id.edit_email)
    EditText emailEditField;

    public ForgotPasswordFragment() {
        this.networkService = ServiceGenerator.getNetworkAPI();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getBaseActivity() instanceof AuthenticationActivity) {
            ((AuthenticationActivity) getBaseActivity()).setupToolbar(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /** Listener for the email edit field - Action button (enter) */
    @OnEditorAction(R.id.edit_email)
    boolean doneClicked(TextView v, int actionId, KeyEvent event) {
        // Only the done action submits and returns true; other actions return false so default
        // handling still runs, and the key event is not used.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            forgotPassword();
            handled = true;
        }
        return handled;
    }

    @OnClick(R.id.button_forgot_password)
    void forgotPassword() {
        final String email = emailEditField.getText().toString();

        // When validation fails nothing is sent and no progress is shown; the field already shows
        // the error.
        if (this.dataIsValid(email)) {
            hideKeyboard();
            ((AuthenticationActivity) getBaseActivity()).getProgressBar().showProgressBar(true);

            // Create Post Data
            Map<String, Object> fields = new HashMap<>();
            // The request body is a map with the single key "email".
            fields.put("email", email);

            // Inside the anonymous callback the fragment is reached as
            // ForgotPasswordFragment.this; both outcomes hide the progress bar before the Toast.
            networkService.forgotPassword(fields).enqueue(new RestCallback<Void>(this) {
                @Override
                public void onSuccess(Void response) {
                    ((AuthenticationActivity) ForgotPasswordFragment.this.getBaseActivity()).getProgressBar().showProgressBar(false);
                    Toast.makeText(ForgotPasswordFragment.this.getActivity(),
                            ForgotPasswordFragment.this.getString(R.string.message_forgot_password_success),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(RestError error) {
                    ((AuthenticationActivity) ForgotPasswordFragment.this.getBaseActivity()).getProgressBar().showProgressBar(false);
                    Toast.makeText(ForgotPasswordFragment.this.getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    boolean dataIsValid(String email) {
        ValidationResult emailResponse = ValidationService.Companion.isEmailValid(getActivity(), email);
        // Any status other than OK counts as invalid; clearing the error on success removes one
        // left by an earlier attempt.
        if (emailResponse.getStatus() != ValidationEnum.OK) {
            emailLayout.setError(emailResponse.getMessage());
        } else {
            emailLayout.setError(null);
        }
        return (emailResponse.getStatus() == ValidationEnum.OK);
    }
}
