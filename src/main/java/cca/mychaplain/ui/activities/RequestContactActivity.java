/*
 * Screen for sending a contact request. The layout is data-bound to a RequestViewModel built from
 * the launching intent. List dialogs fill in the request type and the contact method. Submitting
 * validates both fields, then posts the view model's data map through the network service. Views
 * are bound in onCreate after the data-bound content view is set, so no bound field is usable
 * before that. A loader shows while the request runs; success shows a toast and closes the screen,
 * and failure hides the loader and shows the error's message.
 */
package cca.mychaplain.ui.activities;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cca.mychaplain.R;
import cca.mychaplain.databinding.ActivityRequestContactBinding;
import cca.mychaplain.models.RequestHistory;
import cca.mychaplain.models.RestError;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.helpers.ContactMethod;
import cca.mychaplain.ui.helpers.RequestType;
import cca.mychaplain.ui.viewModels.RequestViewModel;
import cca.mychaplain.ui.views.AuthEditText;
import cca.mychaplain.ui.views.EditTextLinesLimiter;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;
import cca.mychaplain.util.DialogFactory;
import cca.mychaplain.validation.ValidationEnum;
import cca.mychaplain.validation.ValidationResult;
import cca.mychaplain.validation.ValidationService;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;

public class RequestContactActivity extends BaseActivity {
    @BindView(R.id.error_request_type) TextInputLayout requestTypeLayout;
    @BindView(R.id.error_contact_method) TextInputLayout contactMethodLayout;
    @BindView(R.id.edittext_message) AuthEditText requestMessageEditText;
    @BindView(R.id.edit_contact_method) AuthEditText editContactMeth;
    @BindView(R.id.edit_request_type) AuthEditText editRequestType;
    @BindView(R.id.progressBar) RelativeViewWithLoader progressBar;
    @BindView(R.id.toolbar_view) TransparentToolbarView toolbarView;
    /**
     * Set in onCreate from the intent extras. The menu, both dialogs and validation all read or
     * write it, so it must exist before the options menu is created.
     */
    RequestViewModel viewModel;
    /**
     * Obtained when the activity object is constructed, before onCreate runs.
     */
    NetworkService networkService = ServiceGenerator.getNetworkAPI();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityRequestContactBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_request_contact);
        // Binds the annotated fields to the view tree that setContentView just installed; calling
        // it earlier would find no views to bind.
        ButterKnife.bind(this);

        // One drawable instance is used as the right-hand icon of both picker fields.
        Drawable icon = AppCompatResources.getDrawable(getBaseActivity(), R.drawable.ic_arrow_blue);
        editContactMeth.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
        editRequestType.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);

        setup(toolbarView, getString(R.string.title_request_contact), R.color.colorPrimary, R.drawable.ic_back);
        setSupportActionBar(toolbarView.getToolbar());

        // Caps the message field at the number of lines given by the integer resource.
        requestMessageEditText.addTextChangedListener(new EditTextLinesLimiter(requestMessageEditText,
                getResources().getInteger(R.integer.miltiline_edit_text_max_lines)));

        // A missing extra reads as 0. The order of choice is: a passed RequestHistory wins;
        // otherwise a positive value, e.g. 2, preselects that contact method; zero or a negative
        // value gives an empty form.
        int contactMethodValue = getIntent().getIntExtra("contactMethod", 0);
        if (getIntent().hasExtra("requestHistory")) {
            // getExtras cannot be null here because hasExtra just found the key, and the cast
            // needs the extra to be a RequestHistory.
            RequestHistory requestHistory = (RequestHistory)getIntent().getExtras().getSerializable("requestHistory");
            viewModel = new RequestViewModel(requestHistory);
        } else if (contactMethodValue > 0) {
            viewModel = new RequestViewModel(contactMethodValue);
        } else {
            viewModel = new RequestViewModel();
        }
        // Attached only after the view model is chosen, so the layout shows whichever of the three
        // forms was built.
        binding.setViewModel(viewModel);
        // Keeps the fields inside this layout from taking focus, while taps still reach the
        // contact-method field's click handler.
        contactMethodLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // A read-only view model gets no submit action. The method still returns true, so the
        // otherwise empty menu is shown.
        if (!viewModel.isReadOnly()) {
            getMenuInflater().inflate(R.menu.menu_submit, menu);
        }

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_submit) {
            submit();
            return true;
        }

        // Any item other than submit, such as the toolbar's back icon, leaves the screen before
        // the call passes to super.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.edit_request_type) void showRequestTypeDialog() {
        hideKeyboard();
        // Labels come from toString in the order of RequestType.values(), so the index `which`
        // picked in the dialog maps straight back to the same constant.
        String[] items = new String[RequestType.values().length];
        int i = 0;
        for (RequestType requestType : RequestType.values()) {
            items[i++] = requestType.toString();
        }

        DialogFactory.Companion.createListDialog(this, R.string.prompt_request_type, items,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        viewModel.setRequestType(RequestType.values()[which]);
                    }
                }).show();
    }

    @OnClick(R.id.edit_contact_method) void showContactMethodDialog() {
        hideKeyboard();

        // Same index-to-constant mapping as the request type dialog, here over
        // ContactMethod.values().
        String[] items = new String[ContactMethod.values().length];
        int i = 0;
        for (ContactMethod contactMethod : ContactMethod.values()) {
            items[i++] = contactMethod.toString();
        }

        DialogFactory.Companion.createListDialog(this, R.string.prompt_contact_method, items,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        viewModel.setContactMethod(ContactMethod.values()[which]);
                    }
                }).show();
    }

    /**
     * Reached from both the button and the submit menu action. If validation fails it returns
     * early, and the field errors stay on screen.
     */
    @OnClick(R.id.button_submit) void submit() {
        if (!dataIsValid())
            return;

        progressBar.showProgressBar(true);

        networkService.contactRequest(viewModel.dataAsMap()).enqueue(new RestCallback<Void>(this) {
            @Override public void onSuccess(Void restResponse) {
                Toast.makeText(RequestContactActivity.this, R.string.message_successfull_request_submit, Toast.LENGTH_SHORT).show();
                // The loader is hidden after finish is called.
                finish();
                progressBar.showProgressBar(false);
            }

            @Override public void onFailure(RestError restError) {
                progressBar.showProgressBar(false);
                Toast.makeText(RequestContactActivity.this, restError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both checks run while the map is filled, before validateResults sees it. So each field's
     * error text is set or cleared even when the other field is already invalid.
     */
    boolean dataIsValid() {
        HashMap<Integer, Boolean> validationConfig = new HashMap<Integer, Boolean>() {{
            put(R.id.edit_request_type, requestTypeIsValid());
            put(R.id.edit_contact_method, contactMethodIsValid());
        }};
        return ValidationService.Companion.validateResults(this, validationConfig);
    }

    /**
     * Shows the validator's message on the layout when the status is not OK and clears it
     * otherwise; returns true only for OK.
     */
    boolean requestTypeIsValid() {
        ValidationResult validationResult = ValidationService.Companion.isRequestTypeValid(this, viewModel.getRequestType());
        if (validationResult.getStatus() != ValidationEnum.OK)
            requestTypeLayout.setError(validationResult.getMessage());
        else
            requestTypeLayout.setError(null);
        return validationResult.getStatus() == ValidationEnum.OK;
    }

    /**
     * Same pattern as requestTypeIsValid, applied to the selected contact method.
     */
    boolean contactMethodIsValid() {
        ValidationResult validationResult = ValidationService.Companion.isContactMethodValid(this, viewModel.getContactMethod());
        if (validationResult.getStatus() != ValidationEnum.OK)
            contactMethodLayout.setError(validationResult.getMessage());
        else
            contactMethodLayout.setError(null);
        return validationResult.getStatus() == ValidationEnum.OK;
    }
}
