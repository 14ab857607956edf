/*
 * Describes the views of the chaplain-change layout and the view model bound to them, and offers
 * static factories that either inflate R.layout.activity_chaplain_change or attach to a root that
 * is already inflated. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent() on to the Object-component overloads. Those overloads end
 * in ViewDataBinding.inflateInternal or ViewDataBinding.bind. The view fields are final and set
 * once by the constructor; mViewModel is written by the concrete setViewModel and read back
 * through getViewModel.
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
import cca.mychaplain.ui.viewModels.ChaplainChangeViewModel;
import cca.mychaplain.ui.views.AuthEditText;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import com.google.android.material.textfield.TextInputLayout;

public abstract class ActivityChaplainChangeBinding extends ViewDataBinding {

    /**
     * In ActivityChaplainChangeBindingImpl both text fields show the view model's codes, and edits
     * flow back into it.
     */
    @NonNull
    public final AuthEditText editChaplain;

    @NonNull
    public final AuthEditText editCompany;

    @NonNull
    public final TextInputLayout errorChaplain;

    @NonNull
    public final TextInputLayout errorCompany;

    @NonNull
    public final RelativeViewWithLoader progressBar;

    @NonNull
    public final TransparentToolbarView toolbarView;

    @NonNull
    public final View viewDivider;

    @Bindable
    protected ChaplainChangeViewModel mViewModel;

    /**
     * _localFieldCount is the number of objects the subclass observes for changes;
     * ActivityChaplainChangeBindingImpl passes 0.
     */
    protected ActivityChaplainChangeBinding(Object _bindingComponent, View _root, int _localFieldCount,
        AuthEditText editChaplain, AuthEditText editCompany, TextInputLayout errorChaplain,
        TextInputLayout errorCompany, RelativeViewWithLoader progressBar,
        TransparentToolbarView toolbarView, View viewDivider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editChaplain = editChaplain;
        this.editCompany = editCompany;
        this.errorChaplain = errorChaplain;
        this.errorCompany = errorCompany;
        this.progressBar = progressBar;
        this.toolbarView = toolbarView;
        this.viewDivider = viewDivider;
    }

    /**
     * ActivityChaplainChangeBindingImpl stores the model, marks the text bindings dirty and
     * schedules a rebind; passing null clears both fields on the next pass.
     */
    public abstract void setViewModel(@Nullable ChaplainChangeViewModel viewModel);

    @Nullable
    public ChaplainChangeViewModel getViewModel() {
        return mViewModel;
    }

    @NonNull
    public static ActivityChaplainChangeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // The default component is whatever DataBindingUtil holds, which is null unless the app
        // has installed one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_chaplain_change,
     * root, attachToRoot, component)
     */
    @NonNull
    @Deprecated
    public static ActivityChaplainChangeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // If attachToRoot is true, the new view is added to root; if false, root only supplies
        // layout parameters.
        return ViewDataBinding.<ActivityChaplainChangeBinding>inflateInternal(inflater, R.layout.activity_chaplain_change, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityChaplainChangeBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is used, so the caller must attach getRoot() itself, for example as the
        // activity's content view.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_chaplain_change,
     * null, false, component)
     */
    @NonNull
    @Deprecated
    public static ActivityChaplainChangeBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ViewDataBinding.<ActivityChaplainChangeBinding>inflateInternal(inflater, R.layout.activity_chaplain_change, null, false, component);
    }

    /**
     * view is expected to be the root of a hierarchy inflated from activity_chaplain_change;
     * unlike inflate, the result carries no non-null annotation.
     */
    public static ActivityChaplainChangeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives DataBindingComponent instance as type Object instead of
     * type DataBindingComponent.
     * @Deprecated Use DataBindingUtil.bind(view, component)
     */
    @Deprecated
    public static ActivityChaplainChangeBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityChaplainChangeBinding)bind(component, view, R.layout.activity_chaplain_change);
    }
}
