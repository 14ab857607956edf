/*
 * Binds the location screen: three text fields show the view model's chaplain code, company code
 * and location name, and edits to the location field are written back with setLocationName.
 * setViewModel registers the model as observed field 0, so its property notifications arrive in
 * onFieldChange. There each property sets its own dirty bit, and returning true lets the base
 * class schedule a rebind. executeBindings takes and clears the mask under the object lock, then
 * reads only the getters whose bits are set and updates only those fields. Bit 0x10 marks a full
 * refresh and is the only bit that installs the text watcher.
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

public class ActivityLocationBindingImpl extends ActivityLocationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 4 to 6 are found by id; slots 0 to 3 (progress container and the three text
        // fields) are found through their layout tags.
        sViewsWithIds.put(R.id.toolbar_view, 4);
        sViewsWithIds.put(R.id.view_divider, 5);
        sViewsWithIds.put(R.id.error_location, 6);
    }
    /**
     * Attached to editLocation alone. Each text change is read as a String and stored with
     * setLocationName, or dropped while no view model is set.
     */
    private InverseBindingListener editLocationandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.locationName
            //         is viewModel.setLocationName((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editLocation);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            cca.mychaplain.ui.viewModels.LocationViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setLocationName(((java.lang.String) (callbackArg_0)));
            }
        }
    };
    /**
     * Every bit is set until the constructor's invalidateAll replaces the mask with 0x10.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityLocationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityLocationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 gives the single observation slot that setViewModel fills with
        // the model.
        super(bindingComponent, root, 1
            , (cca.mychaplain.ui.views.AuthEditText) bindings[1]
            , (cca.mychaplain.ui.views.AuthEditText) bindings[2]
            , (cca.mychaplain.ui.views.AuthEditText) bindings[3]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader) bindings[0]
            , (cca.mychaplain.ui.views.toolbars.TransparentToolbarView) bindings[4]
            , (android.view.View) bindings[5]
            );
        // These four views were located by their tags in mapBindings, so the tags are reset;
        // setRootTag stores this binding on the root.
        this.editChaplain.setTag(null);
        this.editCompany.setTag(null);
        this.editLocation.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone is enough: each text mask (0x13, 0x15, 0x19) contains it, so one pass
                // refreshes all three fields and reattaches the watcher.
                mDirtyFlags = 0x10L;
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
        if (BR.viewModel == variableId) {
            setViewModel((cca.mychaplain.ui.viewModels.LocationViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable cca.mychaplain.ui.viewModels.LocationViewModel ViewModel) {
        // Puts the new model in slot 0 in place of any model registered there before; with null,
        // nothing is observed.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is part of all three text masks, so a new model refreshes every field but
            // does not reinstall the watcher.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered slot, so any other id falls through and returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((cca.mychaplain.ui.viewModels.LocationViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(cca.mychaplain.ui.viewModels.LocationViewModel ViewModel, int fieldId) {
        // BR._all means the whole model changed and sets 0x1, which passes all three text masks.
        // Other listed ids raise one field's flag. Unlisted ids return false and cause no rebind.
        if (fieldId == BR._all) {
            // whole view model changed
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.chaplainCode) {
            // viewModel.chaplainCode
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.companyCode) {
            // viewModel.companyCode
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.locationName) {
            // viewModel.locationName
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // viewModel.chaplainCode
        java.lang.String viewModelChaplainCode = null;
        // viewModel.locationName
        java.lang.String viewModelLocationName = null;
        // viewModel.companyCode
        java.lang.String viewModelCompanyCode = null;
        // viewModel
        cca.mychaplain.ui.viewModels.LocationViewModel viewModel = mViewModel;

        // 0x1f is the union of all five bits; when none is set, no getter is called.
        if ((dirtyFlags & 0x1fL) != 0) {

            // Example: a BR.companyCode notification sets 0x4. Since 0x4 & 0x19 and 0x4 & 0x13 are
            // both 0 while 0x4 & 0x15 is 0x4, only getCompanyCode is read.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.locationName
                        viewModelLocationName = viewModel.getLocationName();
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.companyCode
                        viewModelCompanyCode = viewModel.getCompanyCode();
                    }
            }
            if ((dirtyFlags & 0x13L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.chaplainCode
                        viewModelChaplainCode = viewModel.getChaplainCode();
                    }
            }
        }
        // A field whose bit is clear keeps its current text; with a null model, a field whose bit
        // is set gets null text.
        if ((dirtyFlags & 0x13L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editChaplain, viewModelChaplainCode);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editCompany, viewModelCompanyCode);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editLocation, viewModelLocationName);
        }
        // Only editLocation gets a watcher, so typing in editChaplain or editCompany never reaches
        // the model.
        if ((dirtyFlags & 0x10L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editLocation, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editLocationandroidTextAttrChanged);
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.chaplainCode
        flag 2 (0x4L): viewModel.companyCode
        flag 3 (0x8L): viewModel.locationName
        flag 4 (0x10L): null
    flag mapping end*/
}
