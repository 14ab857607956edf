/*
 * Drives a sign-up screen whose data-bound model is built from the chaplain, company and location
 * ids in the fragment arguments. Tapping the photo area offers take, choose or remove; the first
 * two ask for a runtime permission and, only once it is granted, launch a picker whose bitmap goes
 * to both the model and the image view. Registering first runs all five field validators, each
 * setting or clearing its own error, then calls the login service. On success the token is stored,
 * the user is saved locally, the credentials go to preferences, and the tab screen replaces the
 * current activity.
 */
package cca.mychaplain.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.databinding.FragmentUserRegistrationBinding;
import cca.mychaplain.models.RestError;
import cca.mychaplain.models.Token;
import cca.mychaplain.models.User;
import cca.mychaplain.networking.LoginService;
import cca.mychaplain.networking.XAppToken;
import cca.mychaplain.networking.callbacks.LoginCallback;
import cca.mychaplain.services.Pref;
import cca.mychaplain.ui.activities.AuthenticationActivity;
import cca.mychaplain.ui.activities.ContentActivity;
import cca.mychaplain.ui.activities.TabActivity;
import cca.mychaplain.ui.helpers.ContentPage;
import cca.mychaplain.ui.viewModels.UserRegistrationViewModel;
import cca.mychaplain.util.DialogFactory;
import cca.mychaplain.util.ImagePicker;
import cca.mychaplain.validation.ValidationEnum;
import cca.mychaplain.validation.ValidationResult;
import cca.mychaplain.validation.ValidationService;

import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRegistrationFragment extends BaseFragment
    implements ActivityCompat.OnRequestPermissionsResultCallback {

  /**
   * Request code shared by the camera and gallery launches; onActivityResult treats both alike,
   * since the picker helper reads the image from either kind of result.
   */
  private static final int PICK_IMAGE_ID = 999;

  /** View Model */
  UserRegistrationViewModel viewModel;
  /** Login Service */
  LoginService loginService;
  /** User Repository */
  UserRepository userRepository;

  /**
   * These views are assigned when ButterKnife.bind runs in onCreateView and set back to null by
   * unbind, so they must not be touched outside that span.
   */
  @BindView(R.id.image_profile)
  CircleImageView imageProfile;
  @BindView(R.id.error_email)
  TextInputLayout emailLayout;
  @BindView(R.id.error_name)
  TextInputLayout nameLayout;
  @BindView(R.id.error_mobile_phone)
  TextInputLayout mobilePhoneLayout;
  @BindView(R.id.edit_mobile_phone)
  EditText mobilePhoneEdit;
  @BindView(R.id.error_password)
  TextInputLayout passwordLayout;
  @BindView(R.id.error_confirm_password)
  TextInputLayout confirmPasswordLayout;
  @BindView(R.id.terms_and_conditions)
  TextView termsTextView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    FragmentUserRegistrationBinding binding = DataBindingUtil.inflate(inflater,
        R.layout.fragment_user_registration, container, false);
    // Keeps the returned Unbinder in the inherited field so the view bindings can later be
    // released.
    unbinder = ButterKnife.bind(this, binding.getRoot());

    // getArguments() must be non-null here; a missing key yields 0 through Bundle.getInt's
    // default.
    int chaplainId = getArguments().getInt("chaplainId");
    int companyId = getArguments().getInt("companyId");
    int locationId = getArguments().getInt("locationId");

    viewModel = new UserRegistrationViewModel(chaplainId, companyId, locationId);
    loginService = new LoginService();
    userRepository = new UserRepository();

    // Validation and registration read field values from viewModel, not from the edit texts, so
    // they depend on the layout keeping this model current.
    binding.setUser(viewModel);

    // set the styling to the terms and conditions text
    Spannable spannable = new SpannableString(getString(R.string.action_terms));
    // White colour and underline span the whole string, from 0 to its length.
    spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
        spannable.length(),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
    // The space separates the styled link from whatever text the view already holds.
    termsTextView.append(" ");
    termsTextView.append(spannable);

    // Add formatting to phone textfield
    mobilePhoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

    return binding.getRoot();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The null check covers a destroy that happens before onCreateView ever created the
    // repository.
    if (userRepository != null) {
      userRepository.close();
    }
  }

  /** Opens the terms and conditions page */
  @OnClick(R.id.terms_and_conditions)
  void showTerms() {
    Intent intent = new Intent(getActivity(), ContentActivity.class);
    // ContentActivity is told which page to show through the int value of the page enum.
    intent.putExtra("pageType", ContentPage.TermsAndConditions.getValue());
    startActivity(intent);
  }

  /** Shows a dialog with different photo options */
  @OnClick(R.id.layout_image_container)
  void photoOptions() {
    // The keyboard is hidden so it does not cover the dialog.
    this.hideKeyboard();

    // create the items depending on previous selections
    List<String> items = new ArrayList<>();
    items.add(getActivity().getResources().getString(R.string.dialog_action_take_photo));
    items.add(getActivity().getResources().getString(R.string.dialog_action_choose_photo));

    // The remove option exists only while an image is set, so index 2 can be chosen only in that
    // case.
    if (viewModel.getImage() != null) {
      items.add(getActivity().getResources().getString(R.string.dialog_action_remove_photo));
    }

    String[] array = new String[items.size()];
    items.toArray(array);

    DialogFactory.Companion.createListDialogWithCancel(getActivity(),
        R.string.dialog_title_profile_photo,
        array,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // which is the tapped item's position: 0 camera, 1 gallery, 2 remove, matching the
            // list order built above.
            switch (which) {
              case 0:
                // The request code 101 is matched in onRequestPermissionsResult, which launches
                // the camera only when permission is granted.
                requestPermissions(new String[] { Manifest.permission.CAMERA }, 101);
                break;
              case 1:
                requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                    102);
                break;
              case 2:
                // Clearing both the model and the view keeps what is sent in step with what is
                // shown.
                viewModel.setImage(null);
                imageProfile.setImageBitmap(null);
                break;
            }
          }
        }).show();
  }

  /** Registration if the done button is clicked */
  @OnEditorAction(R.id.edit_confirm_password)
  boolean doneClicked(TextView v, int actionId, KeyEvent event) {
    // Only the IME Done action submits; returning true consumes it, while other actions return
    // false so the default handling still runs.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      register();
      return true;
    }
    return false;
  }

  /** Registers the user on the server */
  @OnClick(R.id.button_join_now)
  void register() {
    // When any field fails, its error is already shown and neither the progress bar nor the
    // request starts.
    if (!dataIsValid()) {
      return;
    }

    ((AuthenticationActivity) getBaseActivity()).getProgressBar().showProgressBar(true);
    loginService.registration(this, viewModel, new LoginCallback<Token, User>(this) {
      @Override
      public void onSuccessAuth(Token authResult) {
        // The auth token is stored through the shared token holder so that later requests can use
        // it.
        XAppToken.getSharedAppToken().saveToken(authResult);
      }

      @Override
      public void onSuccess(User user) {
        // Navigation waits for Realm's success callback, so the tab screen opens only after the
        // user is stored; the progress bar, however, is hidden as soon as the save is started.
        userRepository.save(user, new Realm.Transaction.OnSuccess() {
          @Override
          public void onSuccess() {
            // The email and password from the model are saved to preferences once the local save
            // succeeds.
            Pref.INSTANCE.save(viewModel.getEmail(), viewModel.getPassword());
            Intent i = new Intent(UserRegistrationFragment.this.getActivity(), TabActivity.class);
            UserRegistrationFragment.this.startActivity(i);
            // Finishing the current activity keeps the back button from returning to registration.
            UserRegistrationFragment.this.getBaseActivity().finish();
          }
        });
        ((AuthenticationActivity) UserRegistrationFragment.this.getBaseActivity()).getProgressBar()
            .showProgressBar(false);
      }

      @Override
      public void onFailure(RestError restError) {
        ((AuthenticationActivity) UserRegistrationFragment.this.getBaseActivity()).getProgressBar()
            .showProgressBar(false);
        // The server's error message is shown as a short toast after the progress bar is hidden.
        Toast.makeText(UserRegistrationFragment.this.getActivity(), restError.getMessage(),
            Toast.LENGTH_SHORT).show();
      }
    });
  }

  /** Validates all the fields and returns if there is any error */
  boolean dataIsValid() {

    // Building the map calls all five validators at once with no short-circuit, so every field's
    // error is refreshed even after an earlier one fails; results are keyed by each edit view's
    // id.
    HashMap<Integer, Boolean> results = new HashMap<Integer, Boolean>() {{
      put(R.id.edit_email, emailIsValid());
      put(R.id.edit_name, nameIsValid());
      put(R.id.edit_mobile_phone, phoneIsValid());
      put(R.id.edit_password, passwordIsValid());
      put(R.id.edit_confirm_password, confirmationPasswordIsValid());
    }};

    // The overall verdict comes from validateResults given the activity and the per-field map.
    return ValidationService.Companion.validateResults(getActivity(), results);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    switch (requestCode) {
      case 101: { // Camera
        // Empty grantResults, as when the request is cancelled, matches neither branch and does
        // nothing.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_DENIED) {

          // A denial that the system will no longer explain means the user will not be prompted
          // again, so a dialog pointing to settings is shown; any other denial is silent.
          if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            DialogFactory.Companion.createSettingDialog(getActivity(),
                R.string.permissions_camera_not_granted,
                R.string.permissions_camera_not_granted_message).show();
          }
        } else if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          showCamera();
        }
        break;
      }
      case 102: { // Gallery
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_DENIED) {
          // Same rule as the camera case, for the storage permission.
          if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            DialogFactory.Companion.createSettingDialog(getActivity(),
                R.string.permissions_gallery_not_granted,
                R.string.permissions_gallery_not_granted_message).show();
          }
        } else if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          showGallery();
        }
        break;
      }
    }
    // Unmatched request codes fall through to the superclass as well.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  void showCamera() {
    Intent intent = ImagePicker.Companion.getPhotoIntent(getActivity());
    // The result returns to onActivityResult under PICK_IMAGE_ID.
    startActivityForResult(intent, PICK_IMAGE_ID);
  }

  void showGallery() {
    Intent intent = ImagePicker.Companion.getGalleryIntent();
    startActivityForResult(intent, PICK_IMAGE_ID);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case PICK_IMAGE_ID:
        // A null bitmap, for instance after a cancelled pick, leaves the current image and model
        // untouched.
        Bitmap bitmap = ImagePicker.Companion.getImageFromResult(getActivity(), resultCode, data);
        if (bitmap != null) {
          viewModel.setImage(bitmap);
          imageProfile.setImageBitmap(bitmap);
        }
        break;
      default:
        // Results for other request codes go to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Validates the email field and shows the error or success message depending on the result.
   *
   * @return valid or invalid result
   */
  boolean emailIsValid() {
    ValidationResult result = ValidationService.Companion.isEmailValid(getActivity(),
        viewModel.getEmail());

    // A non-OK status shows the validator's message on the layout; OK clears any earlier error by
    // passing null.
    if (result.getStatus() != ValidationEnum.OK) {
      emailLayout.setError(result.getMessage());
    } else {
      emailLayout.setError(null);
    }

    return result.getStatus() == ValidationEnum.OK;
  }

  /**
   * Validates the name field and shows the error or success message depending on the result.
   *
   * @return valid or invalid result
   */
  boolean nameIsValid() {
    // Validates the model's full name; the error handling below works as in emailIsValid.
    ValidationResult result = ValidationService.Companion
        .isNameValid(getActivity(), viewModel.getFullname());

    if (result.getStatus() != ValidationEnum.OK) {
      nameLayout.setError(result.getMessage());
    } else {
      nameLayout.setError(null);
    }

    return result.getStatus() == ValidationEnum.OK;
  }

  /**
   * Validates the phone field and shows the error or success message depending on the result.
   *
   * @return valid or invalid result
   */
  boolean phoneIsValid() {
    // The phone value may include separators added by the formatting watcher.
    ValidationResult result = ValidationService.Companion
        .isPhoneValid(getActivity(), viewModel.getMobilePhone());

    if (result.getStatus() != ValidationEnum.OK) {
      mobilePhoneLayout.setError(result.getMessage());
    } else {
      mobilePhoneLayout.setError(null);
    }

    return result.getStatus() == ValidationEnum.OK;
  }

  /**
   * Validates the password field and shows the error or success message depending on the result.
   *
   * @return valid or invalid result
   */
  boolean passwordIsValid() {
    ValidationResult result = ValidationService.Companion
        .isPasswordValid(getActivity(), viewModel.getPassword());

    if (result.getStatus() != ValidationEnum.OK) {
      passwordLayout.setError(result.getMessage());
    } else {
      passwordLayout.setError(null);
    }

    return result.getStatus() == ValidationEnum.OK;
  }

  /**
   * Validates the confirm password field and shows the error or success message depending on the
   * result.
   *
   * @return valid or invalid result
   */
  boolean confirmationPasswordIsValid() {
    // Both passwords are passed so the validator can compare the confirmation against the
    // password.
    ValidationResult result = ValidationService.Companion
        .isConfirmPasswordValid(getActivity(), viewModel.getPassword(), viewModel.getConfirmPassword());

    if (result.getStatus() != ValidationEnum.OK) {
      confirmPasswordLayout.setError(result.getMessage());
    } else {
      confirmPasswordLayout.setError(null);
    }

    return result.getStatus() == ValidationEnum.OK;
  }
}
