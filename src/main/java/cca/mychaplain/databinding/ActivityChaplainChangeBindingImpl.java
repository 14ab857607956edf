/*
 * Binds the chaplain-change screen: two text fields show the view model's chaplain and company
 * codes, and edits typed into them are written back through the model's setters. A 64-bit dirty
 * mask records what must be refreshed. setViewModel and invalidateAll set bits and request a
 * rebind; executeBindings later takes and clears the mask under the object lock, then pushes text
 * and installs watchers outside the lock. The model is never registered for notifications (zero
 * local fields, and onFieldChange always returns false). Later changes to its codes therefore
 * reach the screen only when setViewModel or invalidateAll runs again.
 */
package cca.mychaplain.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import cca.mychaplain.BR;
import cca.mychaplain.R;

public class ActivityChaplainChangeBindingImpl extends ActivityChaplainChangeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Views with no binding expression are found by id into slots 3 to 6; slots 0 to 2
        // (progress container, chaplain field, company field) are found through their layout tags.
        sViewsWithIds.put(R.id.toolbar_view, 3);
        sViewsWithIds.put(R.id.view_divider, 4);
        sViewsWithIds.put(R.id.error_chaplain, 5);
        sViewsWithIds.put(R.id.error_company, 6);
    }
    /**
     * Fires on each text change of editChaplain once executeBindings has attached it, and hands
     * the text to setChaplainCode. While no view model is set, the edit is dropped.
     */
    private InverseBindingListener editChaplainandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.chaplainCode
            //         is viewModel.setChaplainCode((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editChaplain);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            cca.mychaplain.ui.viewModels.ChaplainChangeViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setChaplainCode(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Does the same write-back for editCompany into setCompanyCode, with the same null guard.
     */
    private InverseBindingListener editCompanyandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.companyCode
            //         is viewModel.setCompanyCode((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editCompany);
            // localize variables for thread safety
            // viewModel
            cca.mychaplain.ui.viewModels.ChaplainChangeViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setCompanyCode(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x2 before any
     * binding pass runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityChaplainChangeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityChaplainChangeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (cca.mychaplain.ui.views.AuthEditText) bindings[1]
            , (cca.mychaplain.ui.views.AuthEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader) bindings[0]
            , (cca.mychaplain.ui.views.toolbars.TransparentToolbarView) bindings[3]
            , (android.view.View) bindings[4]
            );
        // The tags have served to locate these views in mapBindings, so they are reset; setRootTag
        // then stores this binding on the root view.
        this.editChaplain.setTag(null);
        this.editCompany.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // Queues the first pass, so both fields get their initial text and their watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Bit 0x2 alone is enough, because the text mask 0x3
                // contains it, so one pass both sets text and reattaches the watchers.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel is the only variable this binding accepts, and the id setViewModel announces.
        // Any other id returns false and has no side effects.
        if (BR.viewModel == variableId) {
            setViewModel((cca.mychaplain.ui.viewModels.ChaplainChangeViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cca.mychaplain.ui.viewModels.ChaplainChangeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Only bit 0x1 is set, so the next pass rewrites both fields but does not reinstall
            // the watchers. The watchers stay attached from the first pass and read mViewModel at
            // the time of each edit.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is ever registered, so no field change marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the mask in one locked step keeps bits that are set during this
            // pass for the next pass, so none are lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelChaplainCode = null;
        // localize variables for thread safety
        // viewModel.companyCode
        java.lang.String viewModelCompanyCode = null;
        // viewModel
        cca.mychaplain.ui.viewModels.ChaplainChangeViewModel viewModel = mViewModel;

        // Example: after setViewModel the mask is 0x1, and 0x1 & 0x3 is nonzero, so both getters
        // are read. With a null model both strings stay null, and both fields receive null text.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    // read viewModel.companyCode
                    viewModelCompanyCode = viewModel.getCompanyCode();
                    // read viewModel.chaplainCode
                    viewModelChaplainCode = viewModel.getChaplainCode();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editChaplain, viewModelChaplainCode);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editCompany, viewModelCompanyCode);
        }
        // Only a mask containing 0x2 reattaches the inverse listeners: that is after construction
        // or invalidateAll, never after setViewModel alone.
        if ((dirtyFlags & 0x2L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editChaplain, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editChaplainandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editCompany, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editCompanyandroidTextAttrChanged);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
    flag mapping end*/
}
