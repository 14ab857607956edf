/*
 * Builds the listeners and Retrofit callbacks that CallHistoryActivity attaches to its views and
 * requests; each takes the activity and reads or writes its fields: searchString, items,
 * deleteItems, popupIsOpened, popupWindow and startLoadMoreEnqueue. Search text goes into
 * searchString before getCallHistoryEnqueue is called, and both page callbacks finish by calling
 * initViews to redraw from items. deleteItems holds rows removed from the list but still waiting
 * on their snackbar. deleteItemCallback takes a row out of that set when its snackbar closes, and
 * shownRows drops such rows from every page that arrives, so a response cannot bring back a row
 * that was just removed.
 */
package cca.mychaplain.ui.activities.tokbox

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.appcompat.app.AlertDialog

import cca.mychaplain.R
import cca.mychaplain.extension.confirmAlert
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.models.HistoryOfCallResponse
import cca.mychaplain.models.HistoryOfCallResponse.HistoryOfCallResponseViewModel
import cca.mychaplain.models.RestError
import cca.mychaplain.networking.callbacks.RestCallback
import cca.mychaplain.ui.activities.tokbox.models.DeleteHistoryRequest

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

// Listeners and callbacks of CallHistoryActivity.

/** Each change of the search text reloads the history with it. */
fun searchTextWatcher(activity: CallHistoryActivity): TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    // Runs after every edit, so each keystroke starts a new request; a null Editable is stored as
    // an empty search string.
    override fun afterTextChanged(s: Editable?) {
        activity.searchString = s?.toString() ?: ""
        activity.getCallHistoryEnqueue()
    }
}

/**
 * Shows the search field and its icon in place of the toolbar and the search icon, then focuses
 * the field so typing goes straight into it.
 */
fun searchIconListener(activity: CallHistoryActivity) = View.OnClickListener {
    activity.findViewById<View>(R.id.search_view).visible()
    activity.findViewById<View>(R.id.search_no_action_icon).visible()
    activity.findViewById<View>(R.id.toolbar_view).gone()
    activity.findViewById<View>(R.id.search_icon).gone()
    activity.findViewById<View>(R.id.search_view)?.requestFocus()
}

/** A popup with "Clear history", which asks and then deletes the whole history. */
fun menuIconListener(activity: CallHistoryActivity) = View.OnClickListener { anchor ->
    if (activity.popupIsOpened) return@OnClickListener
    val content = activity.layoutInflater.inflate(R.layout.popup_call_history_menu, null)
    // The last argument makes the popup focusable, so it takes key events such as Back while it is
    // shown.
    val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    content.findViewById<View>(R.id.clear_history)?.setOnClickListener {
        // The popup is dismissed before the dialog opens, so its dismiss listener has already
        // cleared popupIsOpened.
        popup.dismiss()
        confirmAlert(
            activity, AlertDialog.Builder(activity).create(), "Clear history?",
            "Are you sure you want to delete all calls?", {}, { activity.deleteAll() }, "No", "Yes"
        )
    }
    // Clears the guard on every dismissal, however it happens, so the menu can open again.
    popup.setOnDismissListener { activity.popupIsOpened = false }
    activity.popupWindow = popup
    // Set before showing, so a second tap on the icon while the popup is open returns early.
    activity.popupIsOpened = true
    popup.showAsDropDown(anchor)
}

/** UNDO is handled by deleteItemCallback; the snackbar shows its action only with a listener. */
val deleteItemUndoListener = View.OnClickListener { }

/** UNDO puts the row back; any other dismissal deletes the call on the server. */
fun deleteItemCallback(activity: CallHistoryActivity, position: Int, item: HistoryOfCallResponseViewModel?) =
    object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
        // Runs once per snackbar, whatever closed it; event says which cause, and only
        // DISMISS_EVENT_ACTION (the UNDO tap) restores the row.
        override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
            if (item == null) return
            // The row leaves the pending set in both branches, so later pages no longer hide it.
            activity.deleteItems.remove(item)
            if (event == DISMISS_EVENT_ACTION) {
                val items = activity.items ?: mutableListOf()
                // The old index is capped at the list size: a row removed at index 5 of a list
                // that now has 3 rows goes back at index 3, the end.
                items.add(position.coerceAtMost(items.size), item)
                activity.items = items
                activity.checkPlaceholderVisibility()
            } else {
                // Timeout, swipe or a newer snackbar replacing this one all lead here; the server
                // result is ignored either way.
                activity.networkService.deleteHistoryItem(DeleteHistoryRequest(item.id))
                    .enqueue(object : RestCallback<Void>(activity) {
                        override fun onSuccess(data: Void?) {}

                        override fun onFailure(error: RestError?) {}
                    })
            }
        }
    }

/** The first page replaces the list (less the rows waiting for their UNDO snackbar). */
fun callHistoryCallback(activity: CallHistoryActivity, context: Context) =
    object : RestCallback<HistoryOfCallResponse>(context) {
        override fun onSuccess(data: HistoryOfCallResponse?) {
            // The whole list is replaced; a null response or null items gives an empty list.
            activity.items = shownRows(activity, data).toMutableList()
            activity.initViews()
        }

        // On failure only the progress bar is hidden, and the rows already shown stay.
        override fun onFailure(error: RestError?) = activity.progressBar(false)
    }

/** The next page replaces the load-more row at the end of the list. */
fun loadMoreCallback(activity: CallHistoryActivity, context: Context) =
    object : RestCallback<HistoryOfCallResponse>(context) {
        override fun onSuccess(data: HistoryOfCallResponse?) {
            // Cleared on both success and failure, so a later load-more can start again.
            activity.startLoadMoreEnqueue = false
            val items = activity.items ?: mutableListOf()
            // Drops every row flagged canLoadMore, so the new page follows the last real row and
            // not the load-more row.
            items.removeAll { it.canLoadMore == true }
            items.addAll(shownRows(activity, data))
            activity.items = items
            activity.initViews()
        }

        override fun onFailure(error: RestError?) {
            activity.startLoadMoreEnqueue = false
            activity.progressBar(false)
        }
    }

/**
 * Matching is by id, so a pending row stays hidden even when the server returns it as a new
 * object.
 */
private fun shownRows(activity: CallHistoryActivity, data: HistoryOfCallResponse?) =
    data?.items.orEmpty().filter { row -> activity.deleteItems.none { it.id == row.id } }
