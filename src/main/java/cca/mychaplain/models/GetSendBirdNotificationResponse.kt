/*
 * Gson fills notificationCount from the JSON key notification_count and keeps it as a nullable
 * string rather than a number.
 */
package cca.mychaplain.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetSendBirdNotificationResponse {

    @Expose
    @SerializedName("notification_count")
    var notificationCount: String? = null

}
