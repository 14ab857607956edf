/*
 * Routes the result of the chaplain users request into the Messages tab: data from a success,
 * possibly null, goes to usersDataProcessing, and a failure ends the loading state.
 */
package cca.mychaplain.ui.fragments

import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cca.mychaplain.R
import cca.mychaplain.extension.gone
import cca.mychaplain.models.ChaplainUsers
import cca.mychaplain.models.RestError
import cca.mychaplain.networking.callbacks.RestCallback

/**
 * The chaplain's users for the Messages tab: they decide which conversations are listed.
 */
class ChaplainUsersCallback(fragment: Fragment, private val target: MessageFragment) : RestCallback<List<ChaplainUsers>>(fragment) {
    override fun onSuccess(data: List<ChaplainUsers>?) {
        target.usersDataProcessing(data)
    }

    override fun onFailure(error: RestError?) {
        // Clears the in-progress flag, hides the progress view and stops pull-to-refresh; a toast
        // appears only for a non-empty error message.
        target.initializationInProcess = false
        target.view?.findViewById<View>(R.id.internal_progress_view).gone()
        target.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.isRefreshing = false
        error?.message?.takeIf { it.isNotEmpty() }?.let { Toast.makeText(target.context, it, Toast.LENGTH_SHORT).show() }
    }
}
