/*
 * Relays taps on notifications from FireBaseMessagingService to TabActivity. On each broadcast it
 * reads the "type" extra, copies either the Sendbird channel URL (as "groupChannelUrl") or the
 * missed-call flag onto a TabActivity intent, and fires it at once through a PendingIntent.
 */
package cca.mychaplain.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cca.mychaplain.ui.activities.TabActivity
import cca.mychaplain.util.PushNotificationType

class NotificationBroadcastReceiver : BroadcastReceiver() {
    private var notificationManager: NotificationManager? = null

    override fun onReceive(context: Context, intent: Intent) {
        intent.let {
            notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A broadcast without "type" is treated as a Sendbird tap.
            getPendingIntent(context, it.getIntExtra(
                "type", PushNotificationType.Sendbird.value), it).send()
        }
    }

    private fun getPendingIntent(context: Context,type: Int?, parentIntent: Intent): PendingIntent {
        val intent = Intent(context, TabActivity::class.java)
        when(type) {
            PushNotificationType.Sendbird.value -> {
                intent.putExtra("groupChannelUrl", parentIntent.getStringExtra("channelUrl"))
            }
            else -> {
                intent.putExtra("haveMissedCall", parentIntent.getBooleanExtra("haveMissedCall", false))
            }
        }

        // CLEAR_TOP with SINGLE_TOP brings back an existing TabActivity, which receives the extras
        // as a new intent instead of a second copy being created.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The time-based action keeps each PendingIntent distinct, so FLAG_CANCEL_CURRENT never
        // cancels one created for another tap.
        intent.action =  System.currentTimeMillis().toString()
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }
}
