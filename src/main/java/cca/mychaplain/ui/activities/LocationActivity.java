package cca.mychaplain.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.databinding.DataBindingUtil;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.databinding.ActivityLocationBinding;
import cca.mychaplain.models.User;
import cca.mychaplain.ui.viewModels.LocationViewModel;

/**
 * Location details: the user's chaplain code, company code and location. The edit action opens
 * ChaplainChangeActivity; the fields are read again on return, so they show the new assignment.
 */
public class LocationActivity extends BaseActivity {

    LocationViewModel viewModel;
    UserRepository userRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityLocationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_location);

        setup(binding.toolbarView, getString(R.string.prompt_location_details), R.color.colorPrimary, R.drawable.ic_back);

        // The toolbar has to be the support action bar for onCreateOptionsMenu to put the edit
        // action in it.
        setSupportActionBar(binding.toolbarView.getToolbar());

        userRepository = new UserRepository();
        viewModel = new LocationViewModel();
        binding.setViewModel(viewModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUser(userRepository.getUser());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_edit) {
            startActivity(new Intent(this, ChaplainChangeActivity.class));
            return true;
        } else if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    void showUser(User user) {
        if (user == null) return;
        viewModel.setChaplainCode(user.getChaplain() != null ? user.getChaplain().getCode() : null);
        viewModel.setCompanyCode(user.getCompany() != null ? user.getCompany().getCode() : null);
        viewModel.setLocationName(user.getLocation() != null ? user.getLocation().getName() : null);
    }
}
