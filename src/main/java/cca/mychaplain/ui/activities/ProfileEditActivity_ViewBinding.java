/*
 * Wires ProfileEditActivity's annotated fields and handlers to its views. The constructor looks up
 * each view by id under a root view, fails if a view is missing or has the wrong type, and assigns
 * it to the activity's fields. It also installs listeners that call save, photoOptions and
 * doneClicked. unbind reverses all of this and can run only once.
 */
package cca.mychaplain.ui.activities;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileEditActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind detects this and throws.
   */
  private ProfileEditActivity target;

  /**
   * Kept only so unbind can detach the listener installed in the constructor.
   */
  private View imageContainerView;

  private View saveButtonView;

  private View editPasswordView;

  @UiThread
  public ProfileEditActivity_ViewBinding(ProfileEditActivity target) {
    // The default root is the window's decor view, so this must run after the content view is set,
    // as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileEditActivity_ViewBinding(final ProfileEditActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted description when the id is absent or the view is not the requested
    // type.
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'profileImage'", CircleImageView.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.error_email, "field 'emailLayout'", TextInputLayout.class);
    target.nameLayout = Utils.findRequiredViewAsType(source, R.id.error_name, "field 'nameLayout'", TextInputLayout.class);
    target.mobilePhoneLayout = Utils.findRequiredViewAsType(source, R.id.error_mobile_phone, "field 'mobilePhoneLayout'", TextInputLayout.class);
    target.mobilePhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_mobile_phone, "field 'mobilePhoneEdit'", EditText.class);
    target.workPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_work_phone, "field 'workPhoneEdit'", EditText.class);
    target.homePhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_home_phone, "field 'homePhoneEdit'", EditText.class);
    target.otherPhoneEdit = Utils.findRequiredViewAsType(source, R.id.edit_other_phone, "field 'otherPhoneEdit'", EditText.class);
    target.passwordLayout = Utils.findRequiredViewAsType(source, R.id.error_password, "field 'passwordLayout'", TextInputLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", RelativeViewWithLoader.class);
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", TransparentToolbarView.class);
    view = Utils.findRequiredView(source, R.id.button_save, "method 'save'");
    saveButtonView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not start
    // two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_image_container, "method 'photoOptions'");
    imageContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.photoOptions();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_password, "method 'doneClicked'");
    editPasswordView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Passes on doneClicked's result, so Done is consumed and other editor actions fall
        // through.
        return target.doneClicked(p0, p1, p2);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileEditActivity target = this.target;
    // Enforces single use: the first call clears target, and any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the fields so the activity no longer holds the views after unbinding.
    target.profileImage = null;
    target.emailLayout = null;
    target.nameLayout = null;
    target.mobilePhoneLayout = null;
    target.mobilePhoneEdit = null;
    target.workPhoneEdit = null;
    target.homePhoneEdit = null;
    target.otherPhoneEdit = null;
    target.passwordLayout = null;
    target.progressBar = null;
    target.toolbarView = null;

    // Listeners are removed so the views no longer reference the activity.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    imageContainerView.setOnClickListener(null);
    imageContainerView = null;
    ((TextView) editPasswordView).setOnEditorActionListener(null);
    editPasswordView = null;
  }
}
