package cca.mychaplain.ui.activities.tokbox.models

/**
 * The other party of a video call, passed to the call screen as JSON.
 */
class VideoChatUser {
    var id: Int? = null
    var fullName: String? = null
    var imageUrl: String? = null
}
