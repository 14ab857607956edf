/*
 * Collects a chaplain code and a company code, resolves each through the network service when its
 * field loses focus, then loads the locations for that pair and lets the user choose one before
 * opening user registration with the three ids. The resolved chaplain, company, chosen location
 * and loaded list are kept in fields that the text, focus and network callbacks all read and
 * reset. Editing either code clears its resolved object and the location, so next stays disabled
 * until both lookups succeed again and a location is set. Each successful code lookup calls
 * loadLocations, which does nothing but hide the progress bar until both codes are resolved.
 */
package cca.mychaplain.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;

import cca.mychaplain.R;
import cca.mychaplain.models.Chaplain;
import cca.mychaplain.models.Company;
import cca.mychaplain.models.Location;
import cca.mychaplain.models.RestError;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.activities.AuthenticationActivity;
import cca.mychaplain.ui.views.AuthEditText;
import cca.mychaplain.util.DialogFactory;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class ChaplainRegistrationFragment extends BaseFragment {

    /**
     * Obtained once in the constructor from ServiceGenerator and used for the three lookups:
     * chaplain by code, company by code, and locations by the pair of ids.
     */
    NetworkService networkService;

    @BindView(R.id.error_chaplain)
    TextInputLayout chaplainLayout;

    @BindView(R.id.edit_chaplain)
    AuthEditText chaplainEditField;

    @BindView(R.id.error_company)
    TextInputLayout companyLayout;

    @BindView(R.id.edit_company)
    AuthEditText companyEditField;

    @BindView(R.id.error_location)
    TextInputLayout locationLayout;

    @BindView(R.id.edit_location)
    AuthEditText locationEditField;

    @BindView(R.id.button_next)
    Button nextButton;

    @BindView(R.id.progress_button)
    ProgressBar buttonProgress;

    /**
     * chaplain and company are set only by a successful lookup and reset to null when their
     * field's text stops matching that code; location is the chosen entry and is all setUpUI
     * checks to enable next; locations is null before any list loads and while a reload is
     * pending.
     */
    Chaplain chaplain;
    Company company;
    Location location;
    List<Location> locations;

    public ChaplainRegistrationFragment() {
        networkService = ServiceGenerator.getNetworkAPI();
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
        View view = inflater.inflate(R.layout.fragment_chaplain_registration, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Puts an arrow at the end of the location field, which is filled by tapping it and
        // picking from a dialog rather than by typing.
        Drawable drawable = AppCompatResources.getDrawable(getBaseActivity(), R.drawable.ic_arrow);
        locationEditField.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        // Runs after binding because it reads the bound views; on a retained instance it reapplies
        // the fields kept from before the view was recreated.
        setUpUI();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setRetainInstance(true); // We'll keep it around when orientation changes
    }

    /**
     * This Updates the UI decides which elements should be visible or not
     */
    public void setUpUI() {
        // The picker is shown only when both codes are resolved and more than one location exists;
        // with exactly one, loadLocations already selected it.
        if (chaplain != null && company != null && locations != null && locations.size() > 1) {
            locationLayout.setVisibility(View.VISIBLE);
        }
        nextButton.setEnabled(location != null);
    }

    /**
     * If chaplain is already set it means that the chaplain code edit field is valid,
     * if that is the case we reset it to invalid.
     *
     * @param s code
     */
    void chaplainCodeChanged(CharSequence s) {
        chaplainLayout.setError(null);
        chaplainEditField.hideRightIcon();

        // Resets only when the text really differs from the resolved code, so retyping the same
        // code keeps the chaplain; clearing location keeps next disabled until a location is
        // chosen again.
        if (chaplain != null && !chaplain.codeIsEqual(s.toString())) {
            nextButton.setEnabled(false);
            locationLayout.setVisibility(View.GONE);
            chaplain = null;
            location = null;
        }
    }

    /**
     * If company is already set it means that the company code edit field is valid,
     * if that is the case we reset it to invalid.
     *
     * @param s code
     */
    void companyCodeChanged(CharSequence s) {
        companyLayout.setError(null);
        companyEditField.hideRightIcon();

        // Same reset rule as for the chaplain: a differing company code drops the company and the
        // chosen location.
        if (company != null && !company.codeIsEqual(s.toString())) {
            nextButton.setEnabled(false);
            locationLayout.setVisibility(View.GONE);
            company = null;
            location = null;
        }
    }

    /** Listener for the company edit field - Action button (enter) */
    @OnEditorAction(R.id.edit_company)
    boolean doneClicked(TextView v, int actionId) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            // Runs the focus-loss path directly so pressing done starts the company lookup without
            // moving focus; returning true consumes the action.
            editTextFocusChange(v, false);
            handled = true;
        }
        return handled;
    }

    /**
     * Event for the focus change of the edit text fields
     */
    @OnFocusChange({R.id.edit_chaplain, R.id.edit_company})
    void editTextFocusChange(View view, boolean hasFocus) {
        // when the user loses focus, we check whether the code is valid and update the UI
        if (view == chaplainEditField && !hasFocus) {
            String code = chaplainEditField.getText().toString();
            chaplainLayout.setError(null);
            // Looks up again when the text differs from the resolved code, or when nothing is
            // resolved and the text has non-blank content; e.g. "  " with no chaplain does
            // nothing, and the text is sent untrimmed.
            if ((chaplain != null && !chaplain.codeIsEqual(code)) || (chaplain == null && code.trim().length() > 0)) {
                loadChaplainByCode(code);
            }

        } else if (view == companyEditField && !hasFocus) {
            String code = companyEditField.getText().toString();
            companyLayout.setError(null);
            // Same rule as the chaplain branch, applied to the company code.
            if ((company != null && !company.codeIsEqual(code)) || (company == null && code.trim().length() > 0)) {
                loadCompanyByCode(code);
            }
        }
    }

    @OnClick(R.id.button_next)
    void next() {
        Bundle bundle = new Bundle();
        // Passes the three selected ids to the user registration screen as arguments under these
        // keys.
        bundle.putInt("chaplainId", chaplain.getId());
        bundle.putInt("companyId", company.getId());
        bundle.putInt("locationId", location.getId());
        UserRegistrationFragment userRegistrationFragment = new UserRegistrationFragment();
        userRegistrationFragment.setArguments(bundle);
        openFragment(R.id.container, userRegistrationFragment, true);
    }


    @OnClick(R.id.layout_registration_container)
    void hideKeyboardAndLoseFocus() {
        hideKeyboard();
    }

    /**
     * Loads a chaplain with the code provided.
     *
     * @param code chaplain code
     */
    void loadChaplainByCode(final String code) {

        // After a successful lookup the bar stays visible; loadLocations hides it when the
        // location request ends, or at once if the other code is not resolved yet.
        buttonProgress.setVisibility(View.VISIBLE);

        networkService.findChaplain(code).enqueue(new RestCallback<Chaplain>(this) {
            @Override
            public void onSuccess(Chaplain response) {
                chaplain = response;
                chaplainEditField.okRightIcon();
                // Fetches locations only if the company is already resolved; otherwise
                // loadLocations just hides the progress bar.
                loadLocations();
            }

            @Override
            public void onFailure(RestError error) {
                buttonProgress.setVisibility(View.GONE);
                chaplainLayout.setError(error.getMessage());
            }
        });
    }

    /**
     * Loads a company with the code provided.
     *
     * @param code company code
     */
    void loadCompanyByCode(final String code) {
        // Set Progress button loading
        buttonProgress.setVisibility(View.VISIBLE);

        networkService.findCompany(code).enqueue(new RestCallback<Company>(this) {
            @Override
            public void onSuccess(Company response) {
                company = response;
                companyEditField.okRightIcon();
                // Fetches locations only if the chaplain is already resolved; otherwise
                // loadLocations just hides the progress bar.
                loadLocations();
            }

            @Override
            public void onFailure(RestError error) {
                buttonProgress.setVisibility(View.GONE);
                companyLayout.setError(error.getMessage());
            }
        });
    }

    /**
     * Loads all available locations for the selected chaplain & company.
     * If just a single location is found we automatically set it as the selected location.
     */
    void loadLocations() {
        if (chaplain != null && company != null) {
            // Clears the old list and field text before the request so the dialog has nothing to
            // offer while the new list is pending.
            locations = null;
            locationEditField.setText(""); // Location Select Edit Text
            networkService.findLocations(chaplain.getId(), company.getId()).enqueue(new RestCallback<List<Location>>(this) {
                @Override
                public void onSuccess(List<Location> response) {
                    buttonProgress.setVisibility(View.GONE);
                    locations = response;

                    // If there is just one location, select it and enable the next button.
                    if (locations.size() == 1) {
                        location = locations.get(0);
                        locationEditField.setText(location.getName());
                        nextButton.setEnabled(true);
                    } else {
                        locationLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(RestError error) {
                    buttonProgress.setVisibility(View.GONE);
                    // Makes the location layout visible so its error text can be seen.
                    locationLayout.setVisibility(View.VISIBLE);
                    locationLayout.setError(error.getMessage());
                }
            });

        } else {
            // Just in case make sure progress bar disappears.
            buttonProgress.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.edit_location)
    void showLocationsDialog() {
        // Ignores taps while no list is loaded or the list is empty.
        if (locations != null && locations.size() != 0) {
            hideKeyboard();
            // Names are filled in list order so the dialog index maps straight back: with [A, B,
            // C], tapping the second row gives which = 1 and selects B.
            String[] names = new String[locations.size()];
            int i = 0;
            for (Location location : locations) {
                names[i] = location.getName();
                i++;
            }

            DialogFactory.Companion.createListDialog(getActivity(), R.string.dialog_title_available_locations,
                    names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            location = locations.get(which);
                            locationEditField.setText(location.getName());
                            nextButton.setEnabled(true);
                        }
                    }).show();
        }
    }
}
