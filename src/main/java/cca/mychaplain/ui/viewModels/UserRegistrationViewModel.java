/*
 * Collects the registration form's values around three ids fixed at construction and turns them
 * into the registration request body. The text fields are plain bean properties for two-way
 * binding, and dataAsMap reads them at call time. encodeImage turns the optional photo into
 * single-line base64 PNG, and the profile edit model calls the same helper.
 */
package cca.mychaplain.ui.viewModels;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The registration form, two-way bound to fragment_user_registration. The chaplain, company and
 * location come from the first registration step.
 */
public class UserRegistrationViewModel {
    /**
     * These are final and set once in the constructor, so they are the only fields the form cannot
     * change.
     */
    private final int chaplainId;
    private final int companyId;
    private final int locationId;
    private String email;
    private String fullname;
    private String mobilePhone;
    /** Never null: the confirmation check takes it as a non-null String. */
    private String password = "";
    /**
     * Used by the form alone; dataAsMap does not send it.
     */
    private String confirmPassword;
    private Bitmap image;

    public UserRegistrationViewModel(int chaplainId, int companyId, int locationId) {
        this.chaplainId = chaplainId;
        this.companyId = companyId;
        this.locationId = locationId;
    }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getFullname() { return fullname; }
    public void setFullname(String fullname) { this.fullname = fullname; }

    public String getMobilePhone() { return mobilePhone; }
    public void setMobilePhone(String mobilePhone) { this.mobilePhone = mobilePhone; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getConfirmPassword() { return confirmPassword; }
    public void setConfirmPassword(String confirmPassword) { this.confirmPassword = confirmPassword; }

    public Bitmap getImage() { return image; }
    public void setImage(Bitmap image) { this.image = image; }

    /** The registration body; the photo, if any, goes as base64 PNG under "photo". */
    public Map<String, Object> dataAsMap() {
        Map<String, Object> data = new HashMap<>();
        data.put("chaplainId", chaplainId);
        data.put("companyId", companyId);
        data.put("locationId", locationId);
        data.put("email", email);
        data.put("fullName", fullname);
        data.put("phone", mobilePhone);
        data.put("password", password);
        if (image != null) {
            data.put("photo", encodeImage(image));
        }
        return data;
    }

    /**
     * Package-private so other view models in this package can reuse it. PNG is lossless, so the
     * quality argument has no effect. NO_WRAP keeps the base64 free of line breaks, so it fits in
     * one JSON string.
     */
    static String encodeImage(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }
}
