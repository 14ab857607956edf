/*
 * Shows the signed-in user's chaplain and offers four ways to reach them: a phone call, an in-app
 * message, an email request screen and saving the chaplain as a device contact. onCreateView
 * inflates and binds the view, and onViewCreated adds the button icons and shows the loader.
 * setChaplain then fills the view and hides the loader. Calling and saving a contact first ask for
 * runtime permissions, and onRequestPermissionsResult then runs call or writeToContact. The
 * chaplain field feeds calling and the contact insert, while the text button reads the chaplain
 * stored on the user instead.
 */
package cca.mychaplain.ui.fragments;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.ChaplainProfile;
import cca.mychaplain.models.RestError;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.activities.RequestContactActivity;
import cca.mychaplain.ui.activities.message.SendMessagesActivity;
import cca.mychaplain.ui.helpers.ContactMethod;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.ToolbarView;
import cca.mychaplain.util.DialogFactory;
import cca.mychaplain.util.SendMessageType;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class ChaplainFragment extends BaseFragment {

    // region Dependencies
    NetworkService networkService;
    /**
     * Opened fresh in each onCreateView and closed there or in onDestroy. requestContactWithText
     * and setChaplain read the signed-in user from it, so both depend on a view having been
     * created first.
     */
    UserRepository userRepository;

    /**
     * Set only by setChaplain. call, writeToContact and addNewContact read it; call and
     * writeToContact do nothing while no profile has been supplied (it failed to load).
     */
    ChaplainProfile chaplain;

    /**
     * Filled by ChaplainFragment_ViewBinding during onCreateView and set to null on unbind.
     * addNewContact also uses this view as the photo source, so the saved photo is whatever
     * Picasso shows at that moment, which may still be the placeholder.
     */
    @BindView(R.id.image_profile)
    ImageView imageProfile;
    @BindView(R.id.image_company_logo)
    ImageView imageCompanyLogo;
    @BindView(R.id.image_logo)
    ImageView imageLogo;
    @BindView(R.id.image_company_banner)
    ImageView imageCompanyBanner;

    @BindView(R.id.textview_name)
    TextView nameTextView;
    @BindView(R.id.textview_service)
    TextView serviceTextView;

    @BindView(R.id.vacation)
    RelativeLayout vacationLayout;
    @BindView(R.id.vacation_title)
    TextView vacationTitleTextView;
    @BindView(R.id.textview_vacation_message)
    TextView vacationMessageTextView;
    @BindView(R.id.textview_message)
    TextView greetingTextView;

    /**
     * onViewCreated gives each button its icon. setChaplain later changes the text button's alpha,
     * enabled state and label.
     */
    @BindView(R.id.button_call)
    AppCompatButton batonCall;
    @BindView(R.id.button_text)
    AppCompatButton batonText;
    @BindView(R.id.button_email)
    AppCompatButton batonEmail;
    @BindView(R.id.button_add_contact)
    AppCompatButton batonAddCon;

    @BindView(R.id.toolbar)
    ToolbarView toolbarView;

    /**
     * Shown in onViewCreated and hidden by setChaplain. showProgressBar checks it for null because
     * unbind clears it.
     */
    @BindView(R.id.loadingBar)
    RelativeViewWithLoader progressBar;

    /**
     * Each request code must stay distinct, because onRequestPermissionsResult uses it to choose
     * the next step. CALL_REQUEST leads to call, and both contact codes lead to writeToContact.
     */
    private static final int CALL_REQUEST = 1053;
    private static final int CONTACT_READ_REQUEST = 1033;
    private static final int CONTACT_WRITE_REQUEST = 1043;


    /**
     * Only the network service is set here. The repository is created later, in onCreateView.
     */
    public ChaplainFragment() {
        networkService = ServiceGenerator.getNetworkAPI();
    }
    // endregion Dependencies


    // region Lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the repository of the last created view. It is still null if no view was ever
        // created.
        if (userRepository != null) {
            userRepository.close();
        }
    }
    // endregion Lifecycle

    // region Override methods
    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        // Title
        toolbarView.setup(getString(R.string.main_tab_my_chaplain), null, null, null);

        // Icons are loaded through AppCompatResources. Call, text and email get theirs in the top
        // position and add-contact in the left position, following the left, top, right, bottom
        // argument order.
        Drawable callIcon = AppCompatResources.getDrawable(getBaseActivity(), R.drawable.ic_call);
        batonCall.setCompoundDrawablesWithIntrinsicBounds(null, callIcon, null, null);
        Drawable textIcon = AppCompatResources.getDrawable(getBaseActivity(), R.drawable.ic_text);
        batonText.setCompoundDrawablesWithIntrinsicBounds(null, textIcon, null, null);
        Drawable emailIcon = AppCompatResources.getDrawable(getBaseActivity(), R.drawable.ic_email);
        batonEmail.setCompoundDrawablesWithIntrinsicBounds(null, emailIcon, null, null);
        Drawable addContactIcon = AppCompatResources.getDrawable(getBaseActivity(), R.drawable.ic_add);
        batonAddCon.setCompoundDrawablesWithIntrinsicBounds(addContactIcon, null, null, null);

        // The loader stays up until setChaplain delivers the profile.
        showProgressBar(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chaplain, container, false);
        // ButterKnife.bind creates ChaplainFragment_ViewBinding, which fills the view fields and
        // click handlers. The returned unbinder is kept so the bindings can be released later.
        unbinder = ButterKnife.bind(this, view);

        // A new repository is made per view creation; the one of an earlier view is closed here and
        // the last one in onDestroy.
        if (userRepository != null) {
            userRepository.close();
        }
        userRepository = new UserRepository();

        return view;
    }
    // endregion Override methods

    // region Event handlers
    @OnClick(R.id.button_call)
    void callToChaplain() {
        // Nothing happens while the fragment has no context.
        if (getContext() != null) {
            CharSequence[] callTypes = {"Audio call"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Select call type");

            // The list has one entry, so index 0 is the audio call. On a device with telephony
            // only the CALL_PHONE permission is requested here. The call starts from
            // onRequestPermissionsResult once the permission is granted.
            builder.setItems(callTypes , (dialogInterface, i) -> {
                if (i == 0) {
                    if (Objects.requireNonNull(getActivity()).getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_REQUEST);
                    } else {
                        DialogFactory.Companion.createGenericErrorDialog(getActivity(), R.string.error_call_not_supported).show();
                    }
                }
            });

            // Cancel only closes the dialog.
            builder.setNegativeButton("Cancel", (dialogInterface, i) -> {

            });

            builder.show();


        }
    }

    @OnClick(R.id.button_text)
    void requestContactWithText() {
        // Uses the chaplain stored on the signed-in user, not the chaplain field. With no
        // vacation, the chaplain's own id is sent with SendToChaplain. During a vacation, the
        // replacing chaplain's id is sent with SendToReplacingChaplain. A vacation without a
        // replacement, or a user with no chaplain, opens nothing.
        ArrayList<String> listOfIDs = new ArrayList<>();
        if (userRepository.getUser().getChaplain() != null) {
            if (userRepository.getUser().getChaplain().getVacation() == null) {
                listOfIDs.add(String.valueOf(userRepository.getUser().getChaplain().getId()));
                SendMessagesActivity.Companion.launchSendMessagesActivity(getContext(), SendMessageType.SendToChaplain.getValue(), listOfIDs);
            } else if (userRepository.getUser().getChaplain().getVacation().getReplacingChaplain() != null) {
                listOfIDs.add(String.valueOf(userRepository.getUser().getChaplain().getVacation().getReplacingChaplain().getId()));
                SendMessagesActivity.Companion.launchSendMessagesActivity(getContext(), SendMessageType.SendToReplacingChaplain.getValue(), listOfIDs);
            }
        }

    }

    @OnClick(R.id.button_email)
    void requestContactWithEmail() {
        openRequestContactActivity(ContactMethod.Email);
    }

    /**
     * Starts RequestContactActivity with the method's value under the key contactMethod. The email
     * button is its caller here.
     */
    void openRequestContactActivity(ContactMethod contactMethod) {
        Intent intent = new Intent(getActivity(), RequestContactActivity.class);
        intent.putExtra("contactMethod", contactMethod.getValue());
        startActivity(intent);
    }

    @OnClick(R.id.button_add_contact)
    void addToContact() {
        // Only asks for WRITE_CONTACTS. When it is granted, onRequestPermissionsResult goes
        // through writeToContact, which also checks READ_CONTACTS before looking for a duplicate.
        requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, CONTACT_WRITE_REQUEST);
    }

    // endregion Event handlers

    public static Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable that already holds a bitmap is returned directly, without drawing.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // A drawable with no intrinsic size, such as a plain color that reports -1, is rendered
        // into a 1x1 bitmap. Otherwise the bitmap matches the intrinsic size, so a 96x96 drawable
        // gives a 96x96 ARGB_8888 bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, // Single color bitmap will be created of 1x1 pixel
                    1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the whole canvas so the drawable fills the bitmap when drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read, since each request asks for one permission. An empty
        // result array, which the platform sends when the request is interrupted, leads to no
        // action.
        switch (requestCode) {
            case CALL_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial with no rationale to show usually means the user asked not to be
                    // prompted again. A settings dialog is shown instead of asking again.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        DialogFactory.Companion.createSettingDialog(getActivity(), R.string.permissions_call_not_granted, R.string.permissions_call_not_granted_message).show();
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call();
                }
                break;
            // Only writeToContact asks for this. A grant reruns writeToContact, which now passes
            // its check and does the lookup. A denial shows a toast, while the other two codes
            // show the settings dialog instead.
            case CONTACT_READ_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    writeToContact();
                } else {
                    Toast.makeText(getActivity(), "Until you grant the permission, we cannot add contact", Toast.LENGTH_SHORT).show();
                }
                break;
            case CONTACT_WRITE_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                        DialogFactory.Companion.createSettingDialog(getActivity(), R.string.permissions_write_contact_not_granted, R.string.permissions_write_contact_not_granted_message).show();
                    }
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // writeToContact may still stop here to ask for READ_CONTACTS before anything
                    // is written.
                    writeToContact();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean contactExists(Context context, String mrNumber) {
        Cursor cur = null;
        Log.d("mrNumber: ", mrNumber);
        // The number is URI-encoded and appended as one path segment of the PhoneLookup filter
        // URI, so the provider is asked for contacts that have this number.
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mrNumber));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        ContentResolver cr = context.getContentResolver();

        try {
            cur = cr.query(lookupUri, mPhoneNumberProjection, null, null, null);
            // Any matching row counts as an existing contact. The finally block closes the cursor
            // on both paths. A null cursor makes requireNonNull throw a NullPointerException out
            // of the method.
            if (Objects.requireNonNull(cur).moveToFirst()) {
                return true;
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return false;
    }

    void writeToContact() {
        // Before API 23 permissions are granted at install, so only newer versions are checked.
        // Without READ_CONTACTS the method asks for it and returns, and CONTACT_READ_REQUEST later
        // brings control back here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, CONTACT_READ_REQUEST);
        } else if (chaplain != null) {
            boolean doesContactExist = contactExists(getActivity(), chaplain.getPhone());
            if (doesContactExist) {
                Toast.makeText(getActivity(), "Contact already exists in your contact list!", Toast.LENGTH_SHORT).show();
            } else {
                addNewContact();
            }
        }
    }

    void addNewContact() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // This is the index of the raw contact insert within ops, which is 0 because the list is
        // still empty. The raw contact is inserted with a null account type and name. Each data
        // row below uses index 0 as a back reference, so the batch fills in the new raw contact's
        // id when it runs.
        int rawContactID = ops.size();

        //        Building a contact
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // Each data row's MIMETYPE tells the provider which kind of row it is. The name, phone and
        // email rows follow, and phone and email are both stored with the work type.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, chaplain.getFullName()) // Full name
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, chaplain.getPhone()) // Phone number
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK) // Type of phone number
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, chaplain.getEmail()) // E-mail address
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK) // Type of e-mail address
                .build());

        // A photo row is added only when the profile has a non-empty image path. Its bytes come
        // from what imageProfile currently shows, compressed to JPEG at quality 80. The row is
        // marked super primary so it becomes the contact's main photo.
        if (chaplain.getImage() != null && !chaplain.getImage().isEmpty()) {
            Bitmap bitmapImage = drawableToBitmap(imageProfile.getDrawable());
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 80, blob);
            byte[] bitmapdata = blob.toByteArray();

            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactID)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, bitmapdata)
                    .build());
            try {
                blob.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // All operations are sent in one applyBatch call. If the batch throws, the trace is
            // printed and a failure toast replaces the imported message. A detached fragment makes
            // requireNonNull throw before the batch runs.
            Objects.requireNonNull(getActivity()).getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(getActivity(), R.string.message_contact_imported, Toast.LENGTH_SHORT).show();
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "The contact could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    void call() {
        if (chaplain == null) {
            return;
        }
        // During a vacation, the call goes to the replacing chaplain's number; with no replacement
        // it goes to the chaplain's own.
        String chaplainPhone = chaplain.getVacation() == null || chaplain.getVacation().getReplacingChaplain() == null ? chaplain.getPhone() : chaplain.getVacation().getReplacingChaplain().getPhone();

        // ACTION_CALL places the call directly without a dialer prompt, which is why CALL_PHONE is
        // requested before this method is reached.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + chaplainPhone));

        try {
            startActivity(callIntent);
            // The server is told of the call only after startActivity returns. Both callbacks are
            // empty, so the outcome of this request is ignored.
            networkService.initiateRequest(ContactMethod.Call.dataAsMap()).enqueue(new RestCallback<Void>(this) {
                @Override
                public void onFailure(RestError error) {
                }

                @Override
                public void onSuccess(Void response) {

                }
            });
        } catch (SecurityException e) {
            // If startActivity throws, for example because the permission is missing, the server
            // request above is skipped.
            e.printStackTrace();
        }
    }

    // region Interface overrides
    public void showProgressBar(Boolean showProgressBar) {
        // The loader is null before binding and after unbind, so calls made then are ignored.
        if (progressBar != null) {
            progressBar.showProgressBar(showProgressBar);
        }
    }
    // endregion Interface overrides


    // region Public methods
    public void setChaplain(ChaplainProfile chaplain) {
        this.chaplain = chaplain;
        showProgressBar(false);

        // Text button state is decided in order. Messaging turned off by the chaplain disables it
        // at 0.2 alpha. During a vacation with a replacement, it is disabled at 0.2 when the
        // replacement is the signed-in user; otherwise the replacement's own messaging flag
        // enables it, or disables it at 0.4. With no vacation it is enabled. A vacation without a
        // replacement leaves the button as it was.
        if (!chaplain.getMessageEnabled()) {
            batonText.setAlpha(0.2f);
            batonText.setEnabled(false);
            batonText.setText("Chaplain disable it");
        } else {
            if (chaplain.getVacation() != null) {
                // Vacation  contains a replacing chaplain object that is used for sending messages
                if (chaplain.getVacation().getReplacingChaplain() != null) {
                    if (chaplain.getVacation().getReplacingChaplain().getId() == userRepository.getUser().getId()) {
                        batonText.setAlpha(0.2f);
                        batonText.setEnabled(false);
                        batonText.setText("Can't write self");
                    } else if (chaplain.getVacation().getReplacingChaplain() != null) {
                        if (chaplain.getVacation().getReplacingChaplain().getMessageEnabled()) {
                            batonText.setAlpha(1f);
                            batonText.setEnabled(true);
                            batonText.setText("Messaging");
                        } else {
                            batonText.setAlpha(0.4f);
                            batonText.setEnabled(false);
                            batonText.setText("Chaplain disable it");
                        }
                    }
                }
            } else {
                batonText.setAlpha(1f);
                batonText.setEnabled(true);
                batonText.setText("Messaging");
            }
        }

        // Each image path goes through ServiceGenerator.serviceUrl, and Picasso loads the images
        // asynchronously. Only the profile image has a placeholder while it loads.
        Drawable userPlaceholder = AppCompatResources.getDrawable(getBaseActivity(), R.drawable.ic_user);
        if (imageProfile != null) {
            Picasso.with(getActivity())
                    .load(ServiceGenerator.serviceUrl(chaplain.getImage()))
                    .placeholder(userPlaceholder)
                    .into(imageProfile);
        }
        if (imageCompanyLogo != null) {
            Picasso.with(getActivity())
                    .load(ServiceGenerator.serviceUrl(chaplain.getCompanyLogo()))
                    .into(imageCompanyLogo);
        }
        if (imageCompanyBanner != null) {
            Picasso.with(getActivity())
                    .load(ServiceGenerator.serviceUrl(chaplain.getCompanyBanner()))
                    .into(imageCompanyBanner);
        }

        nameTextView.setText(chaplain.getFullName());
        serviceTextView.setText(getString(R.string.prompt_serving_in));
        // The serving location is appended after the prompt and a space, and is colored white
        // along its whole length. For example, a 6-character location gets a span from 0 to 6
        // within its own SpannableString.
        Spannable servingLocationSpan = new SpannableString(chaplain.getServingLocation());
        servingLocationSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, servingLocationSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        serviceTextView.append(" ");
        serviceTextView.append(servingLocationSpan);

        if (chaplain.getVacation() != null) {
            vacationLayout.setVisibility(View.VISIBLE);
            vacationTitleTextView.setText(R.string.message_out_of_office);

            // The end date uses the long date style of the device locale. It is appended to the
            // out-of-office title after a space, in the accent color.
            String dateStr = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(chaplain.getVacation().getEndDate());
            Spannable endDateSpan = new SpannableString(dateStr);
            endDateSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.colorAccent)), 0, dateStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            vacationTitleTextView.append(" ");
            vacationTitleTextView.append(endDateSpan);

            // A vacation with no replacing chaplain names no one, so the message is left empty.
            if (chaplain.getVacation().getReplacingChaplain() == null) {
                vacationMessageTextView.setText(null);
            } else {
                String replacingChaplainName = chaplain.getVacation().getReplacingChaplain().getName();
                String message = String.format(getString(R.string.message_chaplain_replacement), replacingChaplainName);
                // indexOf finds the first place the name appears in the formatted text, so the
                // black span covers just the name. For example, a 4-character name starting at
                // index 10 is colored from 10 to 14.
                int start = message.indexOf(replacingChaplainName);
                Spannable replacementMessageSpan = new SpannableString(message);
                replacementMessageSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.black)), start, start + replacingChaplainName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                vacationMessageTextView.setText(replacementMessageSpan);
            }
        } else {
            vacationLayout.setVisibility(View.GONE);
        }

        greetingTextView.setText(chaplain.getGreetingMessage());
    }

    // endregion Public methods
}
