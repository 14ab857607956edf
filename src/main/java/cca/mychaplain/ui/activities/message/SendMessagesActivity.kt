/*
 * Lets the user type one message that is sent to a list of user ids as a single bulk request.
 * launchSendMessagesActivity packs a type and the id list into the intent; onCreate reads them
 * back, titles the toolbar from the type, and wires up the send button and the text watcher.
 * Tapping send shows progress and calls sendMessagesEnqueue, which builds a BulkMessageRequest
 * from the stored user's id, the ids and the text, then enqueues it. The activity finishes on both
 * success and failure. The connection callbacks show or hide a connection-lost banner.
 */
package cca.mychaplain.ui.activities.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import cca.mychaplain.R
import cca.mychaplain.database.UserRepository
import cca.mychaplain.extension.gone
import cca.mychaplain.extension.visible
import cca.mychaplain.models.BulkMessageRequest
import cca.mychaplain.models.RestError
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.networking.callbacks.RestCallback
import cca.mychaplain.ui.activities.BaseActivity
import cca.mychaplain.util.SendMessageType
import kotlinx.android.synthetic.main.activity_group_message.*

/**
 * Activity for writing messages to multiple users or chaplains
 */
class SendMessagesActivity : BaseActivity() {

    // Null when the intent has no "userIds" extra; passed to the request as it is.
    private var userIds: List<String>? = null
    private var type: Int? = null
    private var networkService = ServiceGenerator.getNetworkAPI()
    private var userRepository: UserRepository? = UserRepository()

    //---------------------------------------------------------------------------------------------
    // Life Cycle
    //---------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_message)

        userIds = intent.getStringArrayListExtra("userIds")
        // Defaults to 0 when absent. Any value that matches neither SendMessageType value below
        // gets the "Write to selected" title.
        type = intent.getIntExtra("type", 0)

        when (type) {
            SendMessageType.SendToChaplain.value -> setup(toolbar_view, "Write to chaplain", null, R.drawable.ic_arrow_left_white_24_dp)
            SendMessageType.SendToReplacingChaplain.value -> setup(toolbar_view, "Write to replacing chaplain", null, R.drawable.ic_arrow_left_white_24_dp)
            else -> setup(toolbar_view, "Write to selected", null, R.drawable.ic_arrow_left_white_24_dp)
        }

        button_group_chat_send.setOnClickListener {
            // The progress bar is never hidden here, because both request outcomes finish the
            // activity.
            progress_bar.showProgressBar(true)
            sendMessagesEnqueue()
        }

        edittext_group_chat_message.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(string: Editable?) {
                // Enabled for any non-empty text, including whitespace only.
                button_group_chat_send.isEnabled = string != null && string.isNotEmpty()
            }

            override fun beforeTextChanged(string: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(string: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    //----------------------------------------------------------------------------------------------
    // Connection State
    //----------------------------------------------------------------------------------------------

    override fun reConnection() {
        // Hides the banner that connectionClose shows.
        connection_lose_view.gone()
    }

    override fun connectionClose() {
        super.connectionClose()
        connection_lose_view.visible()
    }

    //---------------------------------------------------------------------------------------------
    // Actions
    //---------------------------------------------------------------------------------------------

    private fun sendMessagesEnqueue() {
        hideKeyboard()

        // Null when the repository holds no user; the request is still built and sent with a null
        // sender.
        val fromUserId = userRepository?.getUser()?.id
        val bulkMessage = BulkMessageRequest(fromUserId, userIds, edittext_group_chat_message.text.toString())

        networkService.bulkMessage(bulkMessage).enqueue(object : RestCallback<Void>(this@SendMessagesActivity) {
            override fun onSuccess(data: Void?) {
                finish()
            }

            // The server's error message, possibly null, is shown as a toast, then the screen
            // closes and the typed text is lost.
            override fun onFailure(error: RestError?) {
                Toast.makeText(this@SendMessagesActivity, error?.message, Toast.LENGTH_SHORT).show()
                finish()
            }
        })
    }

    companion object {

        /**
         * Does nothing for a null context. The extra keys must match the ones onCreate reads.
         */
        fun launchSendMessagesActivity(context: Context?, type: Int, userIds: ArrayList<String>?) {
            context ?: return
            val intent = Intent(context, SendMessagesActivity::class.java)
            intent.putExtra("type", type)
            intent.putStringArrayListExtra("userIds", userIds)
            context.startActivity(intent)
        }
    }
}
