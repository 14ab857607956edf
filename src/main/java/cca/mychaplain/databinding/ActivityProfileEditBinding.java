/*
 * Holds references to the views of the profile-edit layout and the ProfileEditViewModel bound to
 * them under the variable name user. Static factories inflate R.layout.activity_profile_edit or
 * bind to a root that is already inflated. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() on; the remaining two reach
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind directly. The nineteen view fields are
 * final and set once by the constructor. mUser is the one non-final field declared here and
 * changes through the abstract setUser.
 */
package cca.mychaplain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cca.mychaplain.R;
import cca.mychaplain.ui.viewModels.ProfileEditViewModel;
import cca.mychaplain.ui.views.AuthEditText;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ActivityProfileEditBinding extends ViewDataBinding {

    /**
     * The save button and the notification checkbox get no listeners in this class; click and
     * check handling must be wired by whoever holds the binding.
     */
    @NonNull
    public final AppCompatButton buttonSave;

    @NonNull
    public final CheckBox checkBoxNotifications;

    /**
     * Seven text inputs follow. Only email, mobile phone, name and password have a matching
     * TextInputLayout field below.
     */
    @NonNull
    public final AuthEditText editEmail;

    @NonNull
    public final AuthEditText editHomePhone;

    @NonNull
    public final AuthEditText editMobilePhone;

    @NonNull
    public final AuthEditText editName;

    @NonNull
    public final AuthEditText editOtherPhone;

    @NonNull
    public final AuthEditText editPassword;

    @NonNull
    public final AuthEditText editWorkPhone;

    /**
     * Wrappers for four of the seven inputs; home, work and other phone have no wrapper field
     * here.
     */
    @NonNull
    public final TextInputLayout errorEmail;

    @NonNull
    public final TextInputLayout errorMobilePhone;

    @NonNull
    public final TextInputLayout errorName;

    @NonNull
    public final TextInputLayout errorPassword;

    @NonNull
    public final ImageView imagePhoto;

    /**
     * CircleImageView draws its image clipped to a circle, unlike the plain ImageView imagePhoto
     * above.
     */
    @NonNull
    public final CircleImageView imageProfile;

    @NonNull
    public final RelativeLayout layoutImageContainer;

    @NonNull
    public final RelativeViewWithLoader progressBar;

    @NonNull
    public final TransparentToolbarView toolbarView;

    @NonNull
    public final View viewDivider;

    /**
     * The binding variable here is user rather than viewModel, as used on the other screens; it is
     * null until setUser runs.
     */
    @Bindable
    protected ProfileEditViewModel mUser;

    /**
     * Several parameters share a type, so a subclass must pass the views in exactly this order; a
     * swapped pair would still compile but bind the wrong widget.
     */
    protected ActivityProfileEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AppCompatButton buttonSave, CheckBox checkBoxNotifications, AuthEditText editEmail,
        AuthEditText editHomePhone, AuthEditText editMobilePhone, AuthEditText editName,
        AuthEditText editOtherPhone, AuthEditText editPassword, AuthEditText editWorkPhone,
        TextInputLayout errorEmail, TextInputLayout errorMobilePhone, TextInputLayout errorName,
        TextInputLayout errorPassword, ImageView imagePhoto, CircleImageView imageProfile,
        RelativeLayout layoutImageContainer, RelativeViewWithLoader progressBar,
        TransparentToolbarView toolbarView, View viewDivider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buttonSave = buttonSave;
        this.checkBoxNotifications = checkBoxNotifications;
        this.editEmail = editEmail;
        this.editHomePhone = editHomePhone;
        this.editMobilePhone = editMobilePhone;
        this.editName = editName;
        this.editOtherPhone = editOtherPhone;
        this.editPassword = editPassword;
        this.editWorkPhone = editWorkPhone;
        this.errorEmail = errorEmail;
        this.errorMobilePhone = errorMobilePhone;
        this.errorName = errorName;
        this.errorPassword = errorPassword;
        this.imagePhoto = imagePhoto;
        this.imageProfile = imageProfile;
        this.layoutImageContainer = layoutImageContainer;
        this.progressBar = progressBar;
        this.toolbarView = toolbarView;
        this.viewDivider = viewDivider;
    }

    /**
     * A concrete binding stores the model in mUser and schedules a rebind; getUser only returns
     * that stored reference.
     */
    public abstract void setUser(@Nullable ProfileEditViewModel user);

    @Nullable
    public ProfileEditViewModel getUser() {
        return mUser;
    }

    @NonNull
    public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses DataBindingUtil's default component, which is null unless the app has installed
        // one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_profile_edit, root,
     * attachToRoot, component)
     */
    @NonNull
    @Deprecated
    public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root and attachToRoot go to the inflater unchanged; with false, the view stays detached
        // and root only supplies layout parameters.
        return ViewDataBinding.<ActivityProfileEditBinding>inflateInternal(inflater, R.layout.activity_profile_edit, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is used, so the caller must attach the returned root, for example with
        // setContentView.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_profile_edit, null,
     * false, component)
     */
    @NonNull
    @Deprecated
    public static ActivityProfileEditBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ActivityProfileEditBinding>inflateInternal(inflater, R.layout.activity_profile_edit, null, false, component);
    }

    /**
     * view is expected to be the root of a hierarchy inflated from activity_profile_edit; unlike
     * inflate, the return value carries no non-null annotation.
     */
    public static ActivityProfileEditBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.bind(view, component)
     */
    @Deprecated
    public static ActivityProfileEditBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast relies on the base class resolving activity_profile_edit to a binding of this
        // type.
        return (ActivityProfileEditBinding)bind(component, view, R.layout.activity_profile_edit);
    }
}
