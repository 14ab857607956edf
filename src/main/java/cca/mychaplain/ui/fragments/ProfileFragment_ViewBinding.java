/*
 * Assigns ProfileFragment's twelve bound view fields from the inflated layout. Each lookup is
 * required and must have the declared type, so a layout without one of these ids fails while
 * binding. No listeners are installed, so unbind only nulls the fields; a second unbind throws.
 */
package cca.mychaplain.ui.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.toolbars.ToolbarView;

import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another type; the quoted
    // description names the field in that error.
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", CircleImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'nameTextView'", TextView.class);
    target.emailEditView = Utils.findRequiredViewAsType(source, R.id.edit_email, "field 'emailEditView'", EditText.class);
    target.mobilePhoneEditView = Utils.findRequiredViewAsType(source, R.id.edit_mobile_phone, "field 'mobilePhoneEditView'", EditText.class);
    target.workPhoneLayout = Utils.findRequiredViewAsType(source, R.id.error_work_phone, "field 'workPhoneLayout'", TextInputLayout.class);
    target.workPhoneEditView = Utils.findRequiredViewAsType(source, R.id.edit_work_phone, "field 'workPhoneEditView'", EditText.class);
    target.homePhoneLayout = Utils.findRequiredViewAsType(source, R.id.error_home_phone, "field 'homePhoneLayout'", TextInputLayout.class);
    target.homePhoneEditView = Utils.findRequiredViewAsType(source, R.id.edit_home_phone, "field 'homePhoneEditView'", EditText.class);
    target.otherPhoneLayout = Utils.findRequiredViewAsType(source, R.id.error_other_phone, "field 'otherPhoneLayout'", TextInputLayout.class);
    target.otherPhoneEditView = Utils.findRequiredViewAsType(source, R.id.edit_other_phone, "field 'otherPhoneEditView'", EditText.class);
    target.notificationsCheckBox = Utils.findRequiredViewAsType(source, R.id.checkBox_notifications, "field 'notificationsCheckBox'", CheckBox.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", ToolbarView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    // target is cleared before the fields are nulled, so a repeated unbind is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageProfile = null;
    target.nameTextView = null;
    target.emailEditView = null;
    target.mobilePhoneEditView = null;
    target.workPhoneLayout = null;
    target.workPhoneEditView = null;
    target.homePhoneLayout = null;
    target.homePhoneEditView = null;
    target.otherPhoneLayout = null;
    target.otherPhoneEditView = null;
    target.notificationsCheckBox = null;
    target.toolbarView = null;
  }
}
