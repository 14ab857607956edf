/*
 * Connects a ChatFragment to its views. The constructor looks up the avatar, title, subtitle and
 * cancel views in source and stores them in the fragment's fields. It also hooks the cancel,
 * delete-chat and video-call views to the fragment's cancel, deleteChat and videoCall methods.
 * unbind reverses this by clearing those fields and detaching the listeners; it may run only once
 * per binding, and a second call throws.
 */
package cca.mychaplain.ui.fragments.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cca.mychaplain.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  /**
   * The three clickable views are kept here only so unbind can detach their listeners; delete and
   * video-call have no field on the fragment.
   */
  private View videoCallView;

  private View chatDeleteView;

  private View toolbarCancelView;

  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    // Each description string names the field or method that needed the id, for the error raised
    // when source lacks that view.
    target.mUserAvatar = Utils.findRequiredViewAsType(source, R.id.mUser_avatar, "field 'mUserAvatar'", CircleImageView.class);
    target.iconTitle = Utils.findRequiredViewAsType(source, R.id.icon_title, "field 'iconTitle'", TextView.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.toolbarSubTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_subtitle, "field 'toolbarSubTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toolbar_cancel, "field 'toolbar_cancel' and method 'cancel'");
    target.toolbar_cancel = Utils.castView(view, R.id.toolbar_cancel, "field 'toolbar_cancel'", ImageView.class);
    toolbarCancelView = view;
    // The debouncing listener filters rapid repeated taps before forwarding the click to the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_chat_delete, "method 'deleteChat'");
    chatDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteChat();
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_video_call, "method 'videoCall'");
    videoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoCall();
      }
    });
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    // Clearing target first makes a second unbind fail here instead of reaching the views that
    // were already set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserAvatar = null;
    target.iconTitle = null;
    target.toolbarTitle = null;
    target.toolbarSubTitle = null;
    target.toolbar_cancel = null;

    toolbarCancelView.setOnClickListener(null);
    toolbarCancelView = null;
    chatDeleteView.setOnClickListener(null);
    chatDeleteView = null;
    videoCallView.setOnClickListener(null);
    videoCallView = null;
  }
}
