/*
 * Turns incoming Firebase pushes into in-app events, call screens or system notifications, but
 * only while a user is stored and an access token is present. onMessageReceived parses the "body"
 * data into a FromServerRemoteMessage and dispatches on its type: call pushes become EventBus
 * posts or an incoming-call screen, and a missed call or a classic message becomes a notification.
 * showPushNotification picks a grouped layout on API 24+ or a single notification below that.
 * Every notification's tap goes through NotificationBroadcastReceiver via getPendingIntent,
 * carrying either the Sendbird channel URL or a missed-call flag.
 */
package cca.mychaplain.services

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.webkit.URLUtil

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat

import cca.mychaplain.R
import cca.mychaplain.database.UserRepository
import cca.mychaplain.models.EventBusEvent
import cca.mychaplain.models.EventBusEvent.EventType
import cca.mychaplain.models.User
import cca.mychaplain.networking.XAppToken
import cca.mychaplain.ui.activities.TabActivity
import cca.mychaplain.ui.activities.tokbox.call.VideoCallActivity
import cca.mychaplain.ui.activities.tokbox.models.FromServerRemoteMessage
import cca.mychaplain.ui.activities.tokbox.models.FromServerRemoteMessage.FirebaseNotificationType as CallPush
import cca.mychaplain.util.PushNotificationType

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.squareup.picasso.Picasso

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class FireBaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "FirebaseService"
        private const val NOTIFICATION_ID = "CCA_NOTIFICATION_ID"
        private const val NOTIFICATION_GROUP_SEND_BIRD = "NOTIFICATION_GROUP_SENDBIRD"
        private const val NOTIFICATION_GROUP_TOK_BOX = "NOTIFICATION_GROUP_TOKBOX"
        private const val openTokNotificationId = -4000
        private const val openSendBirdGroupId = -2000
        private const val openTokBoxGroupId = -3000

        /**
         * Reports whether any listed task has one of this package's activities on top; the result
         * is ORed across tasks, so one match is enough and an empty list gives false.
         */
        fun isApplicationRunning(context: Context): Boolean {
            var isRunning = false
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val packageName = context.packageName
            val list = activityManager.getRunningTasks(Integer.MAX_VALUE)
            for (task in list) {
                isRunning = isRunning or (task.topActivity?.packageName == packageName)
            }
            return isRunning
        }
    }

    // Access to push notifications setup.
    private var notificationManager: NotificationManager? = null
    /**
     * Set on each push and read later by launchIncomingCallScreenIfAppIsNoOpen, so that call must
     * follow the assignment in onMessageReceived.
     */
    private var fromServerRemoteMessage: FromServerRemoteMessage? = null
    /**
     * Each read bumps Pref.notificationId before returning it, so Sendbird notifications get fresh
     * ids rather than replacing one another.
     */
    private val notificationId: Int
        get() {
            Pref.notificationId += 1
            return Pref.notificationId
        }
    private val user: User
        get() = UserRepository().user

    override fun onCreate() {
        super.onCreate()
        val context = applicationContext
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onNewToken(token: String) {
        // Forwards the refreshed FCM token so the server can keep addressing this device.
        FireBaseInstanceIDService.sendRegistrationToServer(token, baseContext)
    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        Log.d(TAG, "Payload: " + remoteMessage.data)
        Log.d(TAG, "Body: " + remoteMessage.notification?.body)

        // Pushes are dropped silently when no user is stored or the access token is null or empty.
        val user = UserRepository().user
        if (user != null) {
            // Check for a valid token
            val appToken = XAppToken.getSharedAppToken()
            val accessToken = appToken.authorizationToken()
            if (!accessToken.isNullOrEmpty()) {
                // Gson returns null for a missing "body" entry, so msg may be null, and that case
                // falls through to the Sendbird path below.
                fromServerRemoteMessage = Gson().fromJson(
                    remoteMessage.data["body"],
                    FromServerRemoteMessage::class.java
                )
                val msg = fromServerRemoteMessage
                val bus = EventBus.getDefault()
                when (msg?.messageType) {
                    // If the app has an activity on top, the call screen opens directly; otherwise
                    // TabActivity is started in a fresh task and receives the call JSON.
                    CallPush.IncomeVideoCall.value -> if (isApplicationRunning(this))
                        VideoCallActivity.launchIncomingCallScreen(this, msg) else launchIncomingCallScreenIfAppIsNoOpen()
                    CallPush.DeclineAcceptedVideoCall.value ->
                        bus.post(EventBusEvent(null, EventType.DeclineAcceptedVideoCallFromVideoChat.value))
                    // The decline event differs depending on whether this user placed the call, so
                    // each screen reacts only to its own event.
                    CallPush.DeclineUnacceptedVideoCall.value -> bus.post(EventBusEvent(null,
                        if (msg?.callerId == user.id) EventType.DeclineUnacceptedVideoCallFromVideoCallActivity.value
                        else EventType.DeclineUnacceptedVideoCallAnywhereExceptVideoCallActivity.value))
                    CallPush.MissedVideoCall.value -> {
                        // The counter must be bumped before the notification is built, because the
                        // missed-call text reads Pref.notificationCount.
                        updateNotificationCounter()
                        showPushNotification(remoteMessage, PushNotificationType.MissedCall, null)
                        bus.post(EventBusEvent(null, EventType.ShowMissedCall.value))
                    }
                    CallPush.AcceptedVideoCall.value -> bus.post(EventBusEvent(msg, EventType.AcceptCallEnqueue.value))
                }
                // A null type becomes Classic through the elvis, so only classic or untyped pushes
                // continue to the chat notification; every call type returns here.
                if ((msg?.messageType ?: CallPush.Classic.value) != CallPush.Classic.value) return
                var sendBirdChannelUrl: String? = null

                try {
                    // A missing "sendbird" entry becomes an empty string, which JSONObject rejects
                    // with a JSONException, leaving the channel URL null.
                    val sendBirdData = JSONObject(remoteMessage.data["sendbird"] ?: "")
                    sendBirdChannelUrl =
                        (sendBirdData.get("channel") as JSONObject).get("channel_url") as String
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                //Build notification
                showPushNotification(remoteMessage, PushNotificationType.Sendbird, sendBirdChannelUrl)
            }
        }
    }

    /**
     * Clears any existing task and hands the serialized call message to TabActivity under the
     * "remoteMessage" extra, flagged by "VideoCall::".
     */
    private fun launchIncomingCallScreenIfAppIsNoOpen() {
        val i = Intent(this@FireBaseMessagingService, TabActivity::class.java)
        i.putExtra("VideoCall::", true)

        i.putExtra("remoteMessage", Gson().toJson(fromServerRemoteMessage))
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(i)
    }

    /**
     * Bumps the stored missed-call count and tells listening views to refresh their badges.
     */
    private fun updateNotificationCounter() {
        Pref.notificationCount += 1
        EventBus.getDefault().post(
            EventBusEvent(
                null,
                EventBusEvent.EventType.UpdateNotificationViews.value
            )
        )
    }

    ///build notification
    private fun showPushNotification(remoteMessage: RemoteMessage, type: PushNotificationType, sendBirdChannelUrl: String?) {
        // Grouped notifications with a summary need API 24 (N); older devices get one standalone
        // notification per push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setNotificationAbove23Api(remoteMessage, applicationContext, type, sendBirdChannelUrl)
        } else {
            setNotificationBelow24Api(remoteMessage, applicationContext, type, sendBirdChannelUrl)
        }
    }

    /**
     * Builds a group summary and one child notification, then posts both under the same group key.
     * Sendbird children use a new id each time, so they stack. Missed calls reuse the fixed
     * openTokNotificationId, so each missed call replaces the last, and its text shows the running
     * total.
     */
    private fun setNotificationAbove23Api(remoteMessage: RemoteMessage?, context: Context, type: PushNotificationType, sendBirdChannelUrl: String?) {
        var contentTitle: String? = ""
        var contentText: String?= ""

        val groupBuilder = getNotificationBuilder(context)
            .setColor(ContextCompat.getColor(context, R.color.red))
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setGroupSummary(true)
            .setOnlyAlertOnce(true)
            .setPriority(Notification.PRIORITY_MAX)
            .setAutoCancel(true)

        when (type) {
            PushNotificationType.Sendbird -> {
                // With previews off, no sender or message text is shown, only a fixed line.
                if (Pref.notificationsShowPreviews == true) {
                    //Set notification for sendBird
                    try {
                        val sendBirdData = JSONObject(remoteMessage?.data?.get("sendbird") ?: "")
                        contentTitle =
                            (sendBirdData.get("sender") as JSONObject).get("name") as String
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A failed parse leaves the title empty (null) instead of a stale value.
                        contentTitle = null
                    }

                    // Message text from the payload
                    contentText = remoteMessage?.data?.get("message")
                } else {
                    // Set Text notification if notificationsShowPreviews = false
                    contentText = "You have a new message"
                }
            }
            else -> {
                // Example: with Pref.notificationCount at 3, the text reads "You have 3 missed
                // calls"; at 1 it uses the singular form.
                contentText = if (Pref.notificationCount == 1) {
                    "You have missed 1 call"
                } else {
                    "You have ${Pref.notificationCount} missed calls"
                }
            }
        }

        val instanceBuilder = getNotificationBuilder(context)
            .setContentText(contentText)
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(context, R.color.red))
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setPriority(Notification.PRIORITY_MAX)
            .setDefaults(Notification.DEFAULT_ALL)
            .setGroupSummary(false)

        when (type) {
            PushNotificationType.Sendbird -> {
                //Set sender photo and name
                val notificationImage = getProfilePhoto(remoteMessage)
                instanceBuilder
                    .setContentTitle(contentTitle)
                    .setLargeIcon(notificationImage)

            }
            else -> {}
        }

        // Attach the content intent
        instanceBuilder.setContentIntent(getPendingIntent(type, sendBirdChannelUrl))
        // Apply notification

        when (type) {
            PushNotificationType.Sendbird ->{
                // The summary and child must share the group key, or Android shows them as
                // separate notifications.
                groupBuilder.setGroup(openSendBirdGroupId.toString())
                instanceBuilder.setGroup(openSendBirdGroupId.toString())
                // The summary is posted with a fixed id and tag, so each new message updates the
                // one summary instead of adding another.
                notificationManager?.notify(
                    NOTIFICATION_GROUP_SEND_BIRD,
                    openSendBirdGroupId,
                    groupBuilder.build()
                )
                notificationManager?.notify(
                    NOTIFICATION_GROUP_SEND_BIRD,
                    notificationId,
                    instanceBuilder.build()
                )
            }
            else -> {
                groupBuilder.setGroup(openTokBoxGroupId.toString())
                instanceBuilder.setGroup(openTokBoxGroupId.toString())
                notificationManager?.notify(NOTIFICATION_GROUP_TOK_BOX, openTokBoxGroupId, groupBuilder.build())
                notificationManager?.notify(NOTIFICATION_GROUP_TOK_BOX, openTokNotificationId, instanceBuilder.build())
            }
        }

    }

    /**
     * Wraps a broadcast to NotificationBroadcastReceiver that carries the type plus either the
     * channel URL or a missed-call flag.
     */
    private fun getPendingIntent(type: PushNotificationType, sendBirdChannelUrl: String?): PendingIntent {
        // Build intent for notification content
        val viewIntent = Intent(this, NotificationBroadcastReceiver::class.java)
        // A unique action makes each Intent distinct under filterEquals, so with request code 0
        // and FLAG_CANCEL_CURRENT, older notifications do not share this PendingIntent or its
        // extras.
        viewIntent.action =  System.currentTimeMillis().toString()
        viewIntent.putExtra("type", type.value)
        when(type){
            PushNotificationType.Sendbird -> {
                viewIntent.putExtra("channelUrl", sendBirdChannelUrl)
            }
            else -> {
                viewIntent.putExtra("haveMissedCall", true)
            }
        }

        return PendingIntent.getBroadcast(this, 0, viewIntent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    /**
     * Posts one ungrouped notification. Unlike the API 24+ path, it has no large icon or color,
     * and a missed call gets a new id each time rather than replacing the previous one.
     */
    private fun setNotificationBelow24Api(remoteMessage: RemoteMessage?, context: Context, type: PushNotificationType, sendBirdChannelUrl: String?) {
        var contentTitle: String? = null
        var contentText: String? = null

        when (type) {
            PushNotificationType.Sendbird -> {
                if (Pref.notificationsShowPreviews == true) {
                    //Set notification for sendBird
                    try {
                        val sendBirdData = JSONObject(remoteMessage?.data?.get("sendbird") ?: "")
                        contentTitle = (sendBirdData.get("sender") as JSONObject).get("name") as String
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // Message text from the payload
                    contentText = remoteMessage?.data?.get("message")
                } else {
                    // Set Text notification if notificationsShowPreviews = false
                    contentText = "You have a new message"
                }
            }
            else -> {
                contentText = "You have missed call"
            }
        }

        val notificationBuilder = getNotificationBuilder(context)
            .setContentText(contentText)
            .setContentTitle(contentTitle)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_HIGH)
            .setDefaults(Notification.DEFAULT_ALL)
            .setGroupSummary(false)

        // Attach the content intent
        notificationBuilder.setContentIntent(getPendingIntent(type, sendBirdChannelUrl))
        notificationManager?.notify(
            notificationId,
            notificationBuilder.build()
        )
    }


    /**
     * On API 26+ a channel must exist before a builder can post to it. Re-creating a channel with
     * the same id just updates it, so calling this on every push is harmless.
     */
    private fun getNotificationBuilder(context: Context): Notification.Builder {
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                NOTIFICATION_ID, NOTIFICATION_ID,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.lightColor = ContextCompat.getColor(context, R.color.colorPrimary)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.importance = NotificationManager.IMPORTANCE_HIGH
            notificationManager.createNotificationChannel(channel)
            builder = Notification.Builder(context, NOTIFICATION_ID)
        } else {
            builder = Notification.Builder(context)
        }
        return builder
    }

    /**
     * Returns a round sender avatar downloaded from the Sendbird "profile_url" field, or the round
     * ic_user drawable when the URL is missing, invalid or fails to load.
     */
    private fun getProfilePhoto(remoteMessage: RemoteMessage?): Bitmap {
        var bitmap: Bitmap? = null
        try {
            try {
                val sendBirdData = JSONObject(remoteMessage?.data?.get("sendbird") ?: "")
                val senderObj = sendBirdData.get("sender") as JSONObject

                if (senderObj.has("profile_url") && !senderObj.isNull("profile_url")) {
                    // Removes every occurrence of the text "null", so a literal "null" URL becomes
                    // empty and is skipped below.
                    val profileUrl: String = senderObj.getString("profile_url").replace("null", "")

                    // Both checks must pass: URLUtil checks for a known scheme, and
                    // Patterns.WEB_URL checks the overall web-address shape.
                    val isValidURL =
                        URLUtil.isValidUrl(profileUrl) && Patterns.WEB_URL.matcher(profileUrl)
                            .matches()

                    if (profileUrl.isNotEmpty() && isValidURL)
                        // Picasso's get() blocks until the image loads, or throws IOException,
                        // which the inner catch absorbs so the fallback icon is used.
                        bitmap = Picasso.with(applicationContext).load(profileUrl).get()
                }
                if (bitmap != null) {
                    return roundBitmap(bitmap)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            getBitmapFromVectorDrawable(
                applicationContext,
                resources.getIdentifier("ic_user", "drawable", packageName)
            )
            throw e
        }
        // Fall back to the default user icon
        bitmap = getBitmapFromVectorDrawable(
            applicationContext,
            resources.getIdentifier("ic_user", "drawable", packageName)
        )
        return roundBitmap(bitmap)
    }

    /**
     * Rasterizes a drawable, including vector drawables, at its intrinsic size. A positive
     * colorFilterId tints it with SRC_IN, and the default of -1 skips tinting.
     */
    private fun getBitmapFromVectorDrawable(
        context: Context, drawableId: Int, colorFilterId: Int = -1
    ): Bitmap {
        val drawable = AppCompatResources.getDrawable(context, drawableId)
        val bitmap = Bitmap.createBitmap(
            drawable?.intrinsicWidth ?: 0, drawable?.intrinsicHeight ?: 0, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable?.setBounds(0, 0, canvas.width, canvas.height)
        if (colorFilterId > 0 && drawable != null) {
            drawable.colorFilter =
                PorterDuffColorFilter(context.resources.getColor(colorFilterId), PorterDuff.Mode.SRC_IN)
        }
        drawable?.draw(canvas)
        return bitmap
    }

    /**
     * Masks the bitmap to an ellipse. The rounded rect uses radii of half the width and height, so
     * a 100x100 image gets radius 50, which makes a circle. SRC_IN then keeps the source pixels
     * only where that shape was drawn.
     */
    private fun roundBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        canvas.drawRoundRect(rectF, bitmap.width / 2f, bitmap.height / 2f, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }

}
