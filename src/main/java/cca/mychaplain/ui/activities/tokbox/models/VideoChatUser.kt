package cca.mychaplain.ui.activities.tokbox.models

/**
 * The other party of a video call, passed to the call screen as JSON.
 */
class VideoChatUser {
    var id: Int? = null
    var fullName: String? = null
    var imageUrl: String? = null
    /**
     * Another name for fullName, with no field of its own, so the JSON holds fullName only.
     */
    var fullNameValue: String?
        get() = fullName
        set(value) {
            fullName = value
        }
}
