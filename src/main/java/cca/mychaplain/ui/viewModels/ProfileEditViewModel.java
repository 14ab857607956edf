/*
 * Copies a stored user's profile fields and a separately supplied password into mutable fields,
 * which the bound form edits through plain getters and setters. dataAsMap then builds the update
 * body from whatever values they hold at call time. The photo is added only when a bitmap is
 * present, encoded by the registration model's shared PNG helper.
 */
package cca.mychaplain.ui.viewModels;

import android.graphics.Bitmap;

import cca.mychaplain.models.User;

import java.util.HashMap;
import java.util.Map;

/**
 * The profile edit form, two-way bound to activity_profile_edit and filled from the stored user.
 */
public class ProfileEditViewModel {
    private String email;
    private String fullname;
    private String mobilePhone;
    private String workPhone;
    private String homePhone;
    private String otherPhone;
    private String password;
    private boolean notificationsEnabled;
    private Bitmap image;

    /**
     * The password is its own argument, not read from the user, so the body carries this value
     * unless the form changes it.
     */
    public ProfileEditViewModel(User user, String password) {
        this.email = user.getEmail();
        this.fullname = user.getFullName();
        this.mobilePhone = user.getMobilePhone();
        this.workPhone = user.getWorkPhone();
        this.homePhone = user.getHomePhone();
        this.otherPhone = user.getOtherPhone();
        this.notificationsEnabled = user.notificationsEnabled();
        this.image = user.getImageBitmap();
        this.password = password;
    }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getFullname() { return fullname; }
    public void setFullname(String fullname) { this.fullname = fullname; }

    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }

    public String getWorkPhone() { return workPhone; }
    public void setWorkPhone(String workPhone) { this.workPhone = workPhone; }

    public String getHomePhone() { return homePhone; }
    public void setHomePhone(String homePhone) { this.homePhone = homePhone; }

    public String getOtherPhone() { return otherPhone; }
    public void setOtherPhone(String otherPhone) { this.otherPhone = otherPhone; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public boolean isNotificationsEnabled() { return notificationsEnabled; }
    public void setNotificationsEnabled(boolean notificationsEnabled) { this.notificationsEnabled = notificationsEnabled; }

    public Bitmap getImage() { return image; }
    public void setImage(Bitmap image) { this.image = image; }

    /** The profile update body; the photo, if any, goes as base64 PNG under "photo". */
    public Map<String, Object> dataAsMap() {
        Map<String, Object> data = new HashMap<>();
        data.put("email", email);
        // Keys differ from field names. fullname goes as "fullName" and mobilePhone as "phone",
        // and these server-facing keys must stay as written.
        data.put("fullName", fullname);
        data.put("phone", mobilePhone);
        data.put("workPhone", workPhone);
        data.put("homePhone", homePhone);
        data.put("otherPhone", otherPhone);
        data.put("password", password);
        data.put("notificationsEnabled", notificationsEnabled);
        // With no image, the "photo" key is left out entirely. The text fields are handled
        // differently: their nulls are put in as null values.
        if (image != null) {
            data.put("photo", UserRegistrationViewModel.encodeImage(image));
        }
        return data;
    }
}
