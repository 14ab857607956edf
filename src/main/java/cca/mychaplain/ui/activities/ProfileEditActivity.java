/*
 * Lets the signed-in user edit their profile. onCreate builds a ProfileEditViewModel from the
 * locally stored User and binds it to the layout; the server photo is fetched only when the view
 * model has no bitmap. A photo change goes through a choice dialog, a runtime permission request
 * and then the camera or gallery activity, and the result fills the view model image and the
 * shared filePath, extension and imageFile fields. Saving validates four fields and sends the view
 * model map to the server. On success it stores the credentials in Pref, updates UserRepository
 * and passes the picked file, or an empty image, to SendBirdHelper.
 */
package cca.mychaplain.ui.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.databinding.ActivityProfileEditBinding;
import cca.mychaplain.models.RestError;
import cca.mychaplain.models.User;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.services.Pref;
import cca.mychaplain.ui.helpers.SendBirdHelper;
import cca.mychaplain.ui.viewModels.ProfileEditViewModel;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;
import cca.mychaplain.util.DialogFactory;
import cca.mychaplain.util.ImagePicker;
import cca.mychaplain.validation.ValidationEnum;
import cca.mychaplain.validation.ValidationResult;
import cca.mychaplain.validation.ValidationService;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfileEditActivity extends BaseActivity {

    //Request code for picking an image:
    private static final int PICK_IMAGE_ID = 999;

    @BindView(R.id.image_profile)
    CircleImageView profileImage;
    @BindView(R.id.error_email)
    TextInputLayout emailLayout;
    @BindView(R.id.error_name)
    TextInputLayout nameLayout;
    @BindView(R.id.error_mobile_phone)
    TextInputLayout mobilePhoneLayout;
    @BindView(R.id.edit_mobile_phone)
    EditText mobilePhoneEdit;
    @BindView(R.id.edit_work_phone)
    EditText workPhoneEdit;
    @BindView(R.id.edit_home_phone)
    EditText homePhoneEdit;
    @BindView(R.id.edit_other_phone)
    EditText otherPhoneEdit;
    @BindView(R.id.error_password)
    TextInputLayout passwordLayout;
    @BindView(R.id.progress_bar)
    RelativeViewWithLoader progressBar;
    @BindView(R.id.toolbar)
    TransparentToolbarView toolbarView;

    /**
     * Holds the editable form state bound to the layout; its getters feed validation, the update
     * request and the local database update.
     */
    ProfileEditViewModel viewModel;

    NetworkService networkService = ServiceGenerator.getNetworkAPI();
    UserRepository userRepository;
    /**
     * Null until an image is picked in this session, and reset to null on removal; save uses null
     * to choose setEmptyUserProfileImage.
     */
    String filePath;
    /**
     * Extension derived from the picked content's MIME type, or "jpg" when none is known; it
     * decides whether the picked file is used as is or re-encoded.
     */
    String extension;
    /**
     * File handed to SendBirdHelper on save: the picked file itself, or the JPEG copy written by
     * convertBitmapToFile.
     */
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActivityProfileEditBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_edit);
        // ButterKnife.bind needs the content view already set by the data binding call above; the
        // @BindView fields stay null until it runs.
        ButterKnife.bind(this);

        setup(toolbarView, getString(R.string.title_edit_profile), R.color.colorPrimary, R.drawable.ic_clear);
        setSupportActionBar(toolbarView.getToolbar());

        userRepository = new UserRepository();
        User user = userRepository.getUser();

        // The password comes from Pref, not from the stored User.
        viewModel = new ProfileEditViewModel(user, Pref.INSTANCE.getPassword());
        // A bitmap already on the view model is shown directly. Otherwise Picasso loads the server
        // image and stores the bitmap on the view model, which also makes photoOptions offer the
        // remove choice.
        if (viewModel.getImage() != null) {
            profileImage.setImageBitmap(viewModel.getImage());
        } else {
            Picasso.with(this).load(ServiceGenerator.serviceUrl(user.getImage())).placeholder(AppCompatResources.getDrawable(getBaseActivity(), R.drawable.ic_user)).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    profileImage.setImageBitmap(bitmap);
                    viewModel.setImage(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) { }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) { }
            });
        }

        // Binding happens after the image is handled; the form fields read and write the view
        // model from here on.
        binding.setUser(viewModel);

        // Each phone field is reformatted while typing, using the phone number format of the
        // device locale.
        mobilePhoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        workPhoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        homePhoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        otherPhoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item runs the same path as the save button.
        if (item.getItemId() == R.id.action_save) {
            save();    // Save option selected
            return true;
        }

        // Any other item, including the toolbar's clear icon, leaves the screen before the default
        // handling runs.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @OnEditorAction(R.id.edit_password)
    boolean doneClicked(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Done action is consumed, and it just hides the keyboard; other actions return
        // false so the default editor behavior still applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            handled = true;
        }
        return handled;
    }

    @OnClick(R.id.button_save)
    void save() {
        // Invalid input shows its errors on the layouts and sends no request.
        if (!dataIsValid()) return;
        progressBar.showProgressBar(true);

        // The view model's map is the request body. The progress bar stays visible until the local
        // update callback runs or the request fails.
        networkService.update(viewModel.dataAsMap()).enqueue(new RestCallback<Void>(this) {
            @Override
            public void onSuccess(Void object) {
                //Update login info
                Pref.INSTANCE.save(viewModel.getEmail(), viewModel.getPassword());

                //Update database info
                userRepository.update(viewModel.getEmail(),
                        viewModel.getFullname(),
                        viewModel.getMobilePhone(),
                        viewModel.getWorkPhone(),
                        viewModel.getHomePhone(),
                        viewModel.getOtherPhone(),
                        viewModel.isNotificationsEnabled(),
                        viewModel.getImage(),
                        () -> {
                    // The repository success callback confirms the update and closes the screen.
                    Toast.makeText(ProfileEditActivity.this, R.string.message_successfull_profile_update, Toast.LENGTH_SHORT).show();
                    finish();
                    progressBar.showProgressBar(true);
                }, e -> { progressBar.showProgressBar(false); });

                // This runs right after the repository update is started, without waiting for its
                // callbacks. A picked image is sent only if its file exists; when no image was
                // picked in this session, including after a removal, an empty profile image is set
                // instead.
                if(filePath != null){
                    if(imageFile.exists()) {
                        SendBirdHelper.updateCurrentUserProfileImage(ProfileEditActivity.this, viewModel.getFullname(), imageFile);
                    }
                }else{
                    SendBirdHelper.setEmptyUserProfileImage(ProfileEditActivity.this, viewModel.getFullname());
                }
            }

            @Override
            public void onFailure(RestError restError) {
                // A server failure keeps the form open and shows the message from the RestError.
                progressBar.showProgressBar(false);
                Toast.makeText(ProfileEditActivity.this, restError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    boolean dataIsValid() {
        // The map is built eagerly, so all four checks run and every invalid field shows its error
        // at once, not just the first. Each result is keyed by the view id of its field.
        return ValidationService.Companion.validateResults(this, (new HashMap<Integer, Boolean>() {{
            put(R.id.edit_email, emailIsValid());
            put(R.id.edit_name, nameIsValid());
            put(R.id.edit_mobile_phone, phoneIsValid());
            put(R.id.edit_password, passwordIsValid());
        }}));
    }

    @OnClick(R.id.layout_image_container)
    void photoOptions() {
        hideKeyboard();

        // Take and choose are always at indices 0 and 1. Remove is added only when an image
        // exists, so which == 2 can only occur then.
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.dialog_action_take_photo));
        items.add(getResources().getString(R.string.dialog_action_choose_photo));
        if (viewModel.getImage() != null) {
            items.add(getResources().getString(R.string.dialog_action_remove_photo));
        }

        String[] itemsArray = new String[items.size()];
        items.toArray(itemsArray);

        DialogFactory.Companion.createListDialogWithCancel(this, R.string.dialog_title_profile_photo, itemsArray, (dialog, which) -> {
            switch (which) {
                case 0: //Camera capture new photo
                    // The camera is not opened here; showCamera runs from
                    // onRequestPermissionsResult once request 101 is granted.
                    ActivityCompat.requestPermissions(ProfileEditActivity.this, new String[]{Manifest.permission.CAMERA}, 101);
                    break;
                case 1: //Available images to update
                    ActivityCompat.requestPermissions(ProfileEditActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                    break;
                case 2:
                    // Removal clears the view model, the view and the picker state, so the next
                    // save calls setEmptyUserProfileImage.
                    viewModel.setImage(null);
                    profileImage.setImageBitmap(null);
                    filePath = null;
                    extension = null;
                    break;
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case 101:
                // Empty results, as from an interrupted request, do nothing. On denial, the
                // settings dialog appears only when the system will no longer show a rationale,
                // for example after the user chose not to be asked again; otherwise denial is
                // silent.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        DialogFactory.Companion.createSettingDialog(ProfileEditActivity.this, R.string.permissions_camera_not_granted, R.string.permissions_camera_not_granted_message).show();
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCamera();
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        DialogFactory.Companion.createSettingDialog(ProfileEditActivity.this, R.string.permissions_gallery_not_granted, R.string.permissions_gallery_not_granted_message).show();
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showGallery();
                }
                break;
            default:
                break;
        }
        // The superclass is always called after the codes from photoOptions are handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    void showCamera() {
        // Both pickers use PICK_IMAGE_ID, so onActivityResult cannot tell camera results from
        // gallery results.
        startActivityForResult(ImagePicker.Companion.getPhotoIntent(this), PICK_IMAGE_ID);
    }

    void showGallery() {
        startActivityForResult(ImagePicker.Companion.getGalleryIntent(), PICK_IMAGE_ID);
    }

    @Override
    public void onActivityResult(int fromRequest, int result, Intent data) {
        // A cancelled or failed pick is ignored completely, and super is not called for other
        // request codes in that case.
        if (result == RESULT_OK) {
            switch (fromRequest) {
                case PICK_IMAGE_ID:
                    Bitmap bm = ImagePicker.Companion.getImageFromResult(this, result, data);
                    Uri imageUri = ImagePicker.Companion.getImageUri(this, result, data);

                    ContentResolver cR = getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // For example, a content type of "image/png" gives "png", while a type with no
                    // known extension falls back to "jpg".
                    extension = mime.getExtensionFromMimeType(cR.getType(imageUri)) != null ? mime.getExtensionFromMimeType(cR.getType(imageUri)) : "jpg";

                    filePath = ImagePicker.Companion.getRealPath(this, imageUri);
                    // For example, "/storage/pics/a.png" with extension "png" is used directly,
                    // while a path that does not contain "png" is re-encoded from the bitmap into
                    // app storage.
                    if(!filePath.contains(extension)) {
                        convertBitmapToFile(bm);
                    }else  imageFile =  new File(filePath);

                    // A null bitmap leaves the displayed image as it was, although filePath and
                    // imageFile were already updated above.
                    if (bm != null) {
                        viewModel.setImage(bm);
                        profileImage.setImageBitmap(bm);
                    }
                    break;
                default:
                    super.onActivityResult(fromRequest, result, data);
                    break;
            }
        }
    }

    /**
     * Writes to the fixed name image.jpg in internal storage, replacing any earlier copy, at JPEG
     * quality 100. Errors are only logged and imageFile is still set, so save later checks
     * exists() before using it.
     */
    private void convertBitmapToFile(Bitmap bm) {
        File filesDir = getBaseContext().getFilesDir();
        imageFile = new File(filesDir, "image.jpg");
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e){
            Log.e(getBaseActivity().getClass().getSimpleName(), "Error writing bitmap", e);
        } finally {
            try {
                // The stream is closed in finally so a failed compress or flush does not leave it
                // open.
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e(getBaseActivity().getClass().getSimpleName(), "Error writing bitmap", e);
            }
        }
    }

    /**
     * Each validator follows the same pattern: it sets the layout error from the result message,
     * or clears it when the status is OK, and returns whether the status is OK.
     */
    boolean emailIsValid() {
        ValidationResult result = ValidationService.Companion.isEmailValid(this, viewModel.getEmail());
        if (result.getStatus() != ValidationEnum.OK) {
            emailLayout.setError(result.getMessage());
        } else {
            emailLayout.setError(null);
        }
        return (result.getStatus() == ValidationEnum.OK);
    }

    boolean nameIsValid() {
        ValidationResult result = ValidationService.Companion.isNameValid(this, viewModel.getFullname());
        if (result.getStatus() != ValidationEnum.OK) {
            nameLayout.setError(result.getMessage());
        } else {
            nameLayout.setError(null);
        }
        return (result.getStatus() == ValidationEnum.OK);
    }

    boolean phoneIsValid() {
        // Only the mobile phone is validated; the work, home and other phone fields are sent
        // unchecked.
        ValidationResult result = ValidationService.Companion.isPhoneValid(this, viewModel.getMobilePhone());
        if (result.getStatus() != ValidationEnum.OK) {
            mobilePhoneLayout.setError(result.getMessage());
        } else {
            mobilePhoneLayout.setError(null);
        }
        return (result.getStatus() == ValidationEnum.OK);
    }

    boolean passwordIsValid() {
        // Checks the view model password, which starts as the one saved in Pref.
        ValidationResult result = ValidationService.Companion.isPasswordValid(this, viewModel.getPassword());
        if (result.getStatus() != ValidationEnum.OK) {
            passwordLayout.setError(result.getMessage());
        } else {
            passwordLayout.setError(null);
        }
        return (result.getStatus() == ValidationEnum.OK);
    }
}
