/*
 * Lets the user change their chaplain and company codes. The layout is bound to a
 * ChaplainChangeViewModel, and the menu's change action runs save. save validates both codes
 * through ValidationService, shows any errors on the two TextInputLayouts, and then sends the view
 * model's map to the server. On a successful reply it requests delAllList for the stored user and
 * writes the returned chaplain, company and location through UserRepository. The activity finishes
 * only after that local write succeeds.
 */
package cca.mychaplain.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnEditorAction;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.databinding.ActivityChaplainChangeBinding;
import cca.mychaplain.models.RestError;
import cca.mychaplain.models.UserAssignmentData;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.viewModels.ChaplainChangeViewModel;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;
import cca.mychaplain.validation.ValidationEnum;
import cca.mychaplain.validation.ValidationResult;
import cca.mychaplain.validation.ValidationService;

import com.google.android.material.textfield.TextInputLayout;

import io.realm.Realm;

import java.util.HashMap;

public class ChaplainChangeActivity extends BaseActivity {

    /**
     * Shows the chaplain code error; chaplainIsValid sets it or clears it.
     */
    @BindView(R.id.error_chaplain)
    TextInputLayout chaplainLayout;

    @BindView(R.id.error_company)
    TextInputLayout companyLayout;

    @BindView(R.id.toolbar)
    public TransparentToolbarView toolbarView;

    @BindView(R.id.progress_bar)
    public RelativeViewWithLoader progressBar;

    /**
     * Holds the entered codes; the layout binding, both validators and the request body built in
     * save all use this one object.
     */
    ChaplainChangeViewModel viewModel;
    UserRepository userRepository;
    NetworkService networkService;

    /**
     * The network API is fetched at construction, before onCreate, so it is already there when
     * save runs.
     */
    public ChaplainChangeActivity() {
        networkService = ServiceGenerator.getNetworkAPI();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be inflated before ButterKnife.bind, because bind looks up the
        // annotated views in the activity's window; binding first would fail to find them.
        ActivityChaplainChangeBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_chaplain_change);

        ButterKnife.bind(this);

        setup(toolbarView, getString(R.string.title_edit_chaplain_company), R.color.colorPrimary, R.drawable.ic_back);

        setSupportActionBar(toolbarView.getToolbar());

        userRepository = new UserRepository();
        viewModel = new ChaplainChangeViewModel();
        // Gives the layout its view model; save and the validators read the codes from this same
        // instance.
        binding.setViewModel(viewModel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_chaplain_change, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The change item saves; any other item goes back before the superclass also handles it.
        if (menuItem.getItemId() == R.id.action_change) {
            save();
            return true;
        } else {
            onBackPressed();
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @OnEditorAction(R.id.edit_company)
    boolean doneClicked(TextView textView, int id, KeyEvent keyEvent) {

        // Only the Done action on the company field is consumed, closing the keyboard; returning
        // false leaves other actions to the default handling.
        if (id == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Nothing is sent unless both codes pass; a failing field is already showing its error at this
     * point.
     */
    void save() {
        if (!dataIsValid()) return;

        progressBar.showProgressBar(true);

        networkService.updateChaplainAndCompany(viewModel.dataAsMap())
                .enqueue(new RestCallback<UserAssignmentData>(this) {
                    @Override
                    public void onSuccess(UserAssignmentData assignmentData) {
                        // The list deletion is started without waiting for its result, so the
                        // Realm update below runs alongside it; only a deletion failure touches
                        // the progress bar.
                        networkService.delAllList(userRepository.getUser().getId())
                                .enqueue(new RestCallback<Void>(ChaplainChangeActivity.this) {

                                    @Override
                                    public void onSuccess(Void response) {
                                    }

                                    @Override
                                    public void onFailure(RestError error) {
                                        progressBar.showProgressBar(false);
                                    }
                                });
                        // Stores the assignment the server returned, not the typed codes, so local
                        // data matches what the server accepted.
                        userRepository.updateAssignmentData(assignmentData.getChaplain(), assignmentData.getCompany(), assignmentData.getLocation(), new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {

                                // The toast and finish run only inside the transaction's success
                                // callback, after the local copy has been written.
                                Toast.makeText(ChaplainChangeActivity.this, R.string.message_successfull_chaplain_company_update, Toast.LENGTH_SHORT).show();
                                finish();
                                progressBar.showProgressBar(false);

                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                progressBar.showProgressBar(false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(RestError error) {
                        progressBar.showProgressBar(false);

                        // Uses a fixed message when the error or its text is missing.
                        if (error != null && error.getMessage() != null) {
                            Toast.makeText(ChaplainChangeActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ChaplainChangeActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    boolean dataIsValid() {
        // Both validators run while the map is being built, so each field's error is set or
        // cleared even when the other field fails; the keys are the input view ids.
        HashMap<Integer, Boolean> inputFieldsToValidate = new HashMap<Integer, Boolean>() {{
            put(R.id.edit_chaplain, chaplainIsValid());
            put(R.id.edit_company, companyIsValid());
        }};

        return ValidationService.Companion.validateResults(this, inputFieldsToValidate);
    }

    /**
     * Returns true only for status OK; any other status shows the result's message under the
     * chaplain field, and a pass clears an earlier error.
     */
    boolean chaplainIsValid() {
        ValidationResult result = ValidationService.Companion.isChaplainCodeValid(this, viewModel.getChaplainCode());

        if (result.getStatus() != ValidationEnum.OK) {
            chaplainLayout.setError(result.getMessage());
        } else {
            chaplainLayout.setError(null);
        }
        return result.getStatus() == ValidationEnum.OK;
    }

    /**
     * Follows the same rule as chaplainIsValid, for the company code and its layout.
     */
    boolean companyIsValid() {
        ValidationResult result = ValidationService.Companion.isCompanyCodeValid(this, viewModel.getCompanyCode());

        if (result.getStatus() != ValidationEnum.OK) {
            companyLayout.setError(result.getMessage());
        } else {
            companyLayout.setError(null);
        }
        return result.getStatus() == ValidationEnum.OK;
    }


}
