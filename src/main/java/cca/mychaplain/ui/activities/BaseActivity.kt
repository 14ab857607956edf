/*
 * Base class for the app's activities. It registers a connectivity receiver while started, becomes
 * the receiver's static listener when resumed, and turns network changes into the overridable
 * `connectionClose` and `reConnection` hooks. It also supplies shared helpers for hiding the
 * keyboard, back navigation that pops fragments first, toolbar setup and a connectivity check.
 */
package cca.mychaplain.ui.activities

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import cca.mychaplain.networking.NetworkChangeReceiver
import cca.mychaplain.networking.NetworkChangeReceiver.ConnectivityReceiverListener
import cca.mychaplain.ui.views.toolbars.BaseToolbarView

abstract class BaseActivity : AppCompatActivity(), ConnectivityReceiverListener {

    private var networkChangeReceiver: NetworkChangeReceiver? = null

    /**
     * Nulling the field after unregistering keeps a repeated onStop from unregistering twice, and
     * onStart creates a fresh receiver each time.
     */
    override fun onStop() {
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver)
            networkChangeReceiver = null
        }
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        networkChangeReceiver = NetworkChangeReceiver()
        registerReceiver(networkChangeReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        window.decorView.setBackgroundColor(Color.WHITE)
    }

    /**
     * Lets `reConnection` fire only when a connection returns after a loss. Trace: disconnected
     * calls `connectionClose` and sets the flag, connected clears it and calls `reConnection`, and
     * a further connected event does nothing.
     */
    private var isNetworkLose = false

    open fun connectionClose() {}

    open fun reConnection() {}

    val baseActivity: BaseActivity
        get() = this

    override fun onNetworkConnectionChanged(isConnected: Boolean) {
        if (!isConnected) {
            connectionClose()
            isNetworkLose = true
        } else if (isNetworkLose) {
            isNetworkLose = false
            reConnection()
        }
    }

    override fun onResume() {
        super.onResume()
        // The listener is set statically, so the most recently resumed activity receives the
        // callbacks.
        NetworkChangeReceiver.setConnectivityReceiverListener(this)
    }

    /**
     * The keyboard is hidden first, and fragments are popped one at a time before the activity
     * itself is left.
     */
    override fun onBackPressed() {
        hideKeyboard()
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Hide Keyboard.
     */
    fun hideKeyboard() {
        // Does nothing when no view has focus.
        currentFocus?.let {
            val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
            it.clearFocus()
        }
    }

    fun showBackButton(show: Boolean) {
        supportActionBar?.setHomeButtonEnabled(show)
        supportActionBar?.setDisplayShowHomeEnabled(show)
        supportActionBar?.setDisplayHomeAsUpEnabled(show)
    }

    /**
     * The toolbar's navigation click goes through `onBackPressed`, so it follows the same
     * pop-fragments-first rule.
     */
    fun setup(toolbar: BaseToolbarView, text: String? = "", color: Int? = null, navigationIcon: Int? = null){
        toolbar.setup(text, color, navigationIcon) {
            onBackPressed()
        }
    }

    /**
     * True whenever the system reports a non-null active network.
     */
    fun isNetworkConnected(): Boolean {
        return (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo != null
    }


}
