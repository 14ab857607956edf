/*
 * Registers a new Firebase messaging token with SendBird and, only once SendBird reports SUCCESS,
 * sends it to the app's backend through updateFirebaseToken. The service forwards every onNewToken
 * to the companion function, which is public so other code can call it with its own Context. An
 * error or a PENDING status shows only a short Toast, and neither one is retried. The backend call
 * ignores both its response and its failure.
 */
package cca.mychaplain.services

import android.content.Context
import android.widget.Toast
import com.google.firebase.messaging.FirebaseMessagingService
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.ui.activities.tokbox.models.UpdateTokenRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FireBaseInstanceIDService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        sendRegistrationToServer(token, baseContext)
    }

    companion object {

        fun sendRegistrationToServer(token: String, baseContext: Context?) {
            SendBird.registerPushTokenForCurrentUser(token, object : SendBird.RegisterPushTokenWithStatusHandler {
                override fun onRegistered(pushTokenRegistrationStatus: SendBird.PushTokenRegistrationStatus, e: SendBirdException?) {
                    // Returning here skips both status checks, so a SendBird error means the
                    // backend is never told about this token.
                    if (e != null) {
                        // Error!
                        Toast.makeText(
                                baseContext,
                                "" + e.code + ":" + e.message,
                                Toast.LENGTH_SHORT).show()

                        return
                    }

                    // PENDING does not reach the SUCCESS branch, so the backend update is skipped
                    // for it as well.
                    if (pushTokenRegistrationStatus == SendBird.PushTokenRegistrationStatus.PENDING) {
                        // A connection is required to register push token to the server.
                        Toast.makeText(
                                baseContext,
                                "Connection required to register push token.",
                                Toast.LENGTH_SHORT).show()
                    }

                    if (pushTokenRegistrationStatus == SendBird.PushTokenRegistrationStatus.SUCCESS) {
                        // Registered the push token to the server successfully.
                        ServiceGenerator.getNetworkAPI().updateFirebaseToken(UpdateTokenRequest(token)).enqueue(object : Callback<Void> {
                            override fun onFailure(call: Call<Void>, t: Throwable) {

                            }

                            override fun onResponse(call: Call<Void>, response: Response<Void>) {

                            }
                        })
                    }
                }
            })
        }
    }

}
