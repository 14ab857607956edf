/*
 * Runs the video call screen, opened either for an incoming call or as the caller, with the call
 * data passed through the intent as JSON strings. onCreate decodes those strings into
 * remoteMessage and videoChatUser and picks the first fragment, and showFragment swaps the
 * container between the incoming-call fragment and the chat fragment, setting the chat role first.
 * While started, the activity is registered on the default EventBus and forwards call events to
 * the shown fragment only. Window flags let the screen appear over the lock screen and stay on.
 */
package cca.mychaplain.ui.activities.tokbox.call

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.core.content.ContextCompat

import cca.mychaplain.R
import cca.mychaplain.models.EventBusEvent
import cca.mychaplain.networking.NetworkService
import cca.mychaplain.networking.ServiceGenerator
import cca.mychaplain.ui.activities.BaseActivity
import cca.mychaplain.ui.activities.tokbox.models.FromServerRemoteMessage
import cca.mychaplain.ui.activities.tokbox.models.VideoChatUser

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoCallActivity : BaseActivity() {

    /**
     * The Int values travel in the "fragmentType" extra. onCreate maps Income to the incoming
     * fragment and any other value to ChatAsCaller, so ChatAsReceiver is reached only by calling
     * showFragment directly.
     */
    enum class VideoCallFragmentType(val value: Int) {
        Income(0),
        ChatAsReceiver(1),
        ChatAsCaller(2),
    }

    //----------------------------------------------------------------------------------------------
    //Variables
    //----------------------------------------------------------------------------------------------
    var remoteMessage: FromServerRemoteMessage? = null
    var networkService: NetworkService = ServiceGenerator.getNetworkAPI()
    /**
     * Both fragments are created together with the activity and reused. showFragment puts these
     * same instances into the container, so state set on them, such as the chat role, stays across
     * swaps.
     */
    var fragmentVideoChat: FragmentVideoChat? = FragmentVideoChat()
    var fragmentVideoIncoming: FragmentVideoIncoming? = FragmentVideoIncoming()
    var videoChatUser: VideoChatUser? = null

    /**
     * Once set, this overrides the id from the remote message. For example, with callIdSet null
     * and remoteMessage.callId 42, getCallIdGet returns 42; after callIdSet = 7 it returns 7.
     */
    var callIdSet: Int? = null
    fun getCallIdGet(): Int? {
        return if (callIdSet == null){ remoteMessage?.callId } else callIdSet
    }
    /**
     * Prefers the id from the incoming remote message. For an outgoing call remoteMessage is null,
     * so the id of the user being called is returned.
     */
    fun getReceiverIdGet(): Int?{
        return if (remoteMessage?.id != null) remoteMessage?.id else videoChatUser?.id
    }

    //----------------------------------------------------------------------------------------------
    companion object {
        const val TAG = "VideoCall::"
        const val VIDEO_CALL_REQUEST_CODE = 1717
        fun launchIncomingCallScreen(context: Context?,
                                     remoteMessage: FromServerRemoteMessage?) {

            val intent = Intent(context, VideoCallActivity::class.java)
            // The message is stored as a JSON string and decoded again with Gson in onCreate.
            intent.putExtra("remoteMessage", Gson().toJson(remoteMessage))
            intent.putExtra("fragmentType", VideoCallFragmentType.Income.value)
            // From an Activity the call is started for a result with VIDEO_CALL_REQUEST_CODE. From
            // any other context no result can come back, and FLAG_ACTIVITY_NEW_TASK is required to
            // start an activity outside an activity task.
            if (context is Activity) {
                context.startActivityForResult(intent, VIDEO_CALL_REQUEST_CODE)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context?.startActivity(intent)
            }
        }
        fun launchAsCallerCallScreen(context: Context?,
                                     videoChatUser: VideoChatUser?) {
            val intent = Intent(context, VideoCallActivity::class.java)
            intent.putExtra("videoChatUser", Gson().toJson(videoChatUser))
            intent.putExtra("fragmentType", VideoCallFragmentType.ChatAsCaller.value)
            // Unlike the incoming launcher, nothing is started when the context is not an
            // Activity.
            if (context is Activity) {
                context.startActivityForResult(intent, VIDEO_CALL_REQUEST_CODE)
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    //Methods
    //----------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.black)

        setContentView(R.layout.activity_video_call)

        //remoteMessage
        val remoteMessageString: String? = intent.getStringExtra("remoteMessage")
        // When the extra is absent, the string is null and Gson returns null, so remoteMessage
        // stays null for calls started as caller. The same applies to videoChatUser below.
        remoteMessage = Gson().fromJson(remoteMessageString, FromServerRemoteMessage::class.java)

        //videoChatUser
        val videoChatUserString: String? = intent.getStringExtra("videoChatUser")
        videoChatUser = Gson().fromJson(videoChatUserString, VideoChatUser::class.java)

        // A missing "fragmentType" extra defaults to Income, so the incoming screen is shown.
        if (intent.getIntExtra("fragmentType", VideoCallFragmentType.Income.value) ==
                VideoCallFragmentType.Income.value) {
            showFragment(VideoCallFragmentType.Income)
        }
        else {
            showFragment(VideoCallFragmentType.ChatAsCaller)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Applied once the window exists, so the flags act on the attached window.
        lockScreenFix()
    }
    private fun lockScreenFix() {
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // From API 27 the activity methods take over turning the screen on and showing over the
        // lock screen, and older versions use the matching window flags. Keyguard dismissal and
        // keep-screen-on are added on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            //True if you want your Activity to be displayed when the phone is locked:
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        }
    }

    override fun onBackPressed() {
        // Back is handled only when the shown fragment implements IOnBackPressed; otherwise the
        // press does nothing. The fragment's own handler always runs first. For the chat fragment
        // the activity closes only when isOnBackPressed returns false, and for any other fragment
        // it closes right away.
        val f = supportFragmentManager.findFragmentById(R.id.container)
        (f as? IOnBackPressed)?.let {
            it.onBackPressed()
            if (f is FragmentVideoChat) {
                if (!f.isOnBackPressed()) {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    fun showFragment(type: VideoCallFragmentType) {
        when (type) {
            VideoCallFragmentType.Income -> {
                fragmentVideoIncoming?.let { fragment ->
                    supportFragmentManager.beginTransaction()
                        .replace(
                            R.id.container,
                            fragment
                        )
                        .commit()
                }
            }
            else -> {
                // The role has to be set before the transaction below so the chat fragment knows
                // whether it joined as caller or receiver.
                if (type == VideoCallFragmentType.ChatAsReceiver){
                    fragmentVideoChat?.setUserRoleIs(
                        FragmentVideoChat.UserCallRole.Receiver.value
                    )
                }
                else {
                    fragmentVideoChat?.setUserRoleIs(
                        FragmentVideoChat.UserCallRole.Caller.value
                    )
                }
                fragmentVideoChat?.let { fragment ->
                    supportFragmentManager.beginTransaction()
                        .replace(
                            R.id.container,
                            fragment
                        )
                        .commit()
                }
            }
        }
    }

    fun setUserImageView(imageUrl: String?, imageView: SimpleDraweeView?) {
        // The default avatar is set first. It stays visible when the URL is empty or loading
        // fails, because both paths clear the controller.
        imageView?.hierarchy?.setPlaceholderImage(R.drawable.default_avatar)
        if (!imageUrl.isNullOrEmpty()) {
            // The image path is turned into a full URL through ServiceGenerator.serviceUrl before
            // Fresco loads it.
            val uri: Uri = Uri.parse(ServiceGenerator.serviceUrl(imageUrl))
            val controllerListener: ControllerListener<ImageInfo> = object : BaseControllerListener<ImageInfo>() {
                override fun onFinalImageSet(id: String, imageInfo: ImageInfo?,
                                             animatable: Animatable?) {
                }

                override fun onFailure(id: String, throwable: Throwable) {
                    imageView?.controller = null
                }
            }
            val request: ImageRequest = ImageRequest.fromUri(uri)
            val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setControllerListener(controllerListener)
                .setOldController(imageView?.controller).build()

            imageView?.controller = controller
        }
        else {
            imageView?.controller = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Register and unregister are paired in onStart and onStop, so events arrive only while
        // the activity is started. EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    fun finishActivityWithResultCode(code: Int) {
        // The result code reaches the activity that used startActivityForResult with
        // VIDEO_CALL_REQUEST_CODE.
        setResult(code)
        finish()
    }

    //----------------------------------------------------------------------------------------------
    //EventBus methods region
    //----------------------------------------------------------------------------------------------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusEvent) {
        // Delivered on the main thread. Each branch first checks which fragment is in the
        // container and then calls the stored instance, so an event meant for a fragment that is
        // not shown is dropped.
        if (event.type == EventBusEvent.EventType.ShowMissedCall.value){
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment is FragmentVideoChat){
                fragmentVideoChat?.showMissedCall()
            }
        }
        else if (event.type == EventBusEvent.EventType.DeclineAcceptedVideoCallFromVideoChat.value){
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment is FragmentVideoChat){
                fragmentVideoChat?.declineAcceptedVideoCall()
            }
        }
        else if (event.type == EventBusEvent.EventType.DeclineUnacceptedVideoCallFromVideoCallActivity.value){
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment is FragmentVideoChat){
                fragmentVideoChat?.declineUnacceptedVideoCall()
            }
        }
        else if (event.type == EventBusEvent.EventType.DeclineUnacceptedVideoCallAnywhereExceptVideoCallActivity.value){
            // This event ends whichever screen is shown: the chat fragment through
            // declineAcceptedVideoCall, or the incoming fragment through closeIncomeFragment. At
            // most one of the two checks matches.
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment is FragmentVideoChat){
                fragmentVideoChat?.declineAcceptedVideoCall()
            }

            val fragment2 = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment2 is FragmentVideoIncoming){
                fragmentVideoIncoming?.closeIncomeFragment()
            }
        }
        else if (event.type == EventBusEvent.EventType.AcceptCallEnqueue.value){
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            if (fragment is FragmentVideoChat){
                // event.obj must be a FromServerRemoteMessage for this event type, or the cast
                // throws a ClassCastException.
                fragmentVideoChat?.acceptedCall(event.obj as FromServerRemoteMessage)
            }
        }
    }
}
