package cca.mychaplain.ui.activities.tokbox.call

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import cca.mychaplain.R
import cca.mychaplain.database.UserRepository
import cca.mychaplain.extension.gone
import cca.mychaplain.models.EventBusEvent
import cca.mychaplain.models.RestError
import cca.mychaplain.models.TokenBoxConfiguration
import cca.mychaplain.networking.callbacks.RestCallback
import cca.mychaplain.ui.activities.tokbox.models.CallAcceptResponse
import cca.mychaplain.ui.activities.tokbox.models.FromServerRemoteMessage
import cca.mychaplain.ui.activities.tokbox.models.StartCallRequest
import cca.mychaplain.ui.activities.tokbox.models.VideoCallRequest

import com.google.firebase.iid.FirebaseInstanceId

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import standin.video.VideoSession

/**
 * The call itself. As caller it rings the other party through the server and waits for the accept
 * push (acceptedCall), a decline, or RING_TIMEOUT, after which the missed call is reported. As
 * receiver (the incoming screen was accepted) it accepts on the server. Both then join the video
 * session, publish the camera and show the other party's stream.
 */
class FragmentVideoChat : Fragment(), IOnBackPressed {

    enum class UserCallRole(val value: Int) {
        Receiver(0),
        Caller(1)
    }

    private var userRole = UserCallRole.Caller.value
    private var session: VideoSession? = null
    private val handler = Handler(Looper.getMainLooper())
    private val noAnswer = Runnable {
        EventBus.getDefault().post(
            EventBusEvent(videoCallActivity.getReceiverIdGet(), EventBusEvent.EventType.SendMissedCallEnqueue.value)
        )
        showMissedCall()
    }

    private val videoCallActivity: VideoCallActivity
        get() = requireActivity() as VideoCallActivity

    /** Called before the fragment is attached. */
    fun setUserRoleIs(role: Int) {
        userRole = role
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_video_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = videoCallActivity
        view.findViewById<View>(R.id.end_call_button)?.setOnClickListener {
            endCall()
            close(Activity.RESULT_OK)
        }
        if (userRole == UserCallRole.Caller.value) {
            showUser(activity.videoChatUser?.fullName, activity.videoChatUser?.imageUrl, "Calling…")
            activity.networkService.startCall(callRequest()).enqueue(object : RestCallback<StartCallRequest>(this) {
                override fun onSuccess(data: StartCallRequest?) {
                    activity.callIdSet = data?.callId
                    // Rings unless the accept push came first.
                    if (session == null) handler.postDelayed(noAnswer, RING_TIMEOUT)
                }

                override fun onFailure(error: RestError?) = fail(error)
            })
        } else {
            showUser(activity.remoteMessage?.fullName, activity.remoteMessage?.image, "Connecting…")
            val body = StartCallRequest().apply { callId = activity.getCallIdGet() }
            activity.networkService.acceptCall(body).enqueue(object : RestCallback<CallAcceptResponse>(this) {
                override fun onSuccess(data: CallAcceptResponse?) = joinSession(data?.tokenBoxConfiguration)

                override fun onFailure(error: RestError?) = fail(error)
            })
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(noAnswer)
        session?.disconnect()
        super.onDestroy()
    }

    /** Back ends the call; isOnBackPressed then lets the activity close. */
    override fun onBackPressed() = endCall()

    fun isOnBackPressed(): Boolean = false

    /** The other party did not answer. */
    fun showMissedCall() {
        Toast.makeText(requireContext(), "No answer", Toast.LENGTH_SHORT).show()
        close(Activity.RESULT_CANCELED)
    }

    /** The other party hung up. */
    fun declineAcceptedVideoCall() = close(Activity.RESULT_OK)

    /** The other party declined before answering. */
    fun declineUnacceptedVideoCall() {
        Toast.makeText(requireContext(), "Call declined", Toast.LENGTH_SHORT).show()
        close(Activity.RESULT_CANCELED)
    }

    /** The other party accepted: the message carries the call id and the session's credentials. */
    fun acceptedCall(message: FromServerRemoteMessage) {
        handler.removeCallbacks(noAnswer)
        message.callId?.let { videoCallActivity.callIdSet = it }
        joinSession(message.tokenBoxConfiguration)
    }

    private fun showUser(name: String?, imageUrl: String?, status: String) {
        val view = requireView()
        view.findViewById<TextView>(R.id.full_name)?.text = name
        view.findViewById<TextView>(R.id.call_status)?.text = status
        videoCallActivity.setUserImageView(imageUrl, view.findViewById(R.id.user_image))
    }

    private fun joinSession(configuration: TokenBoxConfiguration?) {
        view?.findViewById<TextView>(R.id.call_status)?.text = "Connecting…"
        val videoSession = VideoSession(requireContext(), configuration?.sessionId)
        videoSession.setListener(object : VideoSession.Listener {
            override fun onConnected(session: VideoSession) {
                view?.findViewById<FrameLayout>(R.id.camera_video_view)?.addView(session.publish())
            }

            override fun onStreamReceived(session: VideoSession, remoteView: View) {
                view?.findViewById<View>(R.id.call_info_view).gone()
                view?.findViewById<FrameLayout>(R.id.remote_video_view)?.addView(remoteView)
            }
        })
        session = videoSession
        videoSession.connect(configuration?.token)
    }

    /** Tells the server this side hangs up; the server tells the other party. */
    private fun endCall() {
        videoCallActivity.networkService.declineCall(callRequest()).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {}

            override fun onFailure(call: Call<Void>, t: Throwable) {}
        })
    }

    private fun fail(error: RestError?) {
        Toast.makeText(requireContext(), error?.message, Toast.LENGTH_SHORT).show()
        close(Activity.RESULT_CANCELED)
    }

    private fun close(code: Int) {
        handler.removeCallbacks(noAnswer)
        session?.disconnect()
        videoCallActivity.finishActivityWithResultCode(code)
    }

    /** This user, the other party, the call (null until the server has answered the start). */
    private fun callRequest() = VideoCallRequest(
        UserRepository().user.id,
        videoCallActivity.getReceiverIdGet(),
        FirebaseInstanceId.getInstance().token,
        videoCallActivity.getCallIdGet()
    )

    companion object {
        /** How long a call rings before it counts as missed. */
        const val RING_TIMEOUT = 30_000L
    }
}
