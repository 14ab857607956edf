/*
 * Holds one companion helper that starts a VIEW intent for a social network's address. The
 * ActivityNotFoundException from startActivity signals that no app handles the first link.
 */
package cca.mychaplain.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import cca.mychaplain.ui.helpers.SocialNetwork

class SocialNetworkUtils {
    companion object {
        /**
         * Opens the network's app link; when no app handles it, its web link.
         */
        fun openSocialNetworkIntent(context: Context, network: SocialNetwork) {
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(network.appLink)))
            } catch (e: ActivityNotFoundException) {
                // If nothing handles the web link either, the exception from this call reaches the
                // caller.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(network.link)))
            }
        }
    }
}
