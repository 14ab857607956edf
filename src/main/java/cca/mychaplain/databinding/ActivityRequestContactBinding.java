/*
 * Declares the binding type for the request-contact layout. It holds final references to the
 * submit button, three AuthEditText inputs, two TextInputLayout wrappers, the container, the
 * loader view, the toolbar and a divider, plus the bindable RequestViewModel. A subclass supplies
 * setViewModel. The static inflate and bind methods build an instance for
 * R.layout.activity_request_contact through ViewDataBinding, using DataBindingUtil's default
 * component unless a component is passed in.
 */
package cca.mychaplain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cca.mychaplain.R;
import cca.mychaplain.ui.viewModels.RequestViewModel;
import cca.mychaplain.ui.views.AuthEditText;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ActivityRequestContactBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton buttonSubmit;

  @NonNull
  public final AuthEditText editContactMethod;

  @NonNull
  public final AuthEditText editRequestType;

  @NonNull
  public final AuthEditText edittextMessage;

  @NonNull
  public final TextInputLayout errorContactMethod;

  @NonNull
  public final TextInputLayout errorRequestType;

  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final RelativeViewWithLoader progressBar;

  @NonNull
  public final TransparentToolbarView toolbarView;

  @NonNull
  public final View viewDivider;

  /**
   * Written by the subclass's setViewModel; getViewModel simply returns it, so it is null until a
   * model is set.
   */
  @Bindable
  protected RequestViewModel mViewModel;

  /**
   * _localFieldCount tells ViewDataBinding how many observable slots to reserve; the view
   * arguments are stored exactly as given.
   */
  protected ActivityRequestContactBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton buttonSubmit, AuthEditText editContactMethod, AuthEditText editRequestType,
      AuthEditText edittextMessage, TextInputLayout errorContactMethod,
      TextInputLayout errorRequestType, LinearLayout layoutContainer,
      RelativeViewWithLoader progressBar, TransparentToolbarView toolbarView, View viewDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonSubmit = buttonSubmit;
    this.editContactMethod = editContactMethod;
    this.editRequestType = editRequestType;
    this.edittextMessage = edittextMessage;
    this.errorContactMethod = errorContactMethod;
    this.errorRequestType = errorRequestType;
    this.layoutContainer = layoutContainer;
    this.progressBar = progressBar;
    this.toolbarView = toolbarView;
    this.viewDivider = viewDivider;
  }

  public abstract void setViewModel(@Nullable RequestViewModel viewModel);

  @Nullable
  public RequestViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityRequestContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates against a parent so layout parameters come from root, and attaches to it only when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRequestContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id passed here is what ties the inflated tree to this binding type; the result is
    // returned as ActivityRequestContactBinding.
    return ViewDataBinding.<ActivityRequestContactBinding>inflateInternal(inflater, R.layout.activity_request_contact, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityRequestContactBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityRequestContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attach, so the root view comes back detached for the caller to place.
    return ViewDataBinding.<ActivityRequestContactBinding>inflateInternal(inflater, R.layout.activity_request_contact, null, false, component);
  }

  /**
   * Wraps an already inflated view instead of inflating one, and casts the result of
   * ViewDataBinding.bind for this layout to this type.
   */
  public static ActivityRequestContactBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRequestContactBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityRequestContactBinding)bind(component, view, R.layout.activity_request_contact);
  }
}
