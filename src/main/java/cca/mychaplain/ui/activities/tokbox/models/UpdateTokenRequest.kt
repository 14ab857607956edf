/*
 * Request model carrying one nullable token string, set at construction.
 */
package cca.mychaplain.ui.activities.tokbox.models

class UpdateTokenRequest(private val token: String?)
