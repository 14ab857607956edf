/*
 * Turns a layout id and its inflated root view into the matching generated binding class.
 * getDataBinder compares the id against five R.layout ids in turn. On a match, checkTag confirms
 * that the root view's tag names that same layout, and throws if it does not; the binding is then
 * built on the view. Any other id returns null and the tag is never checked.
 */
package cca.mychaplain;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cca.mychaplain.databinding.ActivityChaplainChangeBindingImpl;
import cca.mychaplain.databinding.ActivityLocationBindingImpl;
import cca.mychaplain.databinding.ActivityProfileEditBindingImpl;
import cca.mychaplain.databinding.ActivityRequestContactBindingImpl;
import cca.mychaplain.databinding.FragmentUserRegistrationBindingImpl;

/**
 * Maps the five data-binding layouts to their binding classes. The root view of each layout
 * carries the tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is read once, before the branches, and only the branch that matches passes it
        // on.
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_chaplain_change) {
            checkTag(tag, "activity_chaplain_change");
            return new ActivityChaplainChangeBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_location) {
            checkTag(tag, "activity_location");
            return new ActivityLocationBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_profile_edit) {
            checkTag(tag, "activity_profile_edit");
            return new ActivityProfileEditBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_request_contact) {
            checkTag(tag, "activity_request_contact");
            return new ActivityRequestContactBindingImpl(component, view);
        } else if (layoutId == R.layout.fragment_user_registration) {
            checkTag(tag, "fragment_user_registration");
            return new FragmentUserRegistrationBindingImpl(component, view);
        }
        return null;
    }

    /**
     * The expected string is the receiver of equals, so a null or non-String tag simply fails the
     * check instead of throwing a NullPointerException. For "activity_location" the tag must be
     * exactly "layout/activity_location_0".
     */
    private static void checkTag(Object tag, String layout) {
        if (!("layout/" + layout + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + layout + " is invalid. Received: " + tag);
        }
    }
}
