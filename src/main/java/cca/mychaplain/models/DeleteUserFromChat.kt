/*
 * Names a chat channel URL and the user ids to remove from it.
 */
package cca.mychaplain.models

class DeleteUserFromChat (
    private val channelurl: String,
    private val userIds: Array<String>
)
