/*
 * Keeps the five registration text fields and a UserRegistrationViewModel in sync in both
 * directions, using a bit mask of pending work. setUser sets bit 0x1, and invalidateAll, run from
 * the constructor, sets bit 0x2. Each call requests a rebind that later runs executeBindings. That
 * method takes and clears the mask under a lock, copies the model's five getters into the fields
 * when either bit is set, and attaches text watchers only when 0x2 is set. From then on, each edit
 * fires one of the InverseBindingListener fields, which reads that field's text and calls the
 * matching setter on whatever model is current.
 */
package cca.mychaplain.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import cca.mychaplain.BR;
import cca.mychaplain.R;

public class FragmentUserRegistrationBindingImpl extends FragmentUserRegistrationBinding {

    /**
     * No included sub-layouts, so mapBindings has nothing to expand.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array for views found by id. Slots 0 to 5 (the root
     * and the five edit fields) are found by their tags instead, which is why the constructor
     * clears those tags afterwards.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // For example, the view with id text_title lands in bindings[6], which the constructor
        // then passes on as textTitle.
        sViewsWithIds.put(R.id.text_title, 6);
        sViewsWithIds.put(R.id.layout_image_container, 7);
        sViewsWithIds.put(R.id.image_photo, 8);
        sViewsWithIds.put(R.id.image_profile, 9);
        sViewsWithIds.put(R.id.error_email, 10);
        sViewsWithIds.put(R.id.error_name, 11);
        sViewsWithIds.put(R.id.error_mobile_phone, 12);
        sViewsWithIds.put(R.id.error_password, 13);
        sViewsWithIds.put(R.id.error_confirm_password, 14);
        sViewsWithIds.put(R.id.textview_terms, 15);
        sViewsWithIds.put(R.id.button_join_now, 16);
    }
    /**
     * The root RelativeLayout from slot 0, kept only so its lookup tag can be cleared.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener editConfirmPasswordandroidTextAttrChanged = new InverseBindingListener() {
        // Runs through the text watcher attached in executeBindings after each change to
        // editConfirmPassword, pushing the new text into the model.
        @Override
        public void onChange() {
            // Inverse of user.confirmPassword
            //         is user.setConfirmPassword((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editConfirmPassword);
            // localize variables for thread safety
            cca.mychaplain.ui.viewModels.UserRegistrationViewModel user = mUser;
            // Holds the result of the null check below.
            boolean userJavaLangObjectNull = false;

            userJavaLangObjectNull = (user) != (null);
            // With no view model set yet, the edit is dropped, and the text lives only in the view
            // until a model is bound.
            if (userJavaLangObjectNull) {
                user.setConfirmPassword(((java.lang.String) callbackArg_0));
            }
        }
    };
    private InverseBindingListener editEmailandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern as the confirm-password listener, writing editEmail's text through
        // setEmail.
        @Override
        public void onChange() {
            // Inverse of user.email
            //         is user.setEmail((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editEmail);
            // localize variables for thread safety
            cca.mychaplain.ui.viewModels.UserRegistrationViewModel user = mUser;
            boolean userJavaLangObjectNull = false;

            userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setEmail(((java.lang.String) callbackArg_0));
            }
        }
    };
    private InverseBindingListener editMobilePhoneandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern, writing editMobilePhone's text through setMobilePhone.
        @Override
        public void onChange() {
            // Inverse of user.mobilePhone
            //         is user.setMobilePhone((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editMobilePhone);
            // localize variables for thread safety
            boolean userJavaLangObjectNull = false;
            cca.mychaplain.ui.viewModels.UserRegistrationViewModel user = mUser;

            userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setMobilePhone(((java.lang.String) callbackArg_0));
            }
        }
    };
    private InverseBindingListener editNameandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern, writing editName's text through setFullname; the field and setter names
        // differ, so keep them paired if either is renamed.
        @Override
        public void onChange() {
            // Inverse of user.fullname
            //         is user.setFullname((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editName);
            // localize variables for thread safety
            cca.mychaplain.ui.viewModels.UserRegistrationViewModel user = mUser;
            boolean userJavaLangObjectNull = false;

            userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setFullname(((java.lang.String) callbackArg_0));
            }
        }
    };
    private InverseBindingListener editPasswordandroidTextAttrChanged = new InverseBindingListener() {
        // Same pattern, writing editPassword's text through setPassword.
        @Override
        public void onChange() {
            // Inverse of user.password
            //         is user.setPassword((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(editPassword);
            // localize variables for thread safety
            cca.mychaplain.ui.viewModels.UserRegistrationViewModel user = mUser;
            boolean userJavaLangObjectNull = false;

            userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setPassword(((java.lang.String) callbackArg_0));
            }
        }
    };

    public FragmentUserRegistrationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills a 17-slot array, indices 0 to 16, from tags and
        // from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    /**
     * Each slot is cast to its field type in the order of the parent constructor. For example,
     * bindings[5] becomes editConfirmPassword and bindings[1] becomes editEmail, so reordering the
     * parameters or the slot numbers must be done together.
     */
    private FragmentUserRegistrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[16]
            , (cca.mychaplain.ui.views.AuthEditText) bindings[5]
            , (cca.mychaplain.ui.views.AuthEditText) bindings[1]
            , (cca.mychaplain.ui.views.AuthEditText) bindings[3]
            , (cca.mychaplain.ui.views.AuthEditText) bindings[2]
            , (cca.mychaplain.ui.views.AuthEditText) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[14]
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (com.google.android.material.textfield.TextInputLayout) bindings[12]
            , (com.google.android.material.textfield.TextInputLayout) bindings[11]
            , (com.google.android.material.textfield.TextInputLayout) bindings[13]
            , (android.widget.ImageView) bindings[8]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[9]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[15]
            );
        // The tags were only needed to locate these views during mapBindings, so they are cleared
        // here.
        this.editConfirmPassword.setTag(null);
        this.editEmail.setTag(null);
        this.editMobilePhone.setTag(null);
        this.editName.setTag(null);
        this.editPassword.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding, so the library can find the binding again from the
        // view.
        setRootTag(root);
        // Sets bit 0x2, so the first executeBindings both fills the text and attaches the five
        // watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR, replaces the all-ones starting value and any pending
                // bits with 0x2 alone. Text is still refreshed, because 0x2 falls inside the 0x3
                // mask.
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings instead of running it now, so several changes before the next
        // frame collapse into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a rebind is still queued; the read is done under the same lock
            // that executeBindings uses to clear the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // user is the only variable this layout accepts. Any other id returns false so the caller
        // knows nothing was set. setUser() notifies the same id.
        if (BR.user == variableId) {
            // The cast throws ClassCastException if something other than a
            // UserRegistrationViewModel or null is passed for BR.user.
            setUser((cca.mychaplain.ui.viewModels.UserRegistrationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setUser(@Nullable cca.mychaplain.ui.viewModels.UserRegistrationViewModel User) {
        // The field is written outside the lock, and only the dirty bit is set under it, so
        // executeBindings reads whichever model is current when it runs.
        this.mUser = User;
        synchronized(this) {
            // OR keeps any pending 0x2, so a setUser made before the first pass still gets the
            // watchers attached.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        // Only schedules the rebind, so the fields show the new model's values after
        // executeBindings runs, not on return.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observable fields registered (a local field count of 0), this never asks for a
        // rebind. The fields are refreshed from the model only through setUser or invalidateAll,
        // not when the model's own properties change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the mask together means any setUser that arrives during this
            // pass sets a fresh bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String userPassword = null;
        java.lang.String userEmail = null;
        java.lang.String userConfirmPassword = null;
        cca.mychaplain.ui.viewModels.UserRegistrationViewModel user = mUser;
        java.lang.String userFullname = null;
        java.lang.String userMobilePhone = null;
        boolean userJavaLangObjectNull = false;

        // Either bit triggers a refresh. With a null model, the five strings stay null and the
        // fields are given null text.
        if ((dirtyFlags & 0x3L) != 0) {

                userJavaLangObjectNull = (user) != (null);
                if (userJavaLangObjectNull) {
                    userPassword = user.getPassword();
                    userEmail = user.getEmail();
                    userConfirmPassword = user.getConfirmPassword();
                    userFullname = user.getFullname();
                    userMobilePhone = user.getMobilePhone();
                }
        }
        // TextViewBindingAdapter.setText skips the write when the contents already match, which
        // keeps the reverse listeners from echoing the same value back and forth.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editConfirmPassword, userConfirmPassword);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editEmail, userEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editMobilePhone, userMobilePhone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editName, userFullname);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editPassword, userPassword);
        }
        // Only the initial pass attaches the watchers. Later setUser calls (mask 0x1) do not need
        // them again, because each listener reads mUser at the moment the text changes.
        if ((dirtyFlags & 0x2L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editConfirmPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editConfirmPasswordandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editEmail, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editEmailandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editMobilePhone, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editMobilePhoneandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editNameandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, editPasswordandroidTextAttrChanged);
        }
    }
    // dirty flag: 0x1L user, 0x2L initial binding
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
