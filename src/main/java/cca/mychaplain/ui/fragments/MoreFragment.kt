/*
 * Shows a settings-style menu in a RecyclerView and sends each tap to another screen or to
 * sign-out. onViewCreated builds the MenuClass rows and hands them to MoreMenuAdapter with the
 * fragment as listener, so the adapter calls back into onBasicItemClick, onTermsInteraction or
 * onPrivacyInteraction. Sign-out runs as a chain: if a Firebase token exists, the SendBird push
 * token is unregistered and SendBird disconnected; then the server-side token is cleared,
 * AuthenticationActivity opens and the host activity finishes. An EventBus subscription redraws
 * the list when notification views change.
 */
package cca.mychaplain.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cca.mychaplain.R
import cca.mychaplain.database.UserRepository
import cca.mychaplain.models.EventBusEvent
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.ui.activities.AuthenticationActivity
import cca.mychaplain.ui.activities.ConnectActivity
import cca.mychaplain.ui.activities.ContentActivity
import cca.mychaplain.ui.activities.LocationActivity
import cca.mychaplain.ui.activities.TabActivity
import cca.mychaplain.ui.activities.history.ConnectionHistoryActivity
import cca.mychaplain.ui.activities.outOfOffice.MyOutOfOffice
import cca.mychaplain.ui.activities.tokbox.CallHistoryActivity
import cca.mychaplain.ui.activities.tokbox.ContactActivity
import cca.mychaplain.ui.activities.tokbox.models.UpdateTokenRequest
import cca.mychaplain.ui.adapters.MoreMenuAdapter
import cca.mychaplain.ui.helpers.ContentPage
import cca.mychaplain.ui.views.toolbars.ToolbarView

import com.google.firebase.iid.FirebaseInstanceId
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MoreFragment : BaseFragment(), MoreMenuAdapter.OnMenuListener {

    /**
     * Null until onViewCreated builds it, so event-driven refreshes before then do nothing.
     */
    private var adapter: MoreMenuAdapter? = null
    /**
     * Rows for the adapter; cleared and refilled on every view creation.
     */
    private var menuItems: MutableList<MenuClass> = ArrayList()
    /**
     * Network API used only to clear the Firebase token during sign-out.
     */
    private val networkService = ServiceGenerator.getNetworkAPI()
    private var parentActivity: TabActivity? = null
    /**
     * Consulted only for the chaplain role, which decides whether the out-of-office row exists.
     */
    private val userRepository = UserRepository()

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_more, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ToolbarView>(R.id.toolbar_view).setup(getString(R.string.main_tab_more))

        // The index sets the menu order, from 0 to 7. Index 2 is skipped for non-chaplains, and
        // indexes 3 and 4 are filtered out below. A chaplain gets 6 rows (0, 1, 2, 5, 6, 7) and
        // anyone else gets 5. The list is refilled for each new view, so rows are not added twice.
        menuItems.clear()
        for (i in 0 until 8) {
            val mc = MenuClass()

            when (i){
                0 -> {
                    mc.titleText = getString(R.string.prompt_location_details)
                    mc.icon = R.drawable.ic_pin
                    mc.itemText = getString(R.string.action_location)
                    mc.type = MenuType.LocationDetails
                }
                1 -> {
                    mc.titleText = getString(R.string.prompt_additional_info)
                    mc.icon = R.drawable.ic_clock
                    mc.itemText = getString(R.string.action_connect_history)
                    mc.type = MenuType.AdditionalInformation
                }
                2 -> {
                    // Only chaplains get the out-of-office row.
                    if(userRepository.isChaplainRole()) {
                        // Rows 0, 1 and 5 get a titleText; this row leaves titleText null and
                        // turns the title area off instead.
                        mc.showTitleLayout = false
                        mc.icon = R.drawable.out_of_office
                        mc.itemText = getString(R.string.action_out_of_office)
                        mc.type = MenuType.OutOfOffice
                    } else {
                        // continue skips the add below, so no row exists for index 2 and later
                        // rows move up one position.
                        continue
                    }
                }
                3 -> {
                    mc.icon = R.drawable.ic_phone
                    mc.itemText = "Call History"
                    mc.showTitleLayout = false
                    mc.type = MenuType.CallHistory
                }
                4 -> {
                    mc.icon =  R.drawable.ic_contacts
                    mc.itemText =  "Contacts"
                    mc.showTitleLayout = false
                    mc.type = MenuType.Contacts
                }
                5 -> {
                    mc.titleText = getString(R.string.prompt_connect_details)
                    mc.icon = R.drawable.ic_connect
                    mc.itemText = getString(R.string.action_connect)
                    mc.type = MenuType.ConnectDetails
                }
                6 -> {
                    mc.icon = R.drawable.ic_logout
                    mc.itemText = getString(R.string.action_sign_out)
                    mc.type = MenuType.SignOut
                }
                7 -> {
                    // The footer row sets no type, so it passes the filter below, and a tap on it
                    // reaches the null branch of onBasicItemClick and does nothing.
                    mc.isFooterView = true
                }
            }

            // Call history and contacts are built but not shown in the menu
            if (mc.type != MenuType.CallHistory && mc.type != MenuType.Contacts) {
                // List position follows insertion order: for a non-chaplain, indexes 0, 1, 5, 6
                // and 7 land at positions 0 to 4, so the footer is position 4; for a chaplain it
                // is position 5.
                menuItems.add(mc)
            }
        }

        // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        requireView().findViewById<RecyclerView>(R.id.menu_list)?.setHasFixedSize(true)

        // Set the LayoutManager that this RecyclerView will use.
        requireView().findViewById<RecyclerView>(R.id.menu_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)


        // When the fragment is not attached, activity is null, the adapter stays null and the list
        // is given no adapter.
        adapter = activity?.let { MoreMenuAdapter(it, menuItems, this) }

        // Set the RecyclerView.Adapter (MoreMenuAdapter) that this
        // RecyclerView will display.
        requireView().findViewById<RecyclerView>(R.id.menu_list)?.adapter = adapter

    }

    override fun onStart() {
        super.onStart()
        // onStart can run many times while the fragment lives, and EventBus throws if the same
        // subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Unregistering here rather than in onStop keeps the subscription active while the
        // fragment is stopped but not destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN delivery keeps notifyDataSetChanged on the UI thread, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusEvent) {
        when (event.type) {
            // Every other event type falls through the when and is ignored.
            EventBusEvent.EventType.UpdateNotificationViews.value -> adapter?.notifyDataSetChanged()
        }
    }

    private fun signOut() {
        // parentActivity is assigned only here, so its progress-bar calls in
        // startAuthenticationActivity are null-safe no-ops if that method runs without signOut
        // first.
        parentActivity = activity as TabActivity?

        parentActivity?.progressBar?.showProgressBar(true)

        // With no Firebase token there is nothing to unregister at SendBird, so the flow goes
        // straight to clearing the server token.
        if (FirebaseInstanceId.getInstance().token != null){

            SendBird.unregisterPushTokenForCurrentUser(FirebaseInstanceId.getInstance().token, object : SendBird.UnregisterPushTokenHandler {
                // The SendBird error e is not checked, so disconnecting and leaving proceed
                // whether or not unregistering failed.
                override fun onUnregistered(e: SendBirdException?) {

                    SendBird.disconnect(object : SendBird.DisconnectHandler {
                        override fun onDisconnected() {
                            startAuthenticationActivity()
                        }
                    })
                }
            })
        } else {
            startAuthenticationActivity()
        }
    }

    /**
     * Builds the sign-out intent first but starts it only after the server call returns, so the
     * user leaves only once the token update got some response.
     */
    internal fun startAuthenticationActivity() {
        val intent = Intent(activity, AuthenticationActivity::class.java)
        // The isSignOut extra lets AuthenticationActivity tell a sign-out apart from a normal
        // launch.
        intent.putExtra("isSignOut", true)

        // Clear the push token on the server before leaving
        networkService.updateFirebaseToken(UpdateTokenRequest(null)).enqueue(object : Callback<Void> {
            // Network failure: the progress bar is hidden and the toast is shown only while the
            // fragment is still attached.
            override fun onFailure(call: Call<Void>, t: Throwable) {
                parentActivity?.progressBar?.showProgressBar(false)
                // The user stays signed in and is told, so signing out can be tried again.
                if (activity != null) Toast.makeText(activity, R.string.error_connection, Toast.LENGTH_SHORT).show()
            }

            // Retrofit calls this for any HTTP response, including error status codes, so sign-out
            // completes on those too.
            override fun onResponse(call: Call<Void>, response: Response<Void>) {

                parentActivity?.progressBar?.showProgressBar(false)

                startActivity(intent)
                // Finishing the tab activity removes it from the back stack, so Back from the
                // sign-in screen cannot return to it.
                if (activity != null) activity!!.finish()
            }
        })
    }

    /**
     * MoreMenuAdapter calls this listener method; ContentActivity picks the page from the pageType
     * extra.
     */
    override fun onTermsInteraction() {
        val intent = Intent(activity, ContentActivity::class.java)
        intent.putExtra("pageType", ContentPage.TermsAndConditions.value)
        startActivity(intent)
    }

    /**
     * Same as onTermsInteraction, but passes the privacy page value in pageType.
     */
    override fun onPrivacyInteraction() {
        val intent = Intent(activity, ContentActivity::class.java)
        intent.putExtra("pageType", ContentPage.Privacy.value)
        startActivity(intent)
    }

   /**
    * A null item and a row with a null type, such as the footer, both reach the null branch and do
    * nothing; each other type opens its screen or starts sign-out.
    */
   override fun onBasicItemClick(item: MenuClass?) {
        when (item?.type) {
            null -> {
            }
            MenuType.LocationDetails -> {
                startActivity(Intent(activity, LocationActivity::class.java))
            }
            MenuType.AdditionalInformation -> {
                startActivity(Intent(activity, ConnectionHistoryActivity::class.java))
            }
            MenuType.ConnectDetails -> {
                startActivity(Intent(activity, ConnectActivity::class.java))
            }
            MenuType.CallHistory -> {
                startActivity(Intent(activity, CallHistoryActivity::class.java))
            }
            MenuType.OutOfOffice -> {
                startActivity(Intent(activity, MyOutOfOffice::class.java))
            }
            MenuType.Contacts -> {
                // NOTE: Start our own viewer
                startActivity(Intent(activity, ContactActivity::class.java))
            }
            MenuType.SignOut -> {
                signOut()
            }
            else -> {
            }
        }
    }

    /**
     * Inner class, so each row keeps a reference to its fragment; only the fields a row needs are
     * set, and the rest keep the defaults below.
     */
    inner class MenuClass {
        var titleText: String? = null
        /**
         * Drawable resource id; it stays null for the footer row.
         */
        var icon: Int? = null
        var itemText: String? = null
        var type: MenuType? = null
        /**
         * Set only on the index 7 row built in onViewCreated.
         */
        var isFooterView: Boolean = false
        /**
         * Defaults to true; only the out-of-office, call history and contacts rows switch it off.
         */
        var showTitleLayout : Boolean = true
    }

    /**
     * Tags each row so onBasicItemClick can choose its destination; the footer row has no tag.
     */
    enum class MenuType {
        LocationDetails,
        AdditionalInformation,
        CallHistory,
        Contacts,
        ConnectDetails,
        OutOfOffice,
        SignOut
    }
}
