/*
 * Saves the typed text as the fragment's search string and reruns the channel list load on the
 * main thread.
 */
package cca.mychaplain.ui.fragments

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/**
 * Filters the chat list by the typed name; while a list load runs, the search waits for it.
 */
class SearchTextWatcher(private val fragment: MessageFragment) : TextWatcher {
    private val handler = Handler(Looper.getMainLooper())
    private val search = object : Runnable {
        override fun run() {
            // While a list update runs, it retries every 200 ms until the update ends; once the
            // view is gone, the search is dropped.
            if (fragment.isUpdateCalled) {
                handler.postDelayed(this, 200)
            } else if (fragment.view != null) {
                fragment.refreshChannelList()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        fragment.searchString = s?.toString()
        // Removing any pending run before posting a new one means fast typing causes one refresh
        // with the latest text.
        handler.removeCallbacks(search)
        handler.post(search)
    }
}
