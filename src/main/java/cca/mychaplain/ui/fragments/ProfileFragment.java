/*
 * Shows the stored user's profile: photo, name, email, formatted phone numbers and the
 * notification setting. onCreateView binds the views and creates a UserRepository. Each onResume
 * reads the user again and fills the views, so changes made in ProfileEditActivity show up on
 * return. The edit menu, which opens that activity, appears only after setSupportActionBar has
 * been called, because that is where options menus are switched on.
 */
package cca.mychaplain.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.User;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.ui.activities.ProfileEditActivity;
import cca.mychaplain.ui.views.toolbars.ToolbarView;
import cca.mychaplain.util.PhoneFormatter;

import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment extends BaseFragment {

    @BindView(R.id.image_profile) CircleImageView imageProfile;
    @BindView(R.id.textview_name) TextView nameTextView;
    @BindView(R.id.edit_email) EditText emailEditView;
    @BindView(R.id.edit_mobile_phone) EditText mobilePhoneEditView;
    @BindView(R.id.error_work_phone) TextInputLayout workPhoneLayout;
    @BindView(R.id.edit_work_phone) EditText workPhoneEditView;
    @BindView(R.id.error_home_phone) TextInputLayout homePhoneLayout;
    @BindView(R.id.edit_home_phone) EditText homePhoneEditView;
    @BindView(R.id.error_other_phone) TextInputLayout otherPhoneLayout;
    @BindView(R.id.edit_other_phone) EditText otherPhoneEditView;
    @BindView(R.id.checkBox_notifications) CheckBox notificationsCheckBox;
    @BindView(R.id.toolbar) ToolbarView toolbarView;

    UserRepository userRepository;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the title is supplied; the other three setup arguments are passed as null.
        toolbarView.setup(getString(R.string.main_tab_my_profile), null, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // setUser is annotated @NonNull, so this path relies on getUser returning a stored user.
        User user = userRepository.getUser();
        setUser(user);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        unbinder = ButterKnife.bind(this, view);
        userRepository = new UserRepository();
        return view;
    }

    public void setSupportActionBar() {
        getBaseActivity().setSupportActionBar(toolbarView.getToolbar());
        // Until this runs the fragment has no options menu and onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            Intent intent = new Intent(getActivity(), ProfileEditActivity.class);
            startActivity(intent);
            // Returning true consumes the selection; any other item goes to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setUser(@NonNull User user) {
        // A bitmap held on the user takes precedence; only without one is the image fetched from
        // the server.
        if (user.getImageBitmap() != null) {
            imageProfile.setImageBitmap(user.getImageBitmap());
        } else {
            Drawable drawable = AppCompatResources.getDrawable(getBaseActivity(), R.drawable.ic_user);
            // The ic_user drawable shows while Picasso loads the image from the URL that
            // ServiceGenerator builds from the user's image path.
            Picasso.with(getActivity()).load(ServiceGenerator.serviceUrl(user.getImage())).placeholder(drawable).into(imageProfile);
        }

        nameTextView.setText(user.getFullName());
        emailEditView.setText(user.getEmail());
        mobilePhoneEditView.setText(PhoneFormatter.Companion.formatNumber(user.getMobilePhone()));
        workPhoneEditView.setText(PhoneFormatter.Companion.formatNumber(user.getWorkPhone()));
        homePhoneEditView.setText(PhoneFormatter.Companion.formatNumber(user.getHomePhone()));
        otherPhoneEditView.setText(PhoneFormatter.Companion.formatNumber(user.getOtherPhone()));
        notificationsCheckBox.setChecked(user.notificationsEnabled());
        // Visibility depends on the raw number, not the formatted text; for example, a work phone
        // of "" hides its whole layout. The call to length() means these getters must not return
        // null.
        workPhoneLayout.setVisibility(user.getWorkPhone().length() == 0 ? View.GONE : View.VISIBLE);
        homePhoneLayout.setVisibility(user.getHomePhone().length() == 0 ? View.GONE : View.VISIBLE);
        otherPhoneLayout.setVisibility(user.getOtherPhone().length() == 0 ? View.GONE : View.VISIBLE);
    }
}
