/*
 * Holds references to the location screen's views and the LocationViewModel bound to them, with
 * static factories that inflate R.layout.activity_location or bind to an existing root. The
 * overloads without a component pass DataBindingUtil.getDefaultComponent() to their
 * Object-component counterparts, which call ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind. The concrete subclass fills the view fields through the constructor and
 * writes mViewModel in setViewModel.
 */
package cca.mychaplain.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cca.mychaplain.R;
import cca.mychaplain.ui.viewModels.LocationViewModel;
import cca.mychaplain.ui.views.AuthEditText;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ActivityLocationBinding extends ViewDataBinding {

    /**
     * Chaplain and company fields shown beside the location field; in ActivityLocationBindingImpl
     * they only display model values and never write edits back.
     */
    @NonNull
    public final AuthEditText editChaplain;

    @NonNull
    public final AuthEditText editCompany;

    /**
     * Location name input, kept in step with the model in both directions.
     */
    @NonNull
    public final AuthEditText editLocation;

    @NonNull
    public final TextInputLayout errorLocation;

    @NonNull
    public final RelativeViewWithLoader progressBar;

    @NonNull
    public final TransparentToolbarView toolbarView;

    @NonNull
    public final View viewDivider;

    @Bindable
    protected LocationViewModel mViewModel;

    /**
     * ActivityLocationBindingImpl passes 1 as _localFieldCount, which gives it one slot for
     * observing the view model.
     */
    protected ActivityLocationBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AuthEditText editChaplain, AuthEditText editCompany, AuthEditText editLocation,
        TextInputLayout errorLocation, RelativeViewWithLoader progressBar,
        TransparentToolbarView toolbarView, View viewDivider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editChaplain = editChaplain;
        this.editCompany = editCompany;
        this.editLocation = editLocation;
        this.errorLocation = errorLocation;
        this.progressBar = progressBar;
        this.toolbarView = toolbarView;
        this.viewDivider = viewDivider;
    }

    /**
     * The implementation also registers the model for property callbacks, so later field changes
     * refresh the screen without calling this again.
     */
    public abstract void setViewModel(@Nullable LocationViewModel viewModel);

    @Nullable
    public LocationViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component is whatever DataBindingUtil holds, null unless the app has
        // installed one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_location, root,
     * attachToRoot, component)
     */
    @NonNull
    @Deprecated
    public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // If attachToRoot is true, the inflated view is added to root; if false, root only
        // provides layout parameters.
        return ViewDataBinding.<ActivityLocationBinding>inflateInternal(inflater, R.layout.activity_location, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the caller must attach getRoot(), for example through
        // setContentView.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_location, null, false,
     * component)
     */
    @NonNull
    @Deprecated
    public static ActivityLocationBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ActivityLocationBinding>inflateInternal(inflater, R.layout.activity_location, null, false, component);
    }

    /**
     * view is expected to be the root of a hierarchy inflated from activity_location; the result
     * carries no non-null annotation.
     */
    public static ActivityLocationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.bind(view, component)
     */
    @Deprecated
    public static ActivityLocationBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityLocationBinding)bind(component, view, R.layout.activity_location);
    }
}
