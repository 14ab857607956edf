/*
 * Request model with a nullable id, receiver id, sender Firebase token and call id.
 */
package cca.mychaplain.ui.activities.tokbox.models

class VideoCallRequest(
        private val id: Int?,
        private val receiverId: Int?,
        private val senderFirebaseToken: String?,
        private val callId: Int?)
