/*
 * Runs the receiving side until the user decides. onViewCreated shows the caller and posts
 * noAnswer on a main-thread handler; Accept cancels that timer and has the activity switch to the
 * call screen as receiver. Decline tells the server and finishes the activity. The timeout
 * finishes it without a server call. Every exit removes noAnswer, so it cannot run after the
 * fragment has moved on.
 */
package cca.mychaplain.ui.activities.tokbox.call

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import cca.mychaplain.R
import cca.mychaplain.database.UserRepository
import cca.mychaplain.ui.activities.tokbox.models.VideoCallRequest

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The ringing screen of an incoming call: the caller's name and picture, Accept (the call screen
 * as receiver takes over) and Decline. It stops ringing after FragmentVideoChat.RING_TIMEOUT.
 */
class FragmentVideoIncoming : Fragment() {

    /**
     * Bound to the main looper so noAnswer runs on the UI thread, where it may finish the
     * activity.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val noAnswer = Runnable { closeIncomeFragment() }

    private val videoCallActivity: VideoCallActivity
        get() = requireActivity() as VideoCallActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_video_incoming, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = videoCallActivity
        view.findViewById<TextView>(R.id.full_name)?.text = activity.remoteMessage?.fullName
        activity.setUserImageView(activity.remoteMessage?.image, view.findViewById(R.id.user_image))
        view.findViewById<View>(R.id.accept_button)?.setOnClickListener {
            // Cancelled before switching, or the timer would later finish the activity in the
            // middle of the call.
            handler.removeCallbacks(noAnswer)
            activity.showFragment(VideoCallActivity.VideoCallFragmentType.ChatAsReceiver)
        }
        view.findViewById<View>(R.id.decline_button)?.setOnClickListener {
            // Same fields, in the same order, as the request FragmentVideoChat sends to hang up.
            val body = VideoCallRequest(
                UserRepository().user.id,
                activity.getReceiverIdGet(),
                FirebaseInstanceId.getInstance().token,
                activity.getCallIdGet()
            )
            // The response is ignored and the screen closes right away, whether or not the server
            // got the decline.
            activity.networkService.declineCall(body).enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {}

                override fun onFailure(call: Call<Void>, t: Throwable) {}
            })
            closeIncomeFragment()
        }
        // Rings for RING_TIMEOUT, 30 000 ms, counted from when the view is created.
        handler.postDelayed(noAnswer, FragmentVideoChat.RING_TIMEOUT)
    }

    /**
     * A pending noAnswer would call requireActivity on a destroyed fragment and throw.
     */
    override fun onDestroy() {
        handler.removeCallbacks(noAnswer)
        super.onDestroy()
    }

    /** The caller hung up before an answer (or the ringing timed out). */
    fun closeIncomeFragment() {
        // Removing is harmless when nothing is pending, so every exit path can call this.
        handler.removeCallbacks(noAnswer)
        videoCallActivity.finishActivityWithResultCode(Activity.RESULT_CANCELED)
    }
}
