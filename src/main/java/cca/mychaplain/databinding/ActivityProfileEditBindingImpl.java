/*
 * Keeps a profile-editing screen and a ProfileEditViewModel in step in both directions.
 * executeBindings copies the model's email, name, four phone numbers, password and notification
 * flag into seven AuthEditText fields and a CheckBox. Eight InverseBindingListener objects copy
 * each user edit back through the matching setter. A single long, mDirtyFlags, guarded by
 * synchronized(this), records what needs refreshing: setUser and invalidateAll set bits and
 * request a rebind, and executeBindings consumes them. No observable field is registered and
 * onFieldChange returns false, so changes made inside the model reach the views only after setUser
 * or invalidateAll runs again.
 */
package cca.mychaplain.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import cca.mychaplain.BR;
import cca.mychaplain.R;
import cca.mychaplain.ui.viewModels.ProfileEditViewModel;
import cca.mychaplain.ui.views.AuthEditText;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Concrete binding for the profile edit layout. The constructor hands the view references to
 * ActivityProfileEditBinding, and this class adds the user-to-view copying, the dirty-flag
 * bookkeeping and the two-way listeners.
 */
public class ActivityProfileEditBindingImpl extends ActivityProfileEditBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each layout id that is looked up by id to its slot in the 19-entry bindings array.
        // Slots 9 to 18 come from this table, while slots 0 to 8 are the views found through their
        // binding tags, which the constructor then clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbarView, 9);
        sViewsWithIds.put(R.id.view_divider, 10);
        sViewsWithIds.put(R.id.layout_image_container, 11);
        sViewsWithIds.put(R.id.image_photo, 12);
        sViewsWithIds.put(R.id.image_profile, 13);
        sViewsWithIds.put(R.id.error_email, 14);
        sViewsWithIds.put(R.id.error_name, 15);
        sViewsWithIds.put(R.id.error_mobile_phone, 16);
        sViewsWithIds.put(R.id.error_password, 17);
        sViewsWithIds.put(R.id.button_save, 18);
    }
    // Inverse Binding Event Handlers
    private InverseBindingListener checkBoxNotificationsandroidCheckedAttrChanged = new InverseBindingListener() {
        // Runs when the checkbox's checked state changes. It reads mUser at call time instead of
        // capturing it, so the value goes to whichever user was set most recently; with no user
        // set, the change stays only in the view.
        @Override
        public void onChange() {
            // Inverse of user.notificationsEnabled
            boolean callbackArg_0 = checkBoxNotifications.isChecked();
            ProfileEditViewModel user = mUser;
            boolean userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setNotificationsEnabled(callbackArg_0);
            }
        }
    };
    /**
     * Same pattern for the email field: TextViewBindingAdapter.getTextString turns the current
     * text into a String, which setEmail writes into the user.
     */
    private InverseBindingListener editEmailandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.email
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editEmail);
            ProfileEditViewModel user = mUser;
            boolean userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setEmail(callbackArg_0);
            }
        }
    };
    private InverseBindingListener editHomePhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.homePhone
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editHomePhone);
            ProfileEditViewModel user = mUser;
            boolean userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setHomePhone(callbackArg_0);
            }
        }
    };
    private InverseBindingListener editMobilePhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.mobilePhone
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editMobilePhone);
            ProfileEditViewModel user = mUser;
            boolean userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setMobilePhone(callbackArg_0);
            }
        }
    };
    /**
     * The name field writes into setFullname, so the view id and the model property differ in name
     * but are the same value.
     */
    private InverseBindingListener editNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.fullname
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editName);
            ProfileEditViewModel user = mUser;
            boolean userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setFullname(callbackArg_0);
            }
        }
    };
    private InverseBindingListener editOtherPhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.otherPhone
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editOtherPhone);
            ProfileEditViewModel user = mUser;
            boolean userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setOtherPhone(callbackArg_0);
            }
        }
    };
    /**
     * Password text goes back through setPassword exactly like the other fields, with nothing
     * trimmed or checked on the way.
     */
    private InverseBindingListener editPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.password
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editPassword);
            ProfileEditViewModel user = mUser;
            boolean userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setPassword(callbackArg_0);
            }
        }
    };
    private InverseBindingListener editWorkPhoneandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of user.workPhone
            String callbackArg_0 = TextViewBindingAdapter.getTextString(editWorkPhone);
            ProfileEditViewModel user = mUser;
            boolean userJavaLangObjectNull = (user) != (null);
            if (userJavaLangObjectNull) {
                user.setWorkPhone(callbackArg_0);
            }
        }
    };
    // Field Mask
    private long mDirtyFlags = -1L;

    /**
     * Receives the views found by mapBindings and passes them to the base class in its parameter
     * order. The third argument, 0, is the number of observed local fields, so no observable is
     * ever registered for this binding.
     */
    private ActivityProfileEditBindingImpl(DataBindingComponent bindingComponent, @NonNull View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatButton) bindings[18]
            , (CheckBox) bindings[8]
            , (AuthEditText) bindings[1]
            , (AuthEditText) bindings[5]
            , (AuthEditText) bindings[3]
            , (AuthEditText) bindings[2]
            , (AuthEditText) bindings[6]
            , (AuthEditText) bindings[7]
            , (AuthEditText) bindings[4]
            , (TextInputLayout) bindings[14]
            , (TextInputLayout) bindings[16]
            , (TextInputLayout) bindings[15]
            , (TextInputLayout) bindings[17]
            , (ImageView) bindings[12]
            , (CircleImageView) bindings[13]
            , (RelativeLayout) bindings[11]
            , (RelativeViewWithLoader) bindings[0]
            , (TransparentToolbarView) bindings[9]
            , (View) bindings[10]
            );
        // The binding tags let mapBindings locate these nine views. Once the array is filled they
        // are no longer needed, so they are cleared back to null.
        this.checkBoxNotifications.setTag(null);
        this.editEmail.setTag(null);
        this.editHomePhone.setTag(null);
        this.editMobilePhone.setTag(null);
        this.editName.setTag(null);
        this.editOtherPhone.setTag(null);
        this.editPassword.setTag(null);
        this.editWorkPhone.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // Leaves mDirtyFlags at 0x2, so the first executeBindings pushes the user's values and
        // installs all seven text watchers and the checkbox listener.
        invalidateAll();
    }

    public ActivityProfileEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 is the total number of bound views: the nine tagged ones plus the ten listed in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs. 0x2 is the full-refresh bit, and the 0x3 mask in
            // executeBindings still covers it. Example: 0x2 & 0x3 = 0x2 and 0x2 & 0x2 = 0x2, so
            // values are pushed and listeners are reinstalled in the same pass.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a pass is still due, including the initial -1 before the
            // constructor's invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the user variable is set. Any other id is left alone and reported as not set.
        if (BR.user == variableId) {
            setUser((ProfileEditViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUser(@Nullable ProfileEditViewModel User) {
        // The field is written before the bit is set, so a pass started by this rebind reads the
        // new user.
        this.mUser = User;
        synchronized(this) {
            // Bit 0x1 marks only the user as changed. It passes the 0x3 mask in executeBindings
            // but not 0x2, so values are re-pushed without reattaching the listeners.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is registered for observation here, so there is never a field change to act on.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the flags under the lock, so a setUser or invalidateAll arriving during
        // this pass sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String userOtherPhone = null;
        String userWorkPhone = null;
        String userPassword = null;
        String userEmail = null;
        String userFullname = null;
        String userHomePhone = null;
        String userMobilePhone = null;
        // With a null user every string stays null and the checkbox false. The fields are
        // therefore cleared and the box unchecked rather than keeping old values.
        boolean userNotificationsEnabled = false;
        ProfileEditViewModel user = mUser;

        // 0x3 covers both a new user (0x1) and a full refresh (0x2).
        if ((dirtyFlags & 0x3L) != 0) {
                if (user != null) {
                    // read user.otherPhone
                    userOtherPhone = user.getOtherPhone();
                    // read user.workPhone
                    userWorkPhone = user.getWorkPhone();
                    // read user.password
                    userPassword = user.getPassword();
                    // read user.email
                    userEmail = user.getEmail();
                    // read user.notificationsEnabled
                    userNotificationsEnabled = user.isNotificationsEnabled();
                    // read user.fullname
                    userFullname = user.getFullname();
                    // read user.homePhone
                    userHomePhone = user.getHomePhone();
                    // read user.mobilePhone
                    userMobilePhone = user.getMobilePhone();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.checkBoxNotifications, userNotificationsEnabled);
            TextViewBindingAdapter.setText(this.editEmail, userEmail);
            TextViewBindingAdapter.setText(this.editHomePhone, userHomePhone);
            TextViewBindingAdapter.setText(this.editMobilePhone, userMobilePhone);
            TextViewBindingAdapter.setText(this.editName, userFullname);
            TextViewBindingAdapter.setText(this.editOtherPhone, userOtherPhone);
            TextViewBindingAdapter.setText(this.editPassword, userPassword);
            TextViewBindingAdapter.setText(this.editWorkPhone, userWorkPhone);
        }
        // Listeners are installed only on a full refresh, after the values above are written. A
        // plain setUser (0x1) keeps the existing listeners, which still work because they read
        // mUser when they fire.
        if ((dirtyFlags & 0x2L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.checkBoxNotifications, (CompoundButton.OnCheckedChangeListener)null, checkBoxNotificationsandroidCheckedAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editEmail, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editEmailandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editHomePhone, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editHomePhoneandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editMobilePhone, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editMobilePhoneandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editName, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editNameandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editOtherPhone, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editOtherPhoneandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editPassword, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editPasswordandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editWorkPhone, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, editWorkPhoneandroidTextAttrChanged);
        }
    }
}
