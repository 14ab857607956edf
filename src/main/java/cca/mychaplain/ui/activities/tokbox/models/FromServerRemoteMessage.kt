/*
 * Gson-mapped push payload describing a call event: the caller's identity (id, name, email,
 * image), the call id, an integer message type and the session configuration. Each property reads
 * a capitalised JSON key, except tokenBoxConfiguration, which reads a key of the same name. Any
 * missing key leaves its property null.
 */
package cca.mychaplain.ui.activities.tokbox.models

import cca.mychaplain.models.TokenBoxConfiguration

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FromServerRemoteMessage {
    @Expose
    @SerializedName("Id")
    var id: Int? = null

    @Expose
    @SerializedName("CallerId")
    var callerId: Int? = null

    @Expose
    @SerializedName("FullName")
    var fullName: String? = null

    @Expose
    @SerializedName("Email")
    var email: String? = null

    @Expose
    @SerializedName("Image")
    var image: String? = null

    @Expose
    @SerializedName("MessageType")
    var messageType: Int? = null

    @Expose
    @SerializedName("CallId")
    var callId: Int? = null

    @Expose
    @SerializedName("tokenBoxConfiguration")
    var tokenBoxConfiguration: TokenBoxConfiguration? = null

    /**
     * Each kind carries an Int to compare with messageType, e.g. IncomeVideoCall is 1.
     */
    enum class FirebaseNotificationType(val value: Int) {
        Classic(0),
        IncomeVideoCall(1),
        DeclineAcceptedVideoCall(2),
        DeclineUnacceptedVideoCall(3),
        MissedVideoCall(4),
        AcceptedVideoCall(5)
    }
}
