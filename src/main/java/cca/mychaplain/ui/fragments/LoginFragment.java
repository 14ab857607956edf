/*
 * Runs the login screen: it prefills the last saved email, warns on view creation about missing
 * runtime permissions, and logs the user in when the login button or the keyboard's Done key is
 * pressed. Each login attempt first checks contacts, camera and storage permissions in that order
 * and stops at the first one missing, showing a rationale dialog that requests that one
 * permission. A granted single-permission result calls login again, so the chain continues until
 * all three are granted or the user stops. Only then are the fields validated and the credentials
 * sent to LoginService. The token is stored, then the user is saved through UserRepository, and
 * only after that save succeeds are the credentials written to Pref and TabActivity opened.
 * checkPermissions writes the static dialog fields that showRationale reads, so it must run first.
 */
package cca.mychaplain.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.RestError;
import cca.mychaplain.models.Token;
import cca.mychaplain.models.User;
import cca.mychaplain.networking.LoginService;
import cca.mychaplain.networking.XAppToken;
import cca.mychaplain.networking.callbacks.LoginCallback;
import cca.mychaplain.services.Pref;
import cca.mychaplain.ui.activities.AuthenticationActivity;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.validation.ValidationEnum;
import cca.mychaplain.validation.ValidationResult;
import cca.mychaplain.validation.ValidationService;

import com.google.android.material.textfield.TextInputLayout;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * login casts getBaseActivity() to AuthenticationActivity to reach the progress bar, so login only
 * works in a host of that type.
 */
public class LoginFragment extends BaseFragment {

    @BindView(R.id.edit_email) EditText emailEditField;
    @BindView(R.id.error_email) TextInputLayout emailLayout;
    @BindView(R.id.edit_password) EditText passwordEditField;
    @BindView(R.id.error_password) TextInputLayout passwordLayout;

    LoginService loginService;
    UserRepository userRepository;

    /**
     * Identify which permission a rationale dialog is about; they travel through checkPermissions
     * to showRationale and are never passed to the system as request codes.
     */
    public static final int REQUEST_CONTACTS = 10;
    public static final int REQUEST_CAMERA = 20;
    public static final int REQUEST_STORAGE = 30;

    /**
     * Request code of the batch request made from checkAllAppPermissions.
     */
    public final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Every request made from showRationale uses this code, whatever the permission, so any grant
     * under it reruns login.
     */
    public final int REQUEST_CODE_ASK_SINGLE_PERMISSION= 1;

    /**
     * These are static, so all instances share them; checkPermissions writes them and
     * showRationale reads them when it builds its dialog.
     */
    public static int permissionCode;
    public static int dialogTitle;
    public static int dialogMessage;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getBaseActivity() instanceof AuthenticationActivity) {
            ((AuthenticationActivity) getBaseActivity()).setupToolbar(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Binding comes first because the emailEditField.setText call below needs the bound view.
        unbinder = ButterKnife.bind(this, view);
        loginService = new LoginService();
        userRepository = new UserRepository();

        // Pref holds the email saved after the last successful login; an empty value leaves the
        // field blank.
        String email = Pref.INSTANCE.getEmail();
        // Runs on every view creation, so the missing-permissions dialog can appear again whenever
        // the view is rebuilt.
        checkAllAppPermissions();
        if (!email.isEmpty())
            emailEditField.setText(email);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().showBackButton(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView created the repository.
        if (userRepository != null) userRepository.close();
    }

    @OnClick(R.id.text_sign_up)
    void openRegistration() {
        openFragment(R.id.container, new ChaplainRegistrationFragment(), true);
    }

    @OnClick(R.id.text_forgot_password)
    void openForgotPassword() {
        openFragment(R.id.container, new ForgotPasswordFragment(), true);
    }

    @OnEditorAction(R.id.edit_password)
    boolean doneClicked(TextView view, int actionId, KeyEvent event) {
        // Only the Done action starts a login; returning false leaves all other editor actions to
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            login();
            return true;
        }
        return false;
    }

    @OnClick(R.id.button_login)
    void login() {
        final String email    = emailEditField.getText().toString();
        final String password = passwordEditField.getText().toString();


        // Only the first missing permission is handled per attempt. For example, with contacts
        // granted and camera denied, the camera rationale shows and storage is not checked until
        // login runs again. Below API level M every branch is skipped and validation runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            checkPermissions(REQUEST_CONTACTS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity() , Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            checkPermissions(REQUEST_CAMERA);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getActivity() , Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            checkPermissions(REQUEST_STORAGE);
        } else if (dataIsValid(email, password)) {
            hideKeyboard();
            ((AuthenticationActivity)getBaseActivity()).getProgressBar().showProgressBar(true);
            loginService.token(this, email, password, new LoginCallback<Token, User>(LoginFragment.this) {
                @Override
                public void onSuccessAuth(Token model) {
                    // The token goes into the shared XAppToken holder so later requests can use
                    // it.
                    XAppToken.getSharedAppToken().saveToken(model);
                }

                @Override
                public void onSuccess(User model) {
                    Log.d("UseData", model.toString());
                    // Navigation sits inside the transaction success callback, so TabActivity
                    // opens only after the user has been stored. Saving the credentials there is
                    // what supplies the email prefilled on the next visit.
                    userRepository.save(model, new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            Pref.INSTANCE.save(email, password);
                            Intent intent = new Intent(getActivity(), TabActivity.class);
                            startActivity(intent);
                            // Finishing the host removes the login screen from the back stack.
                            Objects.requireNonNull(getBaseActivity()).finish();
                        }
                    });
                    ((AuthenticationActivity)getBaseActivity()).getProgressBar().showProgressBar(false);
                }

                @Override
                public void onFailure(RestError restError) {
                    ((AuthenticationActivity)getBaseActivity()).getProgressBar().showProgressBar(false);
                    // A null restError falls back to the generic text "Error".
                    Toast.makeText(getActivity(), restError != null ? restError.getMessage() : "Error", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Both checks always run, with no early return, so one pass sets or clears the error on each
     * field. Passing null clears an error left by an earlier attempt. The result is true only when
     * both statuses are OK.
     */
    boolean dataIsValid(@NonNull String email, @NonNull String password) {
        ValidationResult emailValidation = ValidationService.Companion.isEmailValid(getActivity(), email);
        if (emailValidation.getStatus() != ValidationEnum.OK) {
            emailLayout.setError(emailValidation.getMessage());
        } else {
            emailLayout.setError(null);
        }
        ValidationResult passwordValidation = ValidationService.Companion.isPasswordValid(getActivity(), password);
        if (passwordValidation.getStatus() != ValidationEnum.OK) {
            passwordLayout.setError(passwordValidation.getMessage());
        } else {
            passwordLayout.setError(null);
        }
        return emailValidation.getStatus() == ValidationEnum.OK && passwordValidation.getStatus() == ValidationEnum.OK;
    }

    /**
     * addPermission puts each permission not granted into permissionsList, but only those for
     * which it returns false are named in the dialog. For example, if only camera is denied and a
     * rationale is suggested for it, permissionsList is [CAMERA], deactivatedPermissions is empty
     * and no dialog appears.
     */
    public void checkAllAppPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deactivatedPermissions = new ArrayList<>();
            List<String> permissionsList = new ArrayList<>();

            if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS)) {
                deactivatedPermissions.add("Contacts");
            }
            if (!addPermission(permissionsList, Manifest.permission.CAMERA)) {
                deactivatedPermissions.add("Camera");
            }
            if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                deactivatedPermissions.add("Images");
            }
            if (deactivatedPermissions.size() > 0) {
                // For example, ["Contacts", "Images"] gives "The permissions(Contacts, Images) are
                // disabled. You need to enable them to use all App features!".
                String message = "The permissions(" + deactivatedPermissions.get(0);
                for (int i = 1; i < deactivatedPermissions.size(); i++) {
                    message = message + ", " + deactivatedPermissions.get(i);
                }
                message = message + ") are disabled. You need to enable them to use all App features!";

                new AlertDialog.Builder(getContext()).setTitle("Needed Permissions are missing").setIcon(R.drawable.ic_dialog_exclamation).setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK requests every permission that is not granted in one batch,
                                // not only the ones named in the message.
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        }).show();
            }
        }
    }

    /**
     * Adds permission to the list whenever it is not granted. Returns false only when it is not
     * granted and shouldShowRequestPermissionRationale returns false; a granted permission, or one
     * with a rationale suggested, returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Always check, if it is needed to show an explanation if not granted
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (permsRequestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
                perms.put(Manifest.permission.CAMERA, 0);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
                // Each returned permission's grant result replaces its entry in the map.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                break;
            }
            case REQUEST_CODE_ASK_SINGLE_PERMISSION: {
                // The results are empty when the request was interrupted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rerunning login moves on to the next missing permission's rationale, or on
                    // to validation once all three are granted.
                    login();
                } else {
                    Toast.makeText(getActivity(), "Until you grant the permission, you cannot login", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
    }

    // Sets the dialog texts for the given request and shows the rationale.
    public void checkPermissions(int permission) {
        // A code other than the three REQUEST_ values is stored but shows no dialog.
        permissionCode = permission;
        switch (permissionCode) {
            case REQUEST_CONTACTS:
                dialogTitle = R.string.contacts_permission_title;
                dialogMessage = R.string.contacts_permission_explanation;
                showRationale(this, REQUEST_CONTACTS);
                break;
            case REQUEST_CAMERA:
                dialogTitle = R.string.camera_permission_title;
                dialogMessage = R.string.camera_permission_explanation;
                showRationale(this, REQUEST_CAMERA);
                break;
            case REQUEST_STORAGE:
                dialogTitle = R.string.storage_permission_title;
                dialogMessage = R.string.storage_permission_explanation;
                showRationale(this, REQUEST_STORAGE);
                break;
        }
    }

    // This method instantiates a dialog.
    public void showRationale(final LoginFragment fragment, final int request) {
        // Title and message come from the static fields, so calling this without first going
        // through checkPermissions shows whatever texts were stored last.
        new AlertDialog.Builder(fragment.getActivity()).setTitle(dialogTitle).setIcon(R.drawable.ic_dialog_exclamation).setMessage(dialogMessage)
                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After proceed create a permission request depending on permission.
                        if(request == REQUEST_CONTACTS) {
                            requestPermissions(new String[] {android.Manifest.permission.READ_CONTACTS},
                                    REQUEST_CODE_ASK_SINGLE_PERMISSION);
                        } else if(request == REQUEST_CAMERA) {
                            requestPermissions(new String[] {android.Manifest.permission.CAMERA},
                                    REQUEST_CODE_ASK_SINGLE_PERMISSION);
                        } else if(request == REQUEST_STORAGE) {
                            requestPermissions(new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQUEST_CODE_ASK_SINGLE_PERMISSION);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling sends no request, so login stays blocked until the user taps login
                // again.
                dialog.dismiss();
            }
        }).show();
    }
}
