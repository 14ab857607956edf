/*
 * Exposes the views of the user-registration layout as typed final fields, plus one bindable
 * UserRegistrationViewModel variable that feeds the five AuthEditText inputs. The constructor only
 * stores views already found in the inflated hierarchy. The static inflate and bind methods hand
 * the layout id R.layout.fragment_user_registration to the data-binding library, which returns the
 * subclass instance. Callers then attach a view model through setUser and read it back with
 * getUser.
 */
package cca.mychaplain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cca.mychaplain.R;
import cca.mychaplain.ui.viewModels.UserRegistrationViewModel;
import cca.mychaplain.ui.views.AuthEditText;

import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Abstract because setUser and the rebinding logic live in the subclass, which is the type inflate
 * and bind actually return.
 */
public abstract class FragmentUserRegistrationBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton buttonJoinNow;

  @NonNull
  public final AuthEditText editConfirmPassword;

  @NonNull
  public final AuthEditText editEmail;

  @NonNull
  public final AuthEditText editMobilePhone;

  @NonNull
  public final AuthEditText editName;

  @NonNull
  public final AuthEditText editPassword;

  /**
   * The five error layouts are only held as references here, and neither class in this document
   * writes to them, so callers set their error state directly.
   */
  @NonNull
  public final TextInputLayout errorConfirmPassword;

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

  @NonNull
  public final CircleImageView imageProfile;

  @NonNull
  public final RelativeLayout layoutImageContainer;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textviewTerms;

  @Bindable
  protected UserRegistrationViewModel mUser;

  protected FragmentUserRegistrationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton buttonJoinNow, AuthEditText editConfirmPassword, AuthEditText editEmail,
      AuthEditText editMobilePhone, AuthEditText editName, AuthEditText editPassword,
      TextInputLayout errorConfirmPassword, TextInputLayout errorEmail,
      TextInputLayout errorMobilePhone, TextInputLayout errorName, TextInputLayout errorPassword,
      ImageView imagePhoto, CircleImageView imageProfile, RelativeLayout layoutImageContainer,
      TextView textTitle, TextView textviewTerms) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonJoinNow = buttonJoinNow;
    this.editConfirmPassword = editConfirmPassword;
    this.editEmail = editEmail;
    this.editMobilePhone = editMobilePhone;
    this.editName = editName;
    this.editPassword = editPassword;
    this.errorConfirmPassword = errorConfirmPassword;
    this.errorEmail = errorEmail;
    this.errorMobilePhone = errorMobilePhone;
    this.errorName = errorName;
    this.errorPassword = errorPassword;
    this.imagePhoto = imagePhoto;
    this.imageProfile = imageProfile;
    this.layoutImageContainer = layoutImageContainer;
    this.textTitle = textTitle;
    this.textviewTerms = textviewTerms;
  }

  /**
   * The implementation stores the model, marks the binding dirty and schedules a rebind, so the
   * view text updates on a later frame, not within this call.
   */
  public abstract void setUser(@Nullable UserRegistrationViewModel user);

  @Nullable
  public UserRegistrationViewModel getUser() {
    // Holds the last value given to setUser, and is null until setUser has been called.
    return mUser;
  }

  @NonNull
  public static FragmentUserRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Standard LayoutInflater rules apply: with a non-null root and attachToRoot false, the root
    // supplies layout params but the new view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Same as the overload above, but with an explicit binding component in place of the library
    // default.
    return ViewDataBinding.<FragmentUserRegistrationBinding>inflateInternal(inflater, R.layout.fragment_user_registration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root view gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentUserRegistrationBinding>inflateInternal(inflater, R.layout.fragment_user_registration, null, false, component);
  }

  public static FragmentUserRegistrationBinding bind(@NonNull View view) {
    // The view passed in must be the root of an inflated fragment_user_registration layout, since
    // binding is looked up against that layout id.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUserRegistrationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library returns a generic ViewDataBinding for the layout id, so the cast relies on this
    // layout mapping to the subclass.
    return (FragmentUserRegistrationBinding)bind(component, view, R.layout.fragment_user_registration);
  }
}
