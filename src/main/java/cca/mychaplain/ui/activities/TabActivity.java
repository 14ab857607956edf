/*
 * Hosts the main five-page screen: a ViewPager2 that cannot be swiped, whose pages sit in a fixed
 * list inside ViewPagerFragmentAdapter. The activity and its event handlers reach a page by
 * casting the list entry at the matching MainViewPagerTabTypesEnum ordinal. onCreate builds the
 * pager and sends the Firebase instance token to the server. It may also open the incoming-call
 * screen, reload the stored profile after the first launch, and warn a chaplain who is on
 * vacation. EventBus events, registered in onStart and dropped in onDestroy, drive chat list
 * updates, the unread badge on the chat tab and missed-call reports.
 */
package cca.mychaplain.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.ChaplainProfile;
import cca.mychaplain.models.EventBusEvent;
import cca.mychaplain.models.GetSendBirdNotificationCount;
import cca.mychaplain.models.GetSendBirdNotificationResponse;
import cca.mychaplain.models.ResourceArticle;
import cca.mychaplain.models.ResourceCategory;
import cca.mychaplain.models.RestError;
import cca.mychaplain.models.User;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.networking.callbacks.RestCallback;
import cca.mychaplain.services.Pref;
import cca.mychaplain.ui.activities.tokbox.call.VideoCallActivity;
import cca.mychaplain.ui.activities.tokbox.models.FromServerRemoteMessage;
import cca.mychaplain.ui.activities.tokbox.models.UpdateTokenRequest;
import cca.mychaplain.ui.activities.tokbox.models.VideoCallRequest;
import cca.mychaplain.ui.events.ChangeTabEvent;
import cca.mychaplain.ui.events.UpdateMediaIconEvent;
import cca.mychaplain.ui.events.VacationCheckEvent;
import cca.mychaplain.ui.events.VacationCreationEvent;
import cca.mychaplain.ui.fragments.ChaplainFragment;
import cca.mychaplain.ui.fragments.MessageFragment;
import cca.mychaplain.ui.fragments.MoreFragment;
import cca.mychaplain.ui.fragments.ProfileFragment;
import cca.mychaplain.ui.fragments.ResourceArticlesFragment;
import cca.mychaplain.ui.fragments.ResourceCategoriesFragment;
import cca.mychaplain.ui.fragments.ResourcesFragment;
import cca.mychaplain.ui.helpers.Constants;
import cca.mychaplain.ui.views.progressViews.TransparentRelativeViewWithLoader;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabActivity
        extends BaseActivity
        implements
        ResourceCategoriesFragment.OnListFragmentInteractionListener,
        ResourceCategoriesFragment.OnFeaturedListFragmentInteractionListener,
        ResourceArticlesFragment.OnListFragmentInteractionListener {

    /**
     * Filled in by ButterKnife.bind in onCreate, so these views stay null until after
     * setContentView and the bind call have run.
     */
    @BindView(R.id.pager) ViewPager2 mainPager;
    @BindView(R.id.tabs) TabLayout tabs;
    @BindView(R.id.notification_counter_hold_view) RelativeLayout notificationCounterView;
    @BindView(R.id.notification_caunter_value) TextView notificationCounterValue;
    /**
     * Shared by updateUserProfile and updateRightNowMedia, which each show it before their request
     * and hide it again on response or failure.
     */
    @BindView(R.id.main_progress_bar) public TransparentRelativeViewWithLoader progressBar;

    /**
     * Created when the activity is constructed, before onCreate, so every request and repository
     * call below can use it without setup.
     */
    UserRepository userRepository = new UserRepository();
    NetworkService networkService = ServiceGenerator.getNetworkAPI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        // Must follow setContentView, because the binding looks the views up in the inflated
        // layout, and setUpPager below needs mainPager and tabs.
        ButterKnife.bind(this);

        setUpPager();
        // The editor is made up front but is written only on the first launch, a few lines below.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Gets the Firebase instance token asynchronously and posts it to the server. A failed
        // task or an empty result ends without a request, and the server's reply is ignored either
        // way.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful() || task.getResult() == null) {
                            return;
                        }
                        String token = task.getResult().getToken();
                        UpdateTokenRequest requestBody = new UpdateTokenRequest(token);
                        networkService.updateFirebaseToken(requestBody)
                                .enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(Call<Void> call, Response<Void> response) {}

                                    @Override
                                    public void onFailure(Call<Void> call, Throwable t) {}
                                });
                    }
                });

        // Set when the activity is started for an incoming video call. The "remoteMessage" extra
        // holds the push payload as JSON, which Gson turns into FromServerRemoteMessage before the
        // call screen is opened over the tabs.
        if (getIntent().getBooleanExtra("VideoCall::", false)) {
            String remoteMessage = getIntent().getStringExtra("remoteMessage");
            FromServerRemoteMessage customRemoteMessage = new Gson().fromJson(remoteMessage, FromServerRemoteMessage.class);

            VideoCallActivity.Companion.launchIncomingCallScreen(
                    this, customRemoteMessage);
        }

        // A missing key reads as true, so a new install counts as a first launch and only clears
        // the flag. Later launches reload the profile from the server, and once that profile is
        // saved a VacationCheckEvent is posted.
        boolean isFirstTime = sharedPreferences.getBoolean("firstTime", true);
        if (isFirstTime) {
            editor.putBoolean("firstTime", false).apply();
        }else{
            updateUserProfile();
        }

        if (userRepository == null) {
            userRepository = new UserRepository();
        }
        // Reads what UserRepository already holds locally, so this reflects the profile saved
        // before this launch, not the reload started just above, which finishes later.
        if (userRepository.isChaplainRole() && userRepository.isOnVacation()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(true);
            dialogBuilder.setTitle("Out of Office");
            dialogBuilder.setMessage("You currently have your out of office turned on!");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                }
            });
            dialogBuilder.create().show();
        }
        // Shows the badge from the count kept in Pref; the same refresh runs again on each
        // UpdateNotificationViews event.
        updateNotificationView();
    }

    /**
     * Shows the counter with the stored count when it is above zero and removes it from layout
     * otherwise. For example, 3 shows "3", while 0 or a negative value hides the view.
     */
    private void updateNotificationView() {
        if (Pref.INSTANCE.getNotificationCount()>0){
            notificationCounterView.setVisibility(View.VISIBLE);
            String count = String.valueOf(Pref.INSTANCE.getNotificationCount());
            notificationCounterValue.setText(count);
        }else {
            notificationCounterView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one instance of each page in the order the tab icons, start positions and
     * enum-ordinal casts all assume: 0 resources, 1 messages, 2 chaplain, 3 profile, 4 more.
     */
    private void setUpPager() {

        ResourcesFragment resourcesFragment = new ResourcesFragment();
        MessageFragment messageFragment = new MessageFragment();
        ChaplainFragment chaplainFragment = new ChaplainFragment();
        ProfileFragment profileFragment = new ProfileFragment();
        MoreFragment moreFragment = new MoreFragment();

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(resourcesFragment);
        fragments.add(messageFragment);
        fragments.add(chaplainFragment);
        fragments.add(profileFragment);
        fragments.add(moreFragment);

        // The adapter may swap these new fragments for ones restored with the activity, so later
        // code reads the list and not the local variables above.
        ViewPagerFragmentAdapter adapter =
                new ViewPagerFragmentAdapter(getSupportFragmentManager(), getLifecycle(), fragments);


        mainPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        mainPager.setAdapter(adapter);
        // Swiping is off, so the page changes only through the tab bar or the setCurrentItem and
        // select calls in this class.
        mainPager.setUserInputEnabled(false);
        // A limit of 5 covers all five pages, so pages away from the current one are kept instead
        // of being torn down, and the casts on adapter.arrayList keep addressing built fragments.
        mainPager.setOffscreenPageLimit(5);
        mainPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                showBackButton(false);
                hideKeyboard();
                findViewById(R.id.tab_layout_height).setVisibility(View.VISIBLE);
                tabs.setVisibility(View.VISIBLE);
                // values()[position] needs the enum to hold at least as many constants as there
                // are pages, in the same order as the list in setUpPager.
                Constants.MainViewPagerTabTypesEnum currPage = Constants.MainViewPagerTabTypesEnum.values()[position];
                // Opening position 0 (resources) reloads the profile to post the company's media
                // flag. Opening position 1 (messages) posts a vacation check, so both reflect
                // server state each time they are shown.
                if (position == 0) {

                    updateRightNowMedia();
                }
                if (position == 1){
                    vacationChecker();
                }

                // These casts depend on the list order; a page moved in setUpPager without
                // matching the enum would throw ClassCastException here.
                if (currPage == Constants.MainViewPagerTabTypesEnum.Resources) { // Refresh the categories
                    ViewPagerFragmentAdapter pageAdapter = (ViewPagerFragmentAdapter) mainPager.getAdapter();
                    if (pageAdapter != null) {
                        ResourcesFragment fragment = (ResourcesFragment) pageAdapter.arrayList.get(Constants.MainViewPagerTabTypesEnum.Resources.ordinal());
                        fragment.refreshCategories();
                        fragment.setSupportActionBar();
                    }
                }

                if (currPage == Constants.MainViewPagerTabTypesEnum.Profile) {
                    ViewPagerFragmentAdapter pageAdapter = (ViewPagerFragmentAdapter) mainPager.getAdapter();
                    if (pageAdapter != null) {
                        ProfileFragment fragment = (ProfileFragment) pageAdapter.arrayList.get(Constants.MainViewPagerTabTypesEnum.Profile.ordinal());
                        fragment.setSupportActionBar();
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        // The two false arguments turn off automatic refresh and smooth scroll. Position 1 gets a
        // custom layout instead of an icon, and handleMessageCountChanged later searches it for
        // the unread count and badge views.
        new TabLayoutMediator(
                tabs,
                mainPager,
                false,
                false,
                (tab, position) -> {
                    switch (position) {
                        case 0:
                            tab.setIcon(R.drawable.tab_resources);
                            break;
                        case 1:
                            tab.setCustomView(R.layout.badget_tab);
                            break;
                        case 2:
                            tab.setIcon(R.drawable.tab_chaplain);
                            break;

                        case 3:
                            tab.setIcon(R.drawable.tab_profile);
                            break;
                        // Position 4 and any later position get the "more" icon.
                        default:
                            tab.setIcon(R.drawable.tab_more);
                            break;
                    }
                }
        ).attach();

        // The starting intent picks the first page: a missed call opens the more page (4), a group
        // channel URL opens messages (1), and anything else opens the chaplain page (2). Passing
        // false jumps without animating through the pages between.
        if (getIntent().getBooleanExtra("haveMissedCall", false)) {
            mainPager.setCurrentItem(4, false);
        }
        else {
            int position = 2;  // Chaplain
            if (getIntent().getStringExtra("groupChannelUrl") != null) { // Chat
                position = 1;
            }
            mainPager.setCurrentItem(position, false);
        }

        // Runs after the adapter is set, because the request captures the adapter at its start to
        // reach the chaplain page in its callbacks.
        getChaplainEnqueue();

    }

    /**
     * Fetches the user's chaplain, stores it through UserRepository and hands it to the chaplain
     * page. On error, the page only has its loader hidden, and nothing is stored.
     */
    private void getChaplainEnqueue() {
        ViewPagerFragmentAdapter adapter = (ViewPagerFragmentAdapter) mainPager.getAdapter();

        networkService.chaplain()
                .enqueue(new RestCallback<ChaplainProfile>(this) {

                    @Override
                    public void onSuccess(ChaplainProfile chaplain) {
                        userRepository.saveChaplain(chaplain);
                        if (adapter != null) {
                            ChaplainFragment chaplainFragment = (ChaplainFragment) adapter.arrayList.get(Constants.MainViewPagerTabTypesEnum.MyChaplain.ordinal());
                            chaplainFragment.setChaplain(chaplain);
                        }
                    }

                    @Override
                    public void onFailure(RestError error) {
                        if (adapter != null) {
                            ChaplainFragment chaplainFragment = (ChaplainFragment) adapter.arrayList.get(Constants.MainViewPagerTabTypesEnum.MyChaplain.ordinal());
                            chaplainFragment.showProgressBar(false);
                        }
                    }
                });
    }

    /**
     * After BaseActivity's own handling, tells the messages page that the connection was lost.
     */
    @Override
    public void connectionClose() {
        super.connectionClose();
        ViewPagerFragmentAdapter pageAdapter = (ViewPagerFragmentAdapter) mainPager.getAdapter();
        if (pageAdapter != null) {
            MessageFragment fragment = (MessageFragment) pageAdapter.arrayList.get(Constants.MainViewPagerTabTypesEnum.Message.ordinal());
            fragment.connectionLose();
        }
    }

    /**
     * After BaseActivity's own handling, has the messages page reconnect to SendBird.
     */
    @Override
    public void reConnection() {
        super.reConnection();
        ViewPagerFragmentAdapter pageAdapter = (ViewPagerFragmentAdapter) mainPager.getAdapter();
        if (pageAdapter != null) {
            MessageFragment fragment = (MessageFragment) pageAdapter.arrayList.get(Constants.MainViewPagerTabTypesEnum.Message.ordinal());
            fragment.reConnectToSendBird();
        }
    }

    /**
     * Runs when the existing activity receives a new intent. It applies the same page rule as
     * setUpPager but selects through the tab bar, and requireNonNull throws if no tab exists at
     * that index.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getBooleanExtra("haveMissedCall", false)) {
            Objects.requireNonNull(tabs.getTabAt(4)).select();
        }
        else {
            int position = 2; // Chaplain
            if (intent.getStringExtra("groupChannelUrl") != null) { // Chat
                position = 1;
            }
            Objects.requireNonNull(tabs.getTabAt(position)).select();
        }
    }

    /**
     * Serves pages from a fixed list: createFragment hands back the list's instance instead of
     * building a new one, so the pager and TabActivity share the same fragment objects.
     */
    public static class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        /**
         * Read directly by TabActivity, which as the enclosing class may access this private
         * field, to reach pages by enum ordinal.
         */
        private ArrayList<Fragment> arrayList;

        public ViewPagerFragmentAdapter(FragmentManager fm, Lifecycle cycle, ArrayList<Fragment> arrayList) {
            super(fm, cycle);
            this.arrayList = arrayList;
            // After a recreation the pager shows the fragments restored with the activity (tagged
            // "f" and the position), so the list holds those in place of the new ones.
            for (int i = 0; i < arrayList.size(); i++) {
                Fragment restored = fm.findFragmentByTag("f" + i);
                if (restored != null) arrayList.set(i, restored);
            }
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return arrayList.get(position);
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the category screen with the tapped category under the "ResourceCategory" extra.
     */
    @Override
    public void onListFragmentInteraction(ResourceCategory category) {
        Intent intent = new Intent(this, ResourceCategoryItemActivity.class);
        intent.putExtra("ResourceCategory", category);
        startActivity(intent);
    }

    /**
     * Article taps from the plain list and from the featured list both end in initNewArticleView.
     */
    @Override
    public void onListFragmentInteraction(ResourceArticle item) {
        initNewArticleView(item);
    }

    @Override
    public void onFeaturedListFragmentInteraction(ResourceArticle item) {
        initNewArticleView(item);
    }

    /**
     * Opens the article screen with the article under the "ResourceArticle" extra.
     */
    public void initNewArticleView(ResourceArticle article) {
        Intent intent = new Intent(this, ArticleActivity.class);
        intent.putExtra("ResourceArticle", article);
        startActivity(intent);
    }
    /**
     * Selects the messages tab (index 1). With no thread mode given, EventBus runs this on the
     * posting thread.
     */
    @Subscribe
    public void handleTabIsReady(ChangeTabEvent event){
        Objects.requireNonNull(tabs.getTabAt(1)).select();
    }

    /**
     * Asks the server for the unread count across the given channel ids and shows it on the
     * messages tab's custom view. A null body or null count becomes "0", and text that does not
     * parse leaves 0. For example, "7" shows 7 with the badge, while "abc" shows 0 and hides it.
     */
    public void handleMessageCountChanged(List<String> ids) {
        GetSendBirdNotificationCount body = new GetSendBirdNotificationCount(ids);
        networkService.getUnreadMessageCount(body)
                .enqueue(new Callback<GetSendBirdNotificationResponse>() {
                    @Override
                    public void onResponse(Call<GetSendBirdNotificationResponse> call, Response<GetSendBirdNotificationResponse> response) {
                        String count = (response.body() != null) && (response.body().getNotificationCount() != null)
                                ? response.body().getNotificationCount()
                                : "0";
                        int value = 0;
                        try {
                            value = Integer.parseInt(count);
                        } catch (Exception ignored) {}

                        // Returns early if the views are gone or the messages tab has no custom
                        // view to write into.
                        if (tabs == null || Objects.requireNonNull(tabs.getTabAt(1)).getCustomView() == null) {
                            return;
                        }
                        TextView numberOfUnread = Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(1)).getCustomView()).findViewById(R.id.text_unread_count);
                        if (numberOfUnread != null) {
                            numberOfUnread.setText(String.valueOf(value));
                        }

                        View badgeContainer = Objects.requireNonNull(Objects.requireNonNull(tabs.getTabAt(1)).getCustomView()).findViewById(R.id.badgeContainer);
                        // The badge is shown only for a positive count and hidden for exactly
                        // zero; a negative count leaves its visibility as it was.
                        if ((badgeContainer != null) && (value > 0)) {
                            badgeContainer.setVisibility(View.VISIBLE);
                        }
                        else if ((badgeContainer != null) && (value == 0)) {
                            badgeContainer.setVisibility(View.GONE);
                        }
                    }

                    // A network failure leaves the badge and count as they were.
                    @Override
                    public void onFailure(Call<GetSendBirdNotificationResponse> call, Throwable t) {}
                });
    }


    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered guard stops a later onStart from registering again, which EventBus
        // would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered only here, so events still reach the activity while it is stopped in the
        // background.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Compares the event's numeric type against each EventType value. The payload in getObj
     * depends on the type: a channel URL String for a deleted or closed chat, a List of ids for
     * the counter update, and an Integer receiver id for a missed call.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        if (event.getType() == EventBusEvent.EventType.UpdateChatList.getValue()) {
            ViewPagerFragmentAdapter pageAdapter = (ViewPagerFragmentAdapter) mainPager.getAdapter();
            if (pageAdapter != null) {
                MessageFragment messageFragment = (MessageFragment) pageAdapter.arrayList.get(Constants.MainViewPagerTabTypesEnum.Message.ordinal());
                messageFragment.refreshChannelList(true);
            }

        }
        if (event.getType() == EventBusEvent.EventType.ChatDeletedFromDetails.getValue()) {
            ViewPagerFragmentAdapter pageAdapter = (ViewPagerFragmentAdapter) mainPager.getAdapter();
            if (pageAdapter != null) {
                MessageFragment messageFragment = (MessageFragment) pageAdapter.arrayList.get(Constants.MainViewPagerTabTypesEnum.Message.ordinal());
                String channelUrl = (String)event.getObj();
                messageFragment.deleteChatByUrl(channelUrl);
            }

        }
        if (event.getType() == EventBusEvent.EventType.CloseChatDetailsFragment.getValue()) {
            ViewPagerFragmentAdapter pageAdapter = (ViewPagerFragmentAdapter) mainPager.getAdapter();
            if (pageAdapter != null) {
                MessageFragment messageFragment = (MessageFragment) pageAdapter.arrayList.get(Constants.MainViewPagerTabTypesEnum.Message.ordinal());
                messageFragment.showChatListView();
                // Clears the open channel before refreshing that channel's row, whose URL is the
                // event payload.
                messageFragment.setCurrentOpenedChannel(null);
                messageFragment.updateItemByChannelUrl((String)event.getObj());
            }

        }
        // StartUpdateTabChatCounter lets the messages page update its counter, while
        // UpdateTabChatCounter carries a list of ids straight to handleMessageCountChanged.
        if (event.getType() == EventBusEvent.EventType.StartUpdateTabChatCounter.getValue()) {
            ViewPagerFragmentAdapter pageAdapter = (ViewPagerFragmentAdapter) mainPager.getAdapter();
            if (pageAdapter != null) {
                MessageFragment fragment = (MessageFragment) pageAdapter.arrayList.get(Constants.MainViewPagerTabTypesEnum.Message.ordinal());
                fragment.updateNotificationCounter();
            }
        }
        if (event.getType() == EventBusEvent.EventType.UpdateTabChatCounter.getValue()) {
            handleMessageCountChanged((List<String>) event.getObj());
        }

        if (event.getType() == EventBusEvent.EventType.UpdateNotificationViews.getValue()) {
            updateNotificationView();
        }

        if (event.getType() == EventBusEvent.EventType.SendMissedCallEnqueue.getValue()) {
            // Reports a missed call once this device's Firebase token is available. The stored
            // user's id is the caller, the event's Integer payload is the receiver, and the last
            // field is null; the reply is ignored.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful() || task.getResult() == null) {
                                return;
                            }
                            String token = task.getResult().getToken();
                            // A fresh UserRepository reads the saved user at the moment the token
                            // arrives, not when the event was posted.
                            int callerId = new UserRepository().getUser().getId();
                            int receiverId = (Integer) event.getObj();
                            VideoCallRequest body = new VideoCallRequest(callerId, receiverId, token, null);
                            networkService.missCall(body)
                                    .enqueue(new Callback<Void>() {
                                        @Override public void onResponse(Call<Void> call, Response<Void> response) {}

                                        @Override public void onFailure(Call<Void> call, Throwable t) {}
                                    });
                        }
                    });
        }
    }

    @Subscribe
    public void handleVacationCreationEvent(VacationCreationEvent event){
        updateUserProfile();
    }

    /**
     * Reloads the profile with the loader shown. A successful, non-empty body is saved, and a
     * VacationCheckEvent is posted once the save finishes. The loader is hidden when the response
     * arrives, which can be before the save completes.
     */
    private void updateUserProfile() {
        progressBar.showProgressBar(true);
        networkService.profile().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful() && response.body() != null) {
                    userRepository.save(response.body(), new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            vacationChecker();
                        }
                    });
                }
                progressBar.showProgressBar(false);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                progressBar.showProgressBar(false);
            }
        });
    }

    /**
     * Same reload as updateUserProfile, but after saving it posts UpdateMediaIconEvent with the
     * company's right-now media flag instead of a vacation check.
     */
    private void updateRightNowMedia() {
        progressBar.showProgressBar(true);
        networkService.profile().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    userRepository.save(response.body(), new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            mediaIsReady(response.body().getCompany().getRightNowMedia());
                        }
                    });
                }
                progressBar.showProgressBar(false);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                progressBar.showProgressBar(false);
            }
        });
    }

    /**
     * Posts a VacationCheckEvent on the default bus; this class has no subscriber for it.
     */
    public void vacationChecker(){
        EventBus.getDefault().post(new VacationCheckEvent());
    }
    /**
     * Passes the company's media flag to subscribers as an UpdateMediaIconEvent.
     */
    public void mediaIsReady(boolean isMedia){
        EventBus.getDefault().post(new UpdateMediaIconEvent(isMedia));
    }
}
