/*
 * Every input funnels into getContactsEnqueue: the first load in onCreate, each search edit and
 * each accepted result from LocationFilterActivity. It always sends the current searchString
 * together with selectedFilterIdList, so search and filter narrow the list together. A successful
 * response is sorted and flagged by groupByLetter, stored in contacts and handed to a new
 * ContactAdapter. contacts is also what onVideoCallClick indexes with the adapter position, so the
 * two must always be the same list.
 */
package cca.mychaplain.ui.activities.tokbox

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.recyclerview.widget.LinearLayoutManager

import cca.mychaplain.R
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.models.GetContactRequest
import cca.mychaplain.models.MyContactResponse
import cca.mychaplain.models.MyContactResponse.ContactsViewModel
import cca.mychaplain.models.RestError
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.networking.callbacks.RestCallback
import cca.mychaplain.ui.activities.BaseActivity
import cca.mychaplain.ui.activities.LocationFilterActivity
import cca.mychaplain.ui.activities.tokbox.call.VideoCallActivity
import cca.mychaplain.ui.activities.tokbox.models.VideoChatUser
import cca.mychaplain.ui.adapters.ContactAdapter
import cca.mychaplain.ui.helpers.FormattingHelper

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_contacts.*

/**
 * The user's contacts from the server, sorted and grouped by first letter, with search and a
 * location filter. Tapping a contact places a video call.
 */
class ContactActivity : BaseActivity(), ContactAdapter.OnContactListener {
    private val networkService = ServiceGenerator.getNetworkAPI()
    // Replaced on each successful load; adapter positions index into this list.
    private var contacts: List<ContactsViewModel> = listOf()
    private var searchString = ""
    // Kept between visits to the filter screen and handed back to it as the current selection.
    private var selectedFilterIdList: List<String> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts)
        setup(toolbar_view, "Contacts", R.color.colorPrimary, R.drawable.ic_back)
        contact_list.layoutManager = LinearLayoutManager(this)

        search_view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit sends a new request with the updated search text.
            override fun afterTextChanged(s: Editable?) {
                searchString = s?.toString() ?: ""
                getContactsEnqueue()
            }
        })
        search_icon.setOnClickListener {
            search_view.visible()
            search_no_action_icon.visible()
            toolbar_view.gone()
            search_icon.gone()
            search_view.requestFocus()
        }
        // setText("") fires afterTextChanged, so closing search also reloads the list with an
        // empty search string.
        clear_search.setOnClickListener {
            search_view.setText("")
            search_view.gone()
            search_no_action_icon.gone()
            toolbar_view.visible()
            search_icon.visible()
            hideKeyboard()
        }
        // The filter screen opens with the current selection and reports back through
        // onActivityResult.
        filter_icon.setOnClickListener {
            LocationFilterActivity.launchFilterScreen(this, selectedFilterIdList)
        }

        getContactsEnqueue()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val selected = data?.getStringExtra("selected_id")
        // A cancelled result or a missing or empty extra leaves the filter and the list as they
        // were.
        if (requestCode == LocationFilterActivity.CODE && resultCode == Activity.RESULT_OK && !selected.isNullOrEmpty()) {
            // The extra is a JSON string array, e.g. ["3","7"] becomes listOf("3", "7").
            selectedFilterIdList = Gson().fromJson(selected, Array<String>::class.java).toList()
            // "[]" passes the check above and clears the filter, which hides the indicator icon.
            if (selectedFilterIdList.isEmpty()) filter_enabled_icon.gone() else filter_enabled_icon.visible()
            getContactsEnqueue()
        }
    }

    private fun getContactsEnqueue() {
        networkService.getContacts(GetContactRequest(searchString, selectedFilterIdList))
            .enqueue(object : RestCallback<MyContactResponse>(this) {
                override fun onSuccess(data: MyContactResponse?) {
                    contacts = groupByLetter(data?.items.orEmpty())
                    // A new adapter is built on every response instead of updating the old one.
                    contact_list.adapter = ContactAdapter(this@ContactActivity, contacts, this@ContactActivity)
                    if (contacts.isEmpty()) {
                        contact_list.gone()
                        empty_view_title.visible()
                    } else {
                        contact_list.visible()
                        empty_view_title.gone()
                    }
                }

                // On failure the list already on screen stays as it is.
                override fun onFailure(error: RestError?) {}
            })
    }

    /** The first of each letter shows the letter; the last of each letter but the last the divider. */
    private fun groupByLetter(items: List<ContactsViewModel>): List<ContactsViewModel> {
        // The sort key is trimmed and lowercased, so " bob" sorts with "Bob"; a null name sorts
        // first as an empty key.
        val sorted = items.sortedBy { it.fullName?.trim()?.toLowerCase() ?: "" }
        sorted.forEach { it.letter = FormattingHelper.getAbbreviation(it.fullName) }
        sorted.forEachIndexed { index, item ->
            item.isLetterView = index == 0 || sorted[index - 1].letter != item.letter
            item.isDividerView = index < sorted.size - 1 && sorted[index + 1].letter != item.letter
        }
        return sorted
    }

    override fun onVideoCallClick(position: Int) {
        // A position that no longer exists in contacts is ignored.
        val contact = contacts.getOrNull(position) ?: return
        val videoChatUser = VideoChatUser()
        videoChatUser.id = contact.id
        videoChatUser.fullName = contact.fullName
        videoChatUser.imageUrl = contact.imageUrl
        VideoCallActivity.launchAsCallerCallScreen(this, videoChatUser)
    }
}
