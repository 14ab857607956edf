/*
 * Binds a RequestViewModel to the request-contact screen in both directions. The model is observed
 * in slot 0, so its property notifications reach onChangeViewModel, which sets dirty bits in
 * mDirtyFlags under synchronized(this); setViewModel and invalidateAll also set bits and request a
 * rebind. executeBindings then masks those bits to refresh only the affected views. The message
 * text, its hint, the submit button and a RelativeLayout follow requestText and readOnly, and the
 * two name fields follow their own properties. Three InverseBindingListener objects write the
 * user's typing back into the model.
 */
package cca.mychaplain.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cca.mychaplain.BR;
import cca.mychaplain.R;
import cca.mychaplain.ui.viewModels.RequestViewModel;
import cca.mychaplain.ui.views.AuthEditText;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import com.google.android.material.textfield.TextInputLayout;

public class ActivityRequestContactBindingImpl extends ActivityRequestContactBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 6 to 10 of the 11-entry bindings array are found by id; slots 0 to 5 are tagged
        // views.
        sViewsWithIds.put(R.id.toolbarView, 6);
        sViewsWithIds.put(R.id.view_divider, 7);
        sViewsWithIds.put(R.id.layout_container, 8);
        sViewsWithIds.put(R.id.error_request_type, 9);
        sViewsWithIds.put(R.id.error_contact_method, 10);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView5;
    // Inverse Binding Event Handlers
    private InverseBindingListener editContactMethodandroidTextAttrChanged = new InverseBindingListener() {
        // Reads mViewModel when the text changes, so typing goes to the current model and is
        // dropped when none is set.
        @Override
        public void onChange() {
            // Inverse of viewModel.contactMethodName
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editContactMethod);
            RequestViewModel viewModel = mViewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setContactMethodName(callbackArg_0);
            }
        }
    };
    private InverseBindingListener editRequestTypeandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.requestTypeName
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editRequestType);
            RequestViewModel viewModel = mViewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setRequestTypeName(callbackArg_0);
            }
        }
    };
    private InverseBindingListener edittextMessageandroidTextAttrChanged = new InverseBindingListener() {
        // Message text goes back through setRequestText, following the same null-guarded pattern
        // as the two name fields.
        @Override
        public void onChange() {
            // Inverse of viewModel.requestText
            String callbackArg_0 = TextViewBindingAdapter.getTextString(edittextMessage);
            RequestViewModel viewModel = mViewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.setRequestText(callbackArg_0);
            }
        }
    };
    // Field Mask
    private long mDirtyFlags = -1L;

    private ActivityRequestContactBindingImpl(DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        // The 1 reserves one observed slot, which setViewModel fills with the view model.
        super(bindingComponent, root, 1
            , (AppCompatButton) bindings[4]
            , (AuthEditText) bindings[2]
            , (AuthEditText) bindings[1]
            , (AuthEditText) bindings[3]
            , (TextInputLayout) bindings[10]
            , (TextInputLayout) bindings[9]
            , (LinearLayout) bindings[8]
            , (RelativeViewWithLoader) bindings[0]
            , (TransparentToolbarView) bindings[6]
            , (View) bindings[7]
            );
        this.buttonSubmit.setTag(null);
        this.editContactMethod.setTag(null);
        this.editRequestType.setTag(null);
        this.edittextMessage.setTag(null);
        // Slot 5 has no public field in the base class, so it is held here; executeBindings shows
        // it only in read-only mode.
        this.mboundView5 = (RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // Sets mDirtyFlags to 0x8, which passes every mask in executeBindings. The first pass
        // therefore reads all properties, fills every view and installs the three text watchers.
        invalidateAll();
    }

    public ActivityRequestContactBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 is the full-refresh bit. Assigning it replaces any pending bits, which loses
            // nothing because it already selects every update block.
            mDirtyFlags = 0x8L;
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
        // Only BR.viewModel is accepted; any other id returns false and changes nothing.
        if (BR.viewModel == variableId) {
            setViewModel((RequestViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable RequestViewModel ViewModel) {
        // updateRegistration moves the slot-0 observer from the previous model to the new one, so
        // only the current model's notifications set dirty bits.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 stands for the whole model changing. It passes the 0x9, 0xb and 0xd masks, so
            // every bound value is reread, but not 0x8, so the watchers are not reinstalled.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field, so every notification from the view model lands in
        // onChangeViewModel, and its true result makes the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((RequestViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * BR._all is a whole-object notification; requestTypeName and contactMethodName set their bits.
     * Changes to requestText or readOnly set no bit and return false, so only a whole-object
     * notification refreshes them.
     */
    private boolean onChangeViewModel(RequestViewModel ViewModel, int fieldId) {
        // whole view model
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // requestTypeName
        else if (fieldId == BR.requestTypeName) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // contactMethodName
        else if (fieldId == BR.contactMethodName) {
            synchronized(this) {
                    // Example: a contactMethodName notification sets 0x4. In executeBindings 0x4 &
                    // 0xd is nonzero while 0x4 & 0x9 and 0x4 & 0xb are zero, so only
                    // editContactMethod is refreshed.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so notifications arriving mid-pass set
            // bits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelIsReadOnlyViewGoneViewVisible = 0;
        String viewModelRequestTypeName = null;
        String viewModelContactMethodName = null;
        int viewModelIsReadOnlyViewVisibleViewGone = 0;
        boolean viewModelIsReadOnly = false;
        String viewModelRequestText = null;
        String viewModelIsReadOnlyPrompt = null;
        RequestViewModel viewModel = mViewModel;

        // 0xf is the union of the four bits, so nothing is read when no bit is set.
        if ((dirtyFlags & 0xfL) != 0) {
            // 0x9 = 0x1 | 0x8: requestText and readOnly are reread only for a new model, a
            // whole-object notification or a full refresh.
            if ((dirtyFlags & 0x9L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.requestText
                        viewModelRequestText = viewModel.getRequestText();
                        // read viewModel.readOnly
                        viewModelIsReadOnly = viewModel.isReadOnly();
                    }
                if(viewModelIsReadOnly) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }

                    // read viewModel.readOnly ? View.GONE : View.VISIBLE
                    viewModelIsReadOnlyViewGoneViewVisible = ((viewModelIsReadOnly) ? (View.GONE) : (View.VISIBLE));
                    // read viewModel.readOnly ? View.VISIBLE : View.GONE
                    viewModelIsReadOnlyViewVisibleViewGone = ((viewModelIsReadOnly) ? (View.VISIBLE) : (View.GONE));
                    // read viewModel.readOnly ? @string/prompt_request_empty : @string/prompt_request_message
                    viewModelIsReadOnlyPrompt = edittextMessage.getResources().getString((viewModelIsReadOnly) ? (R.string.prompt_request_empty) : (R.string.prompt_request_message));
            }
            // 0xb = 0x1 | 0x2 | 0x8: requestTypeName is reread for a new model, its own
            // notification or a full refresh.
            if ((dirtyFlags & 0xbL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.requestTypeName
                        viewModelRequestTypeName = viewModel.getRequestTypeName();
                    }
            }
            if ((dirtyFlags & 0xdL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.contactMethodName
                        viewModelContactMethodName = viewModel.getContactMethodName();
                    }
            }
        }
        if ((dirtyFlags & 0x9L) != 0) {
            this.buttonSubmit.setVisibility(viewModelIsReadOnlyViewGoneViewVisible);
            this.edittextMessage.setHint(viewModelIsReadOnlyPrompt);
            // A null model leaves requestText null, so the message field is cleared.
            TextViewBindingAdapter.setText(this.edittextMessage, viewModelRequestText);
            this.mboundView5.setVisibility(viewModelIsReadOnlyViewVisibleViewGone);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.editContactMethod, viewModelContactMethodName);
        }
        // Text watchers are attached only on a full refresh. They read mViewModel when they fire,
        // so a later setViewModel needs no new watchers.
        if ((dirtyFlags & 0x8L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.editContactMethod, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editContactMethodandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editRequestType, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editRequestTypeandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.edittextMessage, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, edittextMessageandroidTextAttrChanged);
        }
        // Example: a requestTypeName notification sets 0x2, and 0x2 & 0xb = 0x2, so only
        // editRequestType gets new text.
        if ((dirtyFlags & 0xbL) != 0) {
            TextViewBindingAdapter.setText(this.editRequestType, viewModelRequestTypeName);
        }
    }
}
