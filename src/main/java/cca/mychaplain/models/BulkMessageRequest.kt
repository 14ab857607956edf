/*
 * Carries a nullable message with one user id and a list of user ids.
 */
package cca.mychaplain.models

class BulkMessageRequest (
        private val userId: Int?,
        private val userIds: List<String>?,
        private val message: String?
)
