/*
 * Connects the chaplain layout's views to ChaplainFragment's fields and sends taps on its four
 * buttons to the fragment's handler methods. The constructor runs on the UI thread when the
 * fragment binds its view. It looks up each view by id, failing when one is absent or of the wrong
 * type. It also keeps the button views so that unbind can detach their listeners. unbind may run
 * only once: it nulls every bound field on the fragment and removes the listeners. A second call
 * throws IllegalStateException.
 */
package cca.mychaplain.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cca.mychaplain.R;
import cca.mychaplain.ui.views.progressViews.RelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.ToolbarView;

public class ChaplainFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which is how a second unbind is detected.
   */
  private ChaplainFragment target;

  /**
   * The button views are kept only so that unbind can remove their click listeners.
   */
  private View callButtonView;

  private View textButtonView;

  private View emailButtonView;

  private View addContactButtonView;

  @UiThread
  public ChaplainFragment_ViewBinding(final ChaplainFragment target, View source) {
    this.target = target;

    View view;
    target.imageProfile = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'imageProfile'", ImageView.class);
    target.imageCompanyLogo = Utils.findRequiredViewAsType(source, R.id.image_company_logo, "field 'imageCompanyLogo'", ImageView.class);
    target.imageLogo = Utils.findRequiredViewAsType(source, R.id.image_logo, "field 'imageLogo'", ImageView.class);
    target.imageCompanyBanner = Utils.findRequiredViewAsType(source, R.id.image_company_banner, "field 'imageCompanyBanner'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'nameTextView'", TextView.class);
    target.serviceTextView = Utils.findRequiredViewAsType(source, R.id.textview_service, "field 'serviceTextView'", TextView.class);
    target.vacationLayout = Utils.findRequiredViewAsType(source, R.id.vacation, "field 'vacationLayout'", RelativeLayout.class);
    target.vacationTitleTextView = Utils.findRequiredViewAsType(source, R.id.vacation_title, "field 'vacationTitleTextView'", TextView.class);
    target.vacationMessageTextView = Utils.findRequiredViewAsType(source, R.id.textview_vacation_message, "field 'vacationMessageTextView'", TextView.class);
    target.greetingTextView = Utils.findRequiredViewAsType(source, R.id.textview_message, "field 'greetingTextView'", TextView.class);
    // Each button is looked up once and cast to AppCompatButton for its field. It then gets a
    // debouncing listener that calls the matching fragment method. The description string names
    // both the field and the method in any lookup error.
    view = Utils.findRequiredView(source, R.id.button_call, "field 'batonCall' and method 'callToChaplain'");
    target.batonCall = Utils.castView(view, R.id.button_call, "field 'batonCall'", AppCompatButton.class);
    callButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callToChaplain();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_text, "field 'batonText' and method 'requestContactWithText'");
    target.batonText = Utils.castView(view, R.id.button_text, "field 'batonText'", AppCompatButton.class);
    textButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestContactWithText();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_email, "field 'batonEmail' and method 'requestContactWithEmail'");
    target.batonEmail = Utils.castView(view, R.id.button_email, "field 'batonEmail'", AppCompatButton.class);
    emailButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestContactWithEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add_contact, "field 'batonAddCon' and method 'addToContact'");
    target.batonAddCon = Utils.castView(view, R.id.button_add_contact, "field 'batonAddCon'", AppCompatButton.class);
    addContactButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addToContact();
      }
    });
    target.toolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbarView'", ToolbarView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.loadingBar, "field 'progressBar'", RelativeViewWithLoader.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChaplainFragment target = this.target;
    // The target is cleared before the fields are nulled, so a repeated call fails here instead of
    // touching the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageProfile = null;
    target.imageCompanyLogo = null;
    target.imageLogo = null;
    target.imageCompanyBanner = null;
    target.nameTextView = null;
    target.serviceTextView = null;
    target.vacationLayout = null;
    target.vacationTitleTextView = null;
    target.vacationMessageTextView = null;
    target.greetingTextView = null;
    target.batonCall = null;
    target.batonText = null;
    target.batonEmail = null;
    target.batonAddCon = null;
    target.toolbarView = null;
    target.progressBar = null;

    // Removing the listeners stops the buttons from calling into the fragment after its views are
    // released.
    callButtonView.setOnClickListener(null);
    callButtonView = null;
    textButtonView.setOnClickListener(null);
    textButtonView = null;
    emailButtonView.setOnClickListener(null);
    emailButtonView = null;
    addContactButtonView.setOnClickListener(null);
    addContactButtonView = null;
  }
}
