/*
 * Runs a chat screen for one SendBird group channel, chosen by a URL taken from the fragment
 * arguments or from saved state. onCreate builds the ChatAdapter and asks it to load the channel
 * URL. onResume registers SendBird channel and connection handlers and, once connected, calls
 * refresh, which fetches the GroupChannel, loads the latest 30 messages, invites or removes a
 * replacing chaplain, and fills the toolbar and the user-info dialog. Outgoing text and files go
 * into the adapter as temporary messages first, and SendBird callbacks then mark them sent or
 * failed. onPause removes the handlers and ends the typing indicator, and onDestroy saves the
 * adapter.
 */
package cca.mychaplain.ui.fragments.message;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.extension.AlertsKt;
import cca.mychaplain.models.ChaplainProfile;
import cca.mychaplain.models.DeleteUserFromChat;
import cca.mychaplain.models.EventBusEvent;
import cca.mychaplain.models.RestError;
import cca.mychaplain.models.UserInfo;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.ui.activities.tokbox.call.VideoCallActivity;
import cca.mychaplain.ui.activities.tokbox.models.VideoChatUser;
import cca.mychaplain.ui.adapters.message.ChatAdapter;
import cca.mychaplain.ui.fragments.BaseFragment;
import cca.mychaplain.ui.helpers.FormattingHelper;
import cca.mychaplain.ui.helpers.SendBirdHelper;
import cca.mychaplain.ui.views.BackAwareEditText;
import cca.mychaplain.util.message.FileUtils;
import cca.mychaplain.util.message.MediaPlayerActivity;
import cca.mychaplain.util.message.PhotoViewerActivity;
import cca.mychaplain.util.message.UrlPreviewInfo;
import cca.mychaplain.util.message.WebUtils;

import com.google.android.material.snackbar.Snackbar;
import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.FileMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.Member;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.sendbird.android.UserMessage;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

/**
 * mChannel stays null until refresh has fetched the channel and found the current user among its
 * members, so the send button and setTypingStatus do nothing before then.
 */
public class ChatFragment extends BaseFragment {

    /**
     * Bundle key that onSaveInstanceState writes and onCreate reads back. It differs from the
     * "GROUP_CHANNEL_URL" key that newInstance uses for the arguments.
     */
    private static final String STATE_CHANNEL_URL = "STATE_CHANNEL_URL";
    private static final String LOG_TAG = ChatFragment.class.getSimpleName();

    /**
     * Compose-bar modes. In STATE_EDIT the send button updates mEditingMessage instead of sending
     * a new message, and setState switches back to STATE_NORMAL.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_EDIT = 1;

    /**
     * Request code that requestMedia passes to the chooser and onActivityResult matches before
     * sending the picked file.
     */
    private static final int INTENT_REQUEST_CHOOSE_MEDIA = 301;

    private RelativeLayout mRootLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private View mCurrentEventLayout;
    private TextView mCurrentEventText;

    private BackAwareEditText mMessageEditText;
    private Button mMessageSendButton;

    private ImageButton mUploadFileButton;

    /**
     * Holds the fetched channel, or null until refresh confirms membership. It is compared with
     * mChannelUrl in every SendBird callback.
     */
    private GroupChannel mChannel;
    private String mChannelUrl;

    /**
     * Mirrors the last value passed to setTypingStatus, so startTyping is sent once per stretch of
     * typing rather than on every keystroke.
     */
    private boolean mIsTyping;

    private ChatAdapter mChatAdapter;

    /**
     * Maps each upload's progress handler to the temporary FileMessage returned by
     * sendFileMessage. onProgress only receives byte counts, so it uses this map to find the
     * adapter row to update. Entries are added in sendFileWithThumbnail, and this class never
     * removes them.
     */
    private HashMap<BaseChannel.SendFileMessageWithProgressHandler, FileMessage> mFileProgressHandlerMap;

    /**
     * Registration IDs for the SendBird handlers. onPause removes the handlers by these same IDs,
     * so add and remove must use identical strings.
     */
    private static final String CHANNEL_HANDLER_ID = "CHANNEL_HANDLER_GROUP_CHANNEL_CHAT";
    private static final String CONNECTION_HANDLER_ID = "CONNECTION_HANDLER_GROUP_CHAT";
    NetworkService networkService = ServiceGenerator.getNetworkAPI();
    UserRepository userRepository;
    /**
     * Request code passed to requestPermissions for the storage permission.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 13;
    private int mCurrentState = STATE_NORMAL;
    /**
     * Message whose text the send button replaces while in STATE_EDIT. setState clears it.
     */
    private BaseMessage mEditingMessage = null;


    /**
     * Bound by ButterKnife in onCreateView. refresh null-checks the toolbar title views before
     * writing to them.
     */
    @BindView(R.id.toolbar_title)
    public TextView toolbarTitle;
    @BindView(R.id.toolbar_subtitle)
    public TextView toolbarSubTitle;
    @BindView(R.id.toolbar_cancel)
    public ImageView toolbar_cancel;
    @BindView(R.id.icon_title)
    public TextView iconTitle;
    @BindView(R.id.mUser_avatar)
    public CircleImageView mUserAvatar;

    /**
     * Starts as an empty instance and is replaced by the getUserInfo response in setUserInfoData.
     * videoCall reads its name and id when a chaplain-role user calls a member other than their
     * own chaplain.
     */
    UserInfo userInfo = new UserInfo();
    /**
     * Views inside the user-info dialog built in onCreateView. setChaplainInfo or setUserInfoData
     * fills them.
     */
    ImageView tabShowUserInfo;
    public TextView userName, userEmail, userPhone, userWorkPhone, userHomePhone, userCompany, userLocation, userRoles;
    public CircleImageView userImage;
    /**
     * Guards the getUserInfo request: 0 means none is pending or done, and 1 means one was sent.
     * Failure resets it to 0 so the next refresh retries, while success leaves it at 1 so later
     * refreshes do not fetch again.
     */
    private int isSet = 0;


    /**
     * Stores the channel URL under "GROUP_CHANNEL_URL", which onCreate reads when there is no
     * saved state.
     */
    public static ChatFragment newInstance(String channelUrl) {

        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("GROUP_CHANNEL_URL", channelUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        userRepository = new UserRepository();


        // Must exist before any upload, because both the progress callbacks and
        // sendFileWithThumbnail use it.
        mFileProgressHandlerMap = new HashMap<>();

        // Saved state takes precedence over the arguments, so a recreated fragment reopens the
        // same channel. requireNonNull throws if the fragment was built with neither arguments nor
        // saved state.
        if (savedInstanceState != null) {
            mChannelUrl = savedInstanceState.getString(STATE_CHANNEL_URL);
        } else {
            mChannelUrl = Objects.requireNonNull(getArguments()).getString("GROUP_CHANNEL_URL");
        }

        Log.d(LOG_TAG, "onCreate()");

        // Initialize the ChatAdapter
        mChatAdapter = new ChatAdapter(getActivity());
        // The click listener is installed once here, on the adapter created just above, rather
        // than in onCreateView.
        setUpChatListAdapter();

        // Starts the adapter's load for the channel URL before the GroupChannel itself is fetched
        // in refresh.
        mChatAdapter.load(mChannelUrl);
    }

    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Keeps this fragment instance across configuration changes, so the adapter and the upload
        // map created in onCreate survive and only the views are rebuilt.
        setRetainInstance(true);
        mRootLayout = rootView.findViewById(R.id.layout_group_chat_root);
        mRecyclerView = rootView.findViewById(R.id.recycler_group_chat);
        mCurrentEventLayout = rootView.findViewById(R.id.layout_group_chat_current_event);
        mCurrentEventText = rootView.findViewById(R.id.text_group_chat_current_event);
        mMessageEditText = rootView.findViewById(R.id.edittext_group_chat_message);
        mMessageSendButton = rootView.findViewById(R.id.button_group_chat_send);
        mUploadFileButton = rootView.findViewById(R.id.button_group_chat_upload);
        ImageView videoCall = rootView.findViewById(R.id.icon_video_call);
        // The layout's video icon is hidden. Calls start from the R.id.video_call_chat click
        // handler instead.
        videoCall.setVisibility(View.GONE);

        // First watcher: the send button is enabled only while the box holds text, so an empty
        // message cannot be submitted.
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mMessageSendButton.setEnabled(s.length() > 0);
            }
        });

        // Starts disabled because the watcher only runs once the text changes.
        mMessageSendButton.setEnabled(false);

        // In edit mode, non-empty text updates mEditingMessage, and the mode is reset even when
        // the text is empty. In normal mode, text is sent and the box cleared only after the
        // channel is fetched; otherwise the input is kept.
        mMessageSendButton.setOnClickListener((view) -> {
            if(mCurrentState == STATE_EDIT) {
                String messageString = Objects.requireNonNull(mMessageEditText.getText()).toString();
                if (messageString.length() > 0) {
                    if(mEditingMessage != null) {
                        editMessage(mEditingMessage, messageString);
                    }
                }
                setState();
            }
            else {
                String userInput = mMessageEditText.getText() != null ? mMessageEditText.getText().toString() : "";
                if (userInput.length() > 0 && mChannel != null) {
                    sendUserMessage(userInput);
                    mMessageEditText.setText("");
                }
            }
        });


        tabShowUserInfo = rootView.findViewById(R.id.icon_show_info);
        // The dialog is built once per view creation and reused on every tap. Its views are kept
        // in fields so refresh can fill them later.
        Dialog userInfoDialog = new Dialog(getBaseActivity());
        userInfoDialog.setContentView(R.layout.chat_user_info);
        userImage = userInfoDialog.findViewById(R.id.image_profile);
        userName = userInfoDialog.findViewById(R.id.user_name);
        userEmail = userInfoDialog.findViewById(R.id.user_email);
        userPhone = userInfoDialog.findViewById(R.id.user_phone);
        userWorkPhone = userInfoDialog.findViewById(R.id.user_work_phone);
        userHomePhone = userInfoDialog.findViewById(R.id.user_home_phone);
        userCompany = userInfoDialog.findViewById(R.id.user_company);
        userLocation = userInfoDialog.findViewById(R.id.user_location);
        userRoles = userInfoDialog.findViewById(R.id.user_roles);
        Button ok = userInfoDialog.findViewById(R.id.dialogButtonOK);
        ok.setOnClickListener(v -> userInfoDialog.dismiss());
        tabShowUserInfo.setOnClickListener(view -> userInfoDialog.show());

        // Restores the tab views and hides the keyboard first, then either asks for storage
        // permission or opens the media chooser.
        mUploadFileButton.setOnClickListener(view -> {
            showBottomBar();
            requestMedia();
        });

        // Reset on each view creation, before the typing watcher below starts updating it.
        mIsTyping = false;
        // Second watcher, which drives the typing indicator. Typing "hi" calls startTyping on "h"
        // and nothing on "i". Deleting down to empty calls endTyping, and if mIsTyping was false
        // at that moment, startTyping runs first and endTyping right after it.
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!mIsTyping) {
                    setTypingStatus(true);
                }

                if (s.length() == 0) {
                    setTypingStatus(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setUpRecyclerView();
        setHasOptionsMenu(true);

        // Tapping the input hides the host activity's tab views. Each view is null-checked because
        // the host may not contain it, and showBottomBar makes them visible again.
        mMessageEditText.setOnClickListener(view -> {
            if(getActivity() != null){
                if (getActivity().findViewById(R.id.tab_layout_height) != null) {
                    getActivity().findViewById(R.id.tab_layout_height).setVisibility(View.GONE);
                }

                if (getActivity().findViewById(R.id.tabs) != null) {
                    getActivity().findViewById(R.id.tabs).setVisibility(View.GONE);
                }

            }
        });

        mMessageEditText.requestFocus();
        // Pressing back while the input has focus restores the tab views through showBottomBar.
        mMessageEditText.setBackPressedListener(message -> showBottomBar());


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells EventBus subscribers that the chat view for this channel URL has closed.
        EventBus.getDefault().post(new EventBusEvent(mChannelUrl, EventBusEvent.EventType.CloseChatDetailsFragment.getValue()));
    }

    @SuppressLint("SetTextI18n")
    @OnClick(R.id.toolbar_cancel)
    public void cancel() {
        // Leaves the screen through the host activity's back handling.
        getBaseActivity().onBackPressed();
    }

    /**
     * Asks for confirmation. Judging by the label order, the first callback pairs with "No" and
     * does nothing, and the second pairs with "Yes". That second callback closes the screen and
     * posts ChatDeletedFromDetails with the channel URL; this method makes no delete request
     * itself.
     */
    @OnClick(R.id.delete_chat_btn)
    public void deleteChat() {
        if (getActivity() != null) {
            final AlertDialog confirmAlert = new AlertDialog.Builder(getActivity()).create();
            AlertsKt.confirmAlert(getActivity(), confirmAlert, "Delete?", "Are you sure you want to delete this chat?\n\nNote: chat will deleted for both users", () -> {
                return Unit.INSTANCE;
            }, () -> {
                getBaseActivity().onBackPressed();
                EventBus.getDefault().post(new EventBusEvent(mChannelUrl, EventBusEvent.EventType.ChatDeletedFromDetails.getValue()));
                return Unit.INSTANCE;
            }, "No", "Yes");
        }
    }

    @OnClick(R.id.video_call_chat)
    public void videoCall() {
        // Needs the channel, because the callee is chosen from its members. The first callback is
        // paired with "Yes".
        if (getActivity() != null && mChannel != null) {
            final AlertDialog confirmAlert = new AlertDialog.Builder(getActivity()).create();
            AlertsKt.confirmAlert(getActivity(), confirmAlert, "Video call", "Are you sure?", () -> {
                VideoChatUser vc = new VideoChatUser();

                // Stays -1 when the user has no chaplain, so the member id is then compared
                // against "-1".
                int chaplainID = -1;
                if (userRepository.getUser().getChaplain() != null) {
                    chaplainID = userRepository.getUser().getChaplain().getId();
                }

                // A chaplain-role user calling anyone other than their own chaplain calls the
                // member whose data setUserInfoData stored in userInfo. Otherwise the callee is
                // the user's chaplain, including the image.
                if (userRepository.isChaplainRole() && !mChannel.getMembers().get(SendBirdHelper.getReceiverIndex(members)).getUserId().equals(String.valueOf(chaplainID))) {
                    vc.setFullName(userInfo.getFullName());
                    vc.setId(userInfo.getId());
                } else {
                    ChaplainProfile chaplainProfile = new UserRepository().getUser().getChaplain();
                    // With no chaplain profile, vc is launched without any name or id.
                    if (chaplainProfile != null) {
                        vc.setFullName(chaplainProfile.getFullName());
                        vc.setId(chaplainProfile.getId());
                        vc.setImageUrl(chaplainProfile.getImage());
                    }
                }

                // Opens the call screen on the calling side with the chosen callee.
                VideoCallActivity.Companion.launchAsCallerCallScreen(getContext(), vc);
                return Unit.INSTANCE;
            }, () -> {
                return Unit.INSTANCE;
            }, "Yes", "No");
        }
    }

    /**
     * With no channel yet, it fetches the channel by URL and sets everything up. With a channel
     * already held, it refreshes that channel and reloads the latest messages; the toolbar is not
     * touched on that path.
     */
    public void refresh() {
        if (mChannel == null) {
            GroupChannel.getChannel(mChannelUrl, new GroupChannel.GroupChannelGetHandler() {
                @Override
                public void onResult(GroupChannel groupChannel, SendBirdException e) {
                    // On a fetch error only the stack trace is printed. mChannel stays null, so
                    // the next resume or reconnect tries again.
                    if (e != null) {
                        e.printStackTrace();
                        return;
                    }
                    boolean userIsMember = false;
                    boolean replacingChaplainIsMember = false;

                    // The replacing chaplain's id comes from the user's chaplain profile and stays
                    // "" when there is no chaplain.
                    String replacingId = "";
                    if (userRepository.getUser().getChaplain() != null) {
                        replacingId = userRepository.getUser().getChaplain().getReplacingChaplainId();
                    }

                    List<Member> members = groupChannel.getMembers();
                    // A single pass checks two things: whether the current user's id, as a string,
                    // is a member, and whether the replacing chaplain is already one.
                    for (User user : members) {
                        if (Objects.equals(user.getUserId(), String.valueOf(userRepository.getUser().getId())))
                            userIsMember = true;
                        if (replacingId != null)
                            if (user.getUserId().equals(replacingId))
                                replacingChaplainIsMember = true;

                    }

                    // If the user is not a member, nothing is set, so the screen stays empty and
                    // the send button keeps doing nothing.
                    if (userIsMember) {
                        mChannel = groupChannel;
                        mChatAdapter.setChannel(groupChannel);
                        // Loads 30 newest messages and marks the channel read once they arrive,
                        // whether or not loading failed.
                        mChatAdapter.loadLatestMessages(30, new BaseChannel.GetMessagesHandler() {
                            @Override
                            public void onResult(List<BaseMessage> list, SendBirdException e) {
                                mChatAdapter.markAllMessagesAsRead();
                            }
                        });


                        ChaplainProfile chaplainProfile = userRepository.getUser().getChaplain();
                        // True only when the chaplain's vacation names a replacing chaplain whose
                        // messaging is enabled. This also guarantees that getReplacingChaplain is
                        // non-null in the invite branch.
                        boolean messageEnabled = false;
                        if (chaplainProfile != null && chaplainProfile.getVacation() != null && chaplainProfile.getVacation().getReplacingChaplain() != null)
                            messageEnabled = chaplainProfile.getVacation().getReplacingChaplain().getMessageEnabled();


                        // For example, a channel with 2 members (user and chaplain) while the
                        // chaplain is on vacation with messaging enabled: the replacing chaplain
                        // is invited. On success, their id is stored in channel metadata under
                        // "replacingChaplain" so a later refresh can find it and remove them.
                        if (groupChannel.getMembers().size() < 3 && chaplainProfile != null && chaplainProfile.getVacation() != null && messageEnabled) {
                            List<String> userIdList = new ArrayList<>();
                            userIdList.add(String.valueOf(chaplainProfile.getVacation().getReplacingChaplain().getId()));
                            groupChannel.inviteWithUserIds(userIdList, new GroupChannel.GroupChannelInviteHandler() {
                                @Override
                                public void onResult(SendBirdException e) {
                                    if (e != null) {
                                        // Error!
                                        return;
                                    }

                                    Map<String, String> metaData = new HashMap<>();
                                    metaData.put("replacingChaplain", userIdList.get(0));
                                    // Passing a null handler means the result of writing the
                                    // metadata is ignored.
                                    groupChannel.createMetaData(metaData, null);
                                }
                            });

                        } else if (chaplainProfile != null && chaplainProfile.getVacation() == null && members.size() > 2 && !replacingChaplainIsMember) {
                            // Once the vacation is over (null), a channel with more than 2 members
                            // gets its stored "replacingChaplain" read back, and that user is
                            // removed through the backend. This applies only when the profile's
                            // current replacing id is not a member.
                            List<String> keyList = new ArrayList<>();
                            keyList.add("replacingChaplain");
                            groupChannel.getMetaData(keyList, new GroupChannel.GroupChannelGetMetaDataHandler() {
                                @Override
                                public void onResult(Map<String, String> map, SendBirdException e) {
                                    if (e != null) {
                                        // Error!
                                        return;
                                    }
                                    String key = map.get("replacingChaplain");
                                    // A missing or empty key means no replacement was recorded, so
                                    // no request is made.
                                    if (key != null && !key.isEmpty()) {
                                        String[] array = {key};
                                        DeleteUserFromChat deleteUserFromChat = new DeleteUserFromChat(mChannelUrl, array);
                                        // getContext is null once detached, and then the removal
                                        // is skipped until a later refresh.
                                        if (getContext() != null) {
                                            networkService.removeFromChat(deleteUserFromChat).enqueue(new RestCallback<Void>(getContext()) {
                                                @Override
                                                public void onSuccess(Void response) {
                                                    // The key is deleted only after the backend removal
                                                    // succeeds. A failed removal leaves it in place, so
                                                    // a later refresh retries.
                                                    groupChannel.deleteMetaData("replacingChaplain", null);
                                                }

                                                @Override
                                                public void onFailure(@Nullable RestError error) {
                                                    if (error != null) {
                                                        Toast.makeText(ChatFragment.this.getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });

                        }

                        // Stays "No data" if computing the text throws, for example when the
                        // receiver index does not fit the member list.
                        String lastSeen = "No data";
                        try {
                            lastSeen = returnReceiverLastSeenTime(members);
                        } catch (Exception e1) {
                        }
                        if (toolbarSubTitle != null)
                            toolbarSubTitle.setText(lastSeen);

                        String title = "";
                        try {
                            // The title is the receiver's nickname, or empty if the lookup throws.
                            title = mChannel.getMembers().get(SendBirdHelper.getReceiverIndex(members)).getNickname();
                        } catch (Exception e1) {
                        }

                        if (toolbarTitle != null)
                            toolbarTitle.setText(title);


                        String userId = "";
                        try {
                            userId = mChannel.getMembers().get(SendBirdHelper.getReceiverIndex(members)).getUserId();
                        } catch (Exception e1) {
                        }

                        // Appends " [Chaplain]" when the receiver is the current user's chaplain.
                        // userId stays "" if its lookup failed.
                        if (userRepository.getUser().getChaplain() != null && toolbarTitle != null && userId.equals(String.valueOf(userRepository.getUser().getChaplain().getId())))
                            toolbarTitle.setText(String.format("%s %s", toolbarTitle.getText(), "[Chaplain]"));


                        setTitleAvatar(groupChannel);

                        // Chooses what the info dialog shows: a chaplain-role user talking to
                        // someone other than their chaplain sees that member's details, and
                        // everyone else sees their chaplain. With no profile the id is compared
                        // against "-1".
                        if (userRepository.isChaplainRole() && !mChannel.getMembers().get(SendBirdHelper.getReceiverIndex(members)).getUserId().equals(String.valueOf(chaplainProfile != null ? chaplainProfile.getId() : -1))) {
                            setUserInfoData(groupChannel);
                        } else {
                            setChaplainInfo();
                        }
                    }
                }
            });
        } else {
            // The refresh error is printed and the message reload skipped. On success the latest
            // 30 are reloaded and marked read, as in the first-fetch path.
            mChannel.refresh(e -> {
                if (e != null) {
                    // Error!
                    e.printStackTrace();
                    return;
                }

                mChatAdapter.loadLatestMessages(30, new BaseChannel.GetMessagesHandler() {
                    @Override
                    public void onResult(List<BaseMessage> list, SendBirdException e) {
                        mChatAdapter.markAllMessagesAsRead();
                    }
                });

            });
        }
    }

    /**
     * Fills the info dialog from the user's chaplain profile, showing " - " for each missing or
     * empty field. Work and home phone always show " - ", and the role is a fixed label. With no
     * profile the dialog keeps whatever it showed before.
     */
    private void setChaplainInfo() {
        ChaplainProfile chaplainProfile = new UserRepository().getUser().getChaplain();
        if (chaplainProfile != null) {

            // The stored image path is turned into a full URL by ServiceGenerator.serviceUrl
            // before Picasso loads it.
            if (chaplainProfile.getImage() != null && !chaplainProfile.getImage().isEmpty())
                Picasso.with(getContext()).load(ServiceGenerator.serviceUrl(chaplainProfile.getImage())).into(userImage);

            if (chaplainProfile.getFullName() != null)
                if (!chaplainProfile.getFullName().isEmpty() && chaplainProfile.getFullName() != null)
                    userName.setText(chaplainProfile.getFullName());
                else userName.setText(" - ");
            else userName.setText(" - ");

            if (chaplainProfile.getEmail() != null && !chaplainProfile.getEmail().isEmpty())
                userEmail.setText(chaplainProfile.getEmail());
            else userEmail.setText(" - ");

            if (chaplainProfile.getPhone() != null && !chaplainProfile.getPhone().isEmpty())
                userPhone.setText(chaplainProfile.getPhone());
            else userPhone.setText(" - ");

            userWorkPhone.setText(" - ");
            userHomePhone.setText(" - ");


            if (chaplainProfile.getCompany() != null) {
                if (chaplainProfile.getCompany().getName() != null && !chaplainProfile.getCompany().getName().isEmpty())
                    userCompany.setText(chaplainProfile.getCompany().getName());
                else userCompany.setText(" - ");
            } else userCompany.setText(" - ");


            // Only null shows " - " here, so an empty location string is displayed as it is.
            if (chaplainProfile.getServingLocation() != null)
                if (chaplainProfile.getServingLocation() != null)
                    userLocation.setText(chaplainProfile.getServingLocation());
                else userLocation.setText(" - ");
            else userLocation.setText(" - ");

            userRoles.setText(getString(R.string.label_chaplain));
        }
    }

    /**
     * Filled by setTitleAvatar. videoCall reads it, so no call is offered before refresh has set
     * the channel.
     */
    List<Member> members;

    /**
     * Shows the receiver's nickname straight from SendBird. The other fields come from the backend
     * getUserInfo, keyed by the member's user id parsed as an int, so a non-numeric id throws
     * NumberFormatException.
     */
    private void setUserInfoData(GroupChannel channel) {
        List<Member> members = channel.getMembers();
        Member member = channel.getMembers().get(SendBirdHelper.getReceiverIndex(members));

        if (!member.getNickname().isEmpty() && member.getNickname() != null)
            userName.setText(member.getNickname());
        else userName.setText(" - ");

        if (!member.getUserId().isEmpty() && member.getUserId() != null) {
            // Only one request is made while isSet is 0. Later refreshes leave the dialog as this
            // response filled it.
            if (isSet == 0) {
                isSet = 1;
                networkService.getUserInfo(Integer.parseInt(member.getUserId())).enqueue(new RestCallback<UserInfo>(this) {
                    @Override
                    public void onSuccess(UserInfo response) {
                        // Kept in the field so videoCall can use the name and id.
                        userInfo = response;

                        if (userInfo.getImage() != null && !userInfo.getImage().isEmpty())
                            Picasso.with(ChatFragment.this.getContext()).load(ServiceGenerator.serviceUrl(userInfo.getImage())).into(userImage);

                        if (userInfo.getEmail() != null && !userInfo.getEmail().isEmpty())
                            userEmail.setText(userInfo.getEmail());
                        else userEmail.setText(" - ");

                        if (userInfo.getPhone() != null && !userInfo.getPhone().isEmpty())
                            userPhone.setText(userInfo.getPhone());
                        else userPhone.setText(" - ");

                        if (userInfo.getWorkPhone() != null && !userInfo.getWorkPhone().isEmpty())
                            userWorkPhone.setText(userInfo.getWorkPhone());
                        else userWorkPhone.setText(" - ");

                        if (userInfo.getHomePhone() != null && !userInfo.getHomePhone().isEmpty())
                            userHomePhone.setText(userInfo.getHomePhone());
                        else userHomePhone.setText(" - ");


                        if (userInfo.getCompany() != null) {
                            if (userInfo.getCompany().getName() != null && !userInfo.getCompany().getName().isEmpty())
                                userCompany.setText(userInfo.getCompany().getName());
                            else userCompany.setText(" - ");
                        } else userCompany.setText(" - ");


                        if (userInfo.getLocation() != null) {
                            if (userInfo.getLocation().getName() != null && !userInfo.getLocation().getName().isEmpty())
                                userLocation.setText(userInfo.getLocation().getName());
                            else userLocation.setText(" - ");
                        } else userLocation.setText(" - ");


                        // Joins the roles with ", " and no trailing separator. Roles A, B, C give
                        // "A, B, C", because sp is cleared before the last one is appended.
                        if (userInfo.getRoles() != null && userInfo.getRoles().size() > 0) {
                            StringBuffer rolesName = new StringBuffer();
                            String sp = ", ";
                            for (int i = 0; i < userInfo.getRoles().size(); i++) {
                                if (i + 1 == userInfo.getRoles().size())
                                    sp = "";
                                rolesName.append(userInfo.getRoles().get(i).getRole());
                                rolesName.append(sp);
                            }
                            userRoles.setText(rolesName);
                        } else userRoles.setText(" - ");

                    }

                    @Override
                    public void onFailure(RestError error) {
                        // Allows the next refresh to retry the request.
                        isSet = 0;
                    }
                });
            }
        }
    }

    /**
     * Stores the member list in the members field, then shows the receiver's profile photo if its
     * URL is non-empty. Otherwise it shows a default-colored circle with the nickname's
     * abbreviation. Exceptions from the view calls are printed and skipped.
     */
    private void setTitleAvatar(GroupChannel channel) {
        members = channel.getMembers();


        Member member = channel.getMembers().get(SendBirdHelper.getReceiverIndex(members));
        if (!member.getProfileUrl().isEmpty() && member.getProfileUrl() != null) {

            try {
                iconTitle.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mUserAvatar != null) {
                // Picasso loads the profile URL as given, without serviceUrl, unlike the backend
                // images.
                Picasso.with(getContext()).load(channel.getMembers().get(SendBirdHelper.getReceiverIndex(members)).getProfileUrl()).into(mUserAvatar);
            }
        } else {
            try {
                mUserAvatar.setImageResource(R.color.defaultAvatarColor);
                iconTitle.setVisibility(View.VISIBLE);
                iconTitle.setText(FormattingHelper.getAbbreviation(member.getNickname()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A lastSeenAt of 0 and any connection status other than OFFLINE both count as online.
     * Otherwise the elapsed time picks the format. For example, 45,000 ms gives seconds ("45"),
     * 90,000 ms gives minutes ("1"), and two hours gives a date from formatMillisecondsToDate. The
     * exact words come from string resources.
     */
    private String returnReceiverLastSeenTime(List<Member> members) {
        long lastSeenAt = mChannel.getMembers().get(SendBirdHelper.getReceiverIndex(members)).getLastSeenAt();

        if (lastSeenAt == 0) {
            return getResources().getString(R.string.online);
        }

        Date currentDate = new Date();
        long elapsedMillis = currentDate.getTime() - lastSeenAt;

        // Truncates, so anything under 60,000 ms falls into the seconds branch.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis);

        final Member.ConnectionStatus connectionStatus = mChannel.getMembers().get(SendBirdHelper.getReceiverIndex(members)).getConnectionStatus();
        if (connectionStatus != User.ConnectionStatus.OFFLINE) {
            return getResources().getString(R.string.online);
        }
        if (minutes < 1) {
            return String.format("%s %s %s", getResources().getString(R.string.seen),
                    TimeUnit.MILLISECONDS.toSeconds(elapsedMillis), getResources().getString(R.string.sec_ago));
        }else if (minutes < 60) {
            return String.format("%s %s %s", getResources().getString(R.string.seen),
                    minutes, getResources().getString(R.string.min_ago));
        } else {
            return String.format("%s %s", getResources().getString(R.string.last_seen), formatMillisecondsToDate(lastSeenAt));
        }
    }


    /**
     * Formats as month and day with US month names and no year, for example "Mar 05", in the
     * formatter's default time zone.
     */
    private String formatMillisecondsToDate(long unixTime) {
        Date date = new Date(unixTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd", Locale.US);
        return simpleDateFormat.format(date);
    }

    @Override
    public void onResume() {
        super.onResume();
        showBottomBar();
        // The retained fragment may now belong to a new activity, so the adapter gets the current
        // one.
        mChatAdapter.setContext(getActivity());

        Log.d(LOG_TAG, "onResume()");

        // Register event handler for this chat
        SendBird.addChannelHandler(CHANNEL_HANDLER_ID, new SendBird.ChannelHandler() {
            @Override
            public void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage) {
                if (baseChannel.getUrl().equals(mChannelUrl)) {
                    mChatAdapter.markAllMessagesAsRead();
                    // New messages go to index 0, which the reverse layout draws at the bottom.
                    mChatAdapter.addFirst(baseMessage);
                }
            }

            @Override
            public void onMessageDeleted(BaseChannel channel, long msgId) {
                super.onMessageDeleted(channel, msgId);
                if (channel.getUrl().equals(mChannelUrl)) {
                    mChatAdapter.delete(msgId);
                }
            }

            @Override
            public void onMessageUpdated(BaseChannel channel, BaseMessage message) {
                super.onMessageUpdated(channel, message);
                if (channel.getUrl().equals(mChannelUrl)) {
                    mChatAdapter.update(message);
                }
            }

            @Override
            public void onReadReceiptUpdated(GroupChannel groupChannel) {
                if (groupChannel.getUrl().equals(mChannelUrl)) {
                    // A read receipt change redraws every row, since any message's read state may
                    // have changed.
                    mChatAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTypingStatusUpdated(GroupChannel groupChannel) {
                if (groupChannel.getUrl().equals(mChannelUrl)) {
                    List<Member> typingUsers = groupChannel.getTypingMembers();
                    displayTyping(typingUsers);
                }
            }
        });

        // After a reconnect, refresh fetches the channel or reloads messages, covering events that
        // arrived while disconnected.
        SendBird.addConnectionHandler(CONNECTION_HANDLER_ID, new SendBird.ConnectionHandler() {
            @Override
            public void onReconnectStarted() {
            }

            @Override
            public void onReconnectSucceeded() {
                refresh();
            }

            @Override
            public void onReconnectFailed() {
            }
        });

        // When the connection is open, refresh runs at once. Otherwise it tries a reconnect, whose
        // result arrives in the connection handler above, and falls back to a fresh connect with
        // the user's id.
        if (SendBird.getConnectionState() == SendBird.ConnectionState.OPEN) {
            refresh();
        } else {
            String userId = String.valueOf(userRepository.getUser().getId());
            if (SendBird.reconnect()) {
                // Do nothing but wait for reconnection process finishes successfully.
                // There are two onReconnectSucceeded() and onReconnectFailed() methods
                // in ConnectionHandler to catch the result.

            } else if (userId != null && !userId.isEmpty()) {
                // After connecting, refresh runs. A connection error is only printed.
                SendBird.connect(userId, (user, e) -> {
                    if (e != null) {
                        // Error!
                        e.printStackTrace();
                        return;
                    }
                    refresh();
                });
            } else {
                Toast.makeText(getActivity(), "Require user ID to createConnect to SendBird.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        // Ends the typing indicator so others do not see a stale one. The handlers are removed so
        // no callbacks touch this fragment while it is paused.
        setTypingStatus(false);

        SendBird.removeChannelHandler(CHANNEL_HANDLER_ID);
        SendBird.removeConnectionHandler(CONNECTION_HANDLER_ID);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Persists the adapter's messages, restores the tab views, and shows the host's back
        // button again.
        mChatAdapter.save();
        showBottomBar();
        getBaseActivity().showBackButton(true);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_CHANNEL_URL, mChannelUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the chooser's request with RESULT_OK sends a file. A null intent is logged and
        // dropped.
        if (requestCode == INTENT_REQUEST_CHOOSE_MEDIA && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                // data is a required parameter.
                Log.d(LOG_TAG, "data is null!");
                // Restores automatic background detection, which requestMedia turned off before
                // opening the chooser.
                SendBird.setAutoBackgroundDetection(true);
                return;
            }

            sendFileWithThumbnail(data.getData());
        }

        // Runs for every result, including cancel and other request codes.
        SendBird.setAutoBackgroundDetection(true);
    }


    /**
     * With reverse layout, position 0 sits at the bottom and holds the newest message. The highest
     * position, the oldest message, is at the top.
     */
    private void setUpRecyclerView() {
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mChatAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs on every scroll state change. Whenever the oldest loaded message is
                // visible, 30 earlier ones are requested, with no completion handler.
                if (mLayoutManager.findLastVisibleItemPosition() == mChatAdapter.getItemCount() - 1) {
                    mChatAdapter.loadPreviousMessages(30, null);
                }
            }
        });
    }

    /**
     * Calls refresh, which is asynchronous, then immediately redraws the toolbar from the channel
     * data currently held. While mChannel is null, only the refresh runs.
     */
    public void updateReceiverLastSeenTime() {
        refresh();
        if (toolbarSubTitle != null && mChannel != null) {
            List<Member> members = mChannel.getMembers();
            String lastSeen = "No data";
            try {
                lastSeen = returnReceiverLastSeenTime(members);
            } catch (Exception e1) {
            }
            toolbarSubTitle.setText(lastSeen);
            toolbarTitle.setText(mChannel.getMembers().get(SendBirdHelper.getReceiverIndex(members)).getNickname());

            // A local UserRepository is read here. chaplainID stays -1 when the user has no
            // chaplain.
            int chaplainID = -1;
            UserRepository userRepository = new UserRepository();
            if (userRepository.getUser().getChaplain() != null) {
                chaplainID = userRepository.getUser().getChaplain().getId();
            }

            // Adds the same " [Chaplain]" suffix that refresh adds.
            if (mChannel.getMembers().get(SendBirdHelper.getReceiverIndex(members)).getUserId().equals(String.valueOf(chaplainID))) {
                toolbarTitle.setText(String.format("%s %s", toolbarTitle.getText(), "[Chaplain]"));
            }
        }
    }

    /**
     * Called on resume, on message taps, on upload and on back press. Each call also runs
     * updateReceiverLastSeenTime and so refresh, so each one starts a SendBird request.
     * requireNonNull throws if the fragment has no activity.
     */
    public void showBottomBar() {
        if (getBaseActivity() != null) {
            updateReceiverLastSeenTime();
            getBaseActivity().hideKeyboard();
            Objects.requireNonNull(getActivity()).findViewById(R.id.tab_layout_height).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            mMessageEditText.setFocusableInTouchMode(true);
            mMessageEditText.requestFocus();
        }
    }

    /**
     * Each tap first restores the tab views. Failed messages open the retry dialog, pending ones
     * are ignored, and user messages of custom type "url_preview" open their link with
     * ACTION_VIEW.
     */
    private void setUpChatListAdapter() {
        mChatAdapter.setItemClickListener(new ChatAdapter.OnItemClickListener() {
            @Override
            public void onUserMessageItemClick(UserMessage message) {
                showBottomBar();
                // Restore failed message and show a dialog for resending message.
                if (mChatAdapter.isFailedMessage(message)) {
                    retryFailedMessage(message);
                } else if (mChatAdapter.isTempMessage(message)) {
                    // Do nothing.
                } else if(message.getCustomType().equals("url_preview")) {
                    // The message data holds the preview JSON attached by sendUserMessageWithUrl.
                    UrlPreviewInfo previewInfo = new UrlPreviewInfo(message.getData());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(previewInfo.getUrl()));
                    startActivity(intent);
                }
            }

            @Override
            public void onFileMessageItemClick(FileMessage message) {
                showBottomBar();
                // Restore failed message and show a dialog for resending message.
                if (mChatAdapter.isFailedMessage(message)) {
                    retryFailedMessage(message);
                } else if (mChatAdapter.isTempMessage(message)) {
                    // Do nothing.
                } else {
                    // Sent file messages are routed by MIME type in onFileMessageClicked.
                    onFileMessageClicked(message);
                }
            }
        });
    }


    /**
     * Leaves edit mode: it clears the edited message, shows the upload button and the uppercase
     * send label, and empties the input. Emptying it fires both watchers, which disable send and
     * end typing.
     */
    private void setState() {
        mCurrentState = STATE_NORMAL;
        mEditingMessage = null;

        mUploadFileButton.setVisibility(View.VISIBLE);
        mMessageSendButton.setText(getString(R.string.label_send).toUpperCase());

        mMessageEditText.setText("");

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    /**
     * Resend sends a new message and then removes the failed entry from the adapter. User messages
     * are resent by their text, which goes through sendUserMessage, preview path included. File
     * messages are resent from the Uri the adapter stored. Delete only removes the failed entry
     * locally.
     */
    private void retryFailedMessage(BaseMessage message) {
        new AlertDialog.Builder(getBaseActivity())
                .setMessage("Retry?")
                .setPositiveButton(R.string.resend_message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (message instanceof UserMessage) {
                                UserMessage userMessage = (UserMessage) message;
                                sendUserMessage(userMessage.getMessage());
                            } else if (message instanceof FileMessage) {
                                sendFileWithThumbnail(mChatAdapter.getTempFileMessageUri(message));
                            }
                            mChatAdapter.removeFailedMessage(message);
                        }
                    }
                })
                .setNegativeButton(R.string.delete_message, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            mChatAdapter.removeFailedMessage(message);
                        }
                    }
                })
                .show();
    }

    private void displayTyping(List<Member> typingUsers) {
        // An empty list hides the event bar.
        if (typingUsers.size() > 0) {
            mCurrentEventLayout.setVisibility(View.VISIBLE);
            String typingText;

            // One typer gives "Name is typing". Two give both nicknames joined by a space, as in
            // "Ann Bob is typing". Three or more give a fixed text.
            if (typingUsers.size() == 1) {
                String typingUsersStringFormat = " is typing";

                typingText = typingUsers.get(0).getNickname() + typingUsersStringFormat;
            } else if (typingUsers.size() == 2) {
                String typingUsersStringFormat = " is typing";

                typingText = typingUsers.get(0).getNickname() + " " + typingUsers.get(1).getNickname() + typingUsersStringFormat;
            } else {
                typingText = "Multiple users are typing";
            }
            mCurrentEventText.setText(typingText);
        } else {
            mCurrentEventLayout.setVisibility(View.GONE);
        }
    }

    private void requestMedia() {
        // Check storage permission
        if (ContextCompat.checkSelfPermission(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissions();
        } else {
            Intent i = new Intent();
            i.setType("*/*");
            String[] mimeTypes = {"image/*", "video/*"};
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            i.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(i, "Select Media"), INTENT_REQUEST_CHOOSE_MEDIA);
            // Turned off so that leaving for the chooser does not make SendBird treat the app as
            // backgrounded. onActivityResult turns it back on.
            SendBird.setAutoBackgroundDetection(false);
        }
    }

    private void requestStoragePermissions() {
        // When Android advises showing a rationale, the request waits for the Snackbar's "Okay"
        // action. Otherwise it is made at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getBaseActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(mRootLayout, "Storage access permissions are required to upload/download files.", Snackbar.LENGTH_LONG)
                    .setAction("Okay", view -> {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
                    })
                    .show();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }


    /**
     * Routes by the lowercased MIME prefix, so "IMAGE/PNG" opens the photo viewer. Videos open the
     * media player, and any other type asks whether to download.
     */
    private void onFileMessageClicked(FileMessage message) {
        String type = message.getType().toLowerCase();
        if (type.startsWith("image")) {
            Intent i = new Intent(getActivity(), PhotoViewerActivity.class);
            i.putExtra("url", message.getUrl());
            // The viewer receives the original, un-lowercased type.
            i.putExtra("type", message.getType());
            startActivity(i);
        } else if (type.startsWith("video")) {
            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
            intent.putExtra("url", message.getUrl());
            startActivity(intent);
        } else {
            showDownloadConfirmDialog(message);
        }
    }

    /**
     * Without the storage permission, it asks for it and shows no dialog. Once granted, the dialog
     * downloads the file under its message name.
     */
    private void showDownloadConfirmDialog(FileMessage message) {
        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getBaseActivity()), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermissions();
        } else {
            new AlertDialog.Builder(getBaseActivity())
                    .setMessage("Download file?")
                    .setPositiveButton(R.string.download, (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            FileUtils.Companion.downloadFile(getBaseActivity(), message.getUrl(), message.getName());
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }


    /**
     * Fetches a preview of the URL in the background, then sends the text from onPostExecute. The
     * temporary message therefore appears only after the preview task finishes. Errors thrown
     * while creating or starting the task are printed and the message is not sent.
     */
    private void sendUserMessageWithUrl(Context context, String text, String url) {
        try {
            new WebUtils.Companion.UrlPreviewAsyncTask(getBaseActivity().getApplication()) {
                @Override
                protected void onPostExecute(@Nullable UrlPreviewInfo info) {
                    // On error, the toast uses the passed context and the temporary message is
                    // marked failed by its request id. On success the adapter swaps in the sent
                    // message.
                    BaseChannel.SendUserMessageHandler sendUserMessageHandler = (userMessage, e) -> {
                        if (e != null) {    // Error.
                            Log.e(LOG_TAG, e.toString());
                            Toast.makeText(context, "Send failed with error " + e.getCode() + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            mChatAdapter.markMessageFailed(userMessage.getRequestId());
                            return;
                        }

                        mChatAdapter.markMessageSent(userMessage);
                    };

                    UserMessage tempUserMessage;

                    try {
                        // With a null info, this throws, and the catch below sends the text
                        // without preview data.
                        String infoJson = info.toJsonString();
                        // The preview JSON travels as message data with custom type "url_preview",
                        // which the item click listener recognizes.
                        tempUserMessage = mChannel.sendUserMessage(text, infoJson, "url_preview", sendUserMessageHandler);
                    } catch (Exception e) {
                        // Fall back to a plain message without preview information.
                        tempUserMessage = mChannel.sendUserMessage(text, sendUserMessageHandler);
                    }

                    mChatAdapter.addFirst(tempUserMessage);
                }
            }.execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first URL gets a preview: for "see a.com and b.com", a.com is fetched. Text without
     * URLs is sent at once, and the temporary message returned synchronously is shown at the
     * bottom until the callback marks it sent or failed.
     */
    private void sendUserMessage(String text) {
        List<String> urls = WebUtils.Companion.extractUrls(text);

        if (urls.size() > 0) {
            sendUserMessageWithUrl(getBaseActivity(), text, urls.get(0));
            return;
        }

        // Sending a message without URL.
        UserMessage tempUserMessage = mChannel.sendUserMessage(text, (userMessage, e) -> {
            if (e != null) {    // Error.
                Log.e(LOG_TAG, e.toString());
                Toast.makeText(getActivity(), "Send failed with error " + e.getCode() + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
                mChatAdapter.markMessageFailed(userMessage.getRequestId());
                return;
            }

            mChatAdapter.markMessageSent(userMessage);
        });

        mChatAdapter.addFirst(tempUserMessage);
    }

    /**
     * Without a channel this does nothing, and mIsTyping keeps its value.
     */
    private void setTypingStatus(boolean typing) {
        if (mChannel == null) {
            return;
        }

        if (typing) {
            mIsTyping = true;
            mChannel.startTyping();
        } else {
            mIsTyping = false;
            mChannel.endTyping();
        }
    }

    /**
     * Requests 240x240 and 320x320 thumbnails. getFileInfo must return "path", "mime" and "size"
     * entries; a null table or an empty path ends with a toast and nothing is sent.
     */
    private void sendFileWithThumbnail(Uri uri) {
        List<FileMessage.ThumbnailSize> thumbnailSizeList = new ArrayList<>();
        thumbnailSizeList.add(new FileMessage.ThumbnailSize(240, 240));
        thumbnailSizeList.add(new FileMessage.ThumbnailSize(320, 320));

        if (getActivity() == null || mChannel == null) {
            return;
        }

        Hashtable<String, Object> info = FileUtils.Companion.getFileInfo(getActivity(), uri);

        if (info == null) {
            Toast.makeText(getActivity(), "Extracting file information failed.", Toast.LENGTH_SHORT).show();
            return;
        }

        String path = (String) info.get("path");
        File file = new File(path);
        String name = file.getName();
        String mime = (String) info.get("mime");
        // The size entry is unboxed as an int.
        int size = (int) info.get("size");

        if (path.equals("")) {
            Toast.makeText(getActivity(), "File must be located in local storage.", Toast.LENGTH_SHORT).show();
        } else {
            BaseChannel.SendFileMessageWithProgressHandler progressHandler = new BaseChannel.SendFileMessageWithProgressHandler() {
                @Override
                public void onProgress(int bytesSent, int totalBytesSent, int totalBytesToSend) {
                    // Lookup is by handler identity. It returns null until the put below has run,
                    // and such early updates are skipped.
                    FileMessage fileMessage = mFileProgressHandlerMap.get(this);

                    if (fileMessage != null) {
                        // The check avoids division by zero, and the 100L makes the product a long
                        // so large files cannot overflow an int. For example, 5,000,000 of
                        // 20,000,000 bytes gives 25.
                        if (totalBytesToSend > 0) {
                            int percent = (int) (totalBytesSent * 100L / totalBytesToSend);
                            mChatAdapter.setFileProgressPercent(fileMessage, percent);
                        }
                    }
                }

                @Override
                public void onSent(FileMessage fileMessage, SendBirdException e) {
                    if (e != null) {
                        // Error!
                        Toast.makeText(getActivity(), e.getCode() + ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        // On error, the temporary row is marked failed by request id so a tap
                        // offers retry.
                        mChatAdapter.markMessageFailed(fileMessage.getRequestId());
                        return;
                    }

                    mChatAdapter.markMessageSent(fileMessage);
                }
            };

            // Send image with thumbnails in the specified dimensions

            FileMessage tempFileMessage = mChannel.sendFileMessage(file, name, mime, size, "", null, thumbnailSizeList, progressHandler);


            // Registers the temporary message so later progress updates find their row.
            mFileProgressHandlerMap.put(progressHandler, tempFileMessage);

            // Keeps the source Uri so retryFailedMessage can resend the file through
            // getTempFileMessageUri.
            mChatAdapter.addTempFileMessageInfo(tempFileMessage, uri);
            mChatAdapter.addFirst(tempFileMessage);
        }
    }

    /**
     * Replaces the text of the given message and passes null for data and custom type. On success
     * it reloads the latest 30 messages instead of updating one row, and on error it only shows a
     * toast. The caller has already reset the edit mode by then.
     */
    private void editMessage(final BaseMessage message, String editedMessage) {
        mChannel.updateUserMessage(message.getMessageId(), editedMessage, null, null, (userMessage, e) -> {
            if (e != null) {
                // Error!
                Toast.makeText(getActivity(), "Error " + e.getCode() + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }

            mChatAdapter.loadLatestMessages(30, new BaseChannel.GetMessagesHandler() {
                @Override
                public void onResult(List<BaseMessage> list, SendBirdException e) {
                    mChatAdapter.markAllMessagesAsRead();
                }
            });
        });
    }

}
